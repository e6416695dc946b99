/*
 * Exposes ten generated R.layout ids as static fields through @JvmField, so Java code reads
 * LayoutIds.activityLogin directly rather than through LayoutIds.INSTANCE.getActivityLogin().
 */
package com.renrinex.android.asdk.core

/**
 * Layouts of the SDK's screens, for code outside this package.
 */
object LayoutIds {
    @JvmField val channelSelect = R.layout.asdk_item_channel_select
    @JvmField val activityPayWebView = R.layout.asdk_activity_pay_web_view
    /**
     * The half-screen pay page is a separate layout from activityPayWebView, and the caller
     * chooses between the two.
     */
    @JvmField val activity_pay_web_view_half_screen = R.layout.asdk_activity_pay_web_view_half_screen
    @JvmField val activityLogin = R.layout.asdk_activity_login
    @JvmField val activityFindAccount = R.layout.asdk_activity_find_account
    @JvmField val login_method_item = R.layout.asdk_item_login_method
    @JvmField val activity_pay = R.layout.asdk_activity_pay
    @JvmField val activity_authorization = R.layout.asdk_activity_authorization
    @JvmField val activity_error_dialog = R.layout.asdk_activity_error_dialog
    @JvmField val PERMISSION_DIALOG = R.layout.asdk_dialog_permission
}
