package com.renrinex.android.asdk.core

/**
 * The CustomWebView styleable: its attribute array and the index of coreType (0 system web view,
 * 1 X5) in it.
 */
object WebViewStyleable {
    @JvmField val attrs: IntArray = R.styleable.CustomWebView
    @JvmField val coreTypeIndex = R.styleable.CustomWebView_coreType
}
