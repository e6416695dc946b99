package com.renrinex.android.asdk.core

/**
 * The CustomWebView layout attributes (res/values/attrs_web.xml), read from Java.
 */
object WebViewStyleable {
    @JvmField
    val attrs: IntArray = R.styleable.CustomWebView

    /** Index of coreType: 0 the system web view, 1 the X5 web view. */
    @JvmField
    val coreTypeIndex: Int = R.styleable.CustomWebView_coreType
}
