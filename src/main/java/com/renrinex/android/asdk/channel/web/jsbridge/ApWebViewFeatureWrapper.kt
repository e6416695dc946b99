package com.renrinex.android.asdk.channel.web.jsbridge

import android.content.Context
import android.util.Log
import com.tencent.qqlive.module.jsapi.webview.u3007O8
import com.renrinex.android.asdk.core.log.LogUtil

class ApWebViewFeatureWrapper(val delegate: u3007O8) : u3007O8 {

    override fun `〇Ooo`(eventName: String) {
        // eventName is inserted unquoted, so it must already be a valid JavaScript argument
        // expression.
        val script = "javascript:ApJsBridge._handleMessageFromQQLive($eventName)"
        LogUtil.logDebug("ApWebViewFeature",script)
        // Delegate exceptions are logged and swallowed, so callers get no failure signal.
        try {
            delegate.`O8〇oO8〇88`(script)
        } catch (e: Exception) {
            Log.e("ApWebViewFeature", Log.getStackTraceString(e))
        }
    }

    override fun `O8〇oO8〇88`(params: Any?) {
        delegate.`O8〇oO8〇88`(params)
    }

    override fun `O8〇oO8〇88`(params: String?) {
        delegate.`O8〇oO8〇88`(params)
    }

    override fun getContext(): Context {
        return delegate.context
    }

}
