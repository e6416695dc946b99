package com.renrinex.android.asdk.core

/**
 * Drawables of the SDK's screens, for code outside this package.
 */
object DrawableIds {
    @JvmField val placeholder = R.drawable.asdk_default_icon
    @JvmField val selectedBackground = R.drawable.asdk_channel_selected_bg
    @JvmField val normalBackground = R.drawable.asdk_channel_normal_bg
    @JvmField val navigationIcon = R.drawable.asdk_ic_navigation_back
}
