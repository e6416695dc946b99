package com.renrinex.android.asdk.core

/**
 * Colors of the SDK's screens, for code outside this package.
 */
object ColorIds {
    @JvmField val linkColor = R.color.asdk_link_color
}
