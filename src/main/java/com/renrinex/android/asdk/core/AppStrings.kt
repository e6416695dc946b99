package com.renrinex.android.asdk.core

/**
 * Strings of the SDK's dialogs and screens, for code outside this package.
 */
object AppStrings {
    // Web channel dialogs (WebChannel); their OK and Cancel are OK_BUTTON and CANCEL_BUTTON below
    /** "Give up payment?" dialog: title and message */
    @JvmField val giveUpTitle = R.string.asdk_web_give_up_title
    @JvmField val giveUpMessage = R.string.asdk_web_give_up_message
    /** "Payment finished?" dialog: title and message */
    @JvmField val payFinishedTitle = R.string.asdk_web_pay_finished_title
    @JvmField val payFinishedMessage = R.string.asdk_web_pay_finished_message
    /** Progress text while the order is checked */
    @JvmField val checkingOrder = R.string.asdk_web_checking_order
    /** Order check failed: title and message */
    @JvmField val queryFailedTitle = R.string.asdk_web_query_failed_title
    @JvmField val queryFailedMessage = R.string.asdk_web_query_failed_message
    /** Retry and Give up */
    @JvmField val retry = R.string.asdk_retry
    @JvmField val giveUp = R.string.asdk_give_up

    // RuStore "open the store app" dialog (RustoreChannel)
    @JvmField val title = R.string.asdk_rustore_launch_title
    @JvmField val message = R.string.asdk_rustore_launch_message
    @JvmField val positiveButton = R.string.asdk_rustore_launch_open
    @JvmField val negativeButton = R.string.asdk_cancel

    // JalnoTro store dialogs; OK_BUTTON and CANCEL_BUTTON also serve the web channel's dialogs
    @JvmField val NO_APP_INSTALLED_TEXT = R.string.asdk_jalnotro_no_app_installed
    @JvmField val OLD_APP_INSTALLED_TEXT = R.string.asdk_jalnotro_old_app_installed
    @JvmField val OK_BUTTON = R.string.asdk_ok
    @JvmField val CANCEL_BUTTON = R.string.asdk_cancel

    // Login screen
    @JvmField val findAccountPrompt = R.string.asdk_find_account_prompt
    @JvmField val findAccountLink = R.string.asdk_find_account_link
}
