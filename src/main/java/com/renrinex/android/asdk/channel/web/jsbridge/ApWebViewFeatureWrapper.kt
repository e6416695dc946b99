/*
 * Wraps another JsBridge and passes postMessage and context calls straight through. evaluateJs
 * builds a javascript: URL that hands the event to ApJsBridge._handleMessageFromQQLive, logs it,
 * and sends it through the delegate.
 */
package com.renrinex.android.asdk.channel.web.jsbridge

import android.content.Context
import android.util.Log
import com.tencent.qqlive.module.jsapi.webview.JsBridge
import com.renrinex.android.asdk.core.log.LogUtil

class ApWebViewFeatureWrapper(val delegate: JsBridge) : JsBridge {

    override fun evaluateJs(eventName: String) {
        // eventName is inserted as-is, so it must already be a valid JavaScript argument, such as
        // a quoted string.
        val script = "javascript:ApJsBridge._handleMessageFromQQLive($eventName)"
        LogUtil.logDebug("ApWebViewFeature",script)
        try {
            delegate.postMessage(script)
        } catch (e: Exception) {
            // An Exception from the delegate is logged here, not rethrown.
            Log.e("ApWebViewFeature", Log.getStackTraceString(e))
        }
    }

    override fun postMessage(params: Any?) {
        delegate.postMessage(params)
    }

    override fun postMessage(params: String?) {
        delegate.postMessage(params)
    }

    override fun getContext(): Context {
        return delegate.context
    }

}
