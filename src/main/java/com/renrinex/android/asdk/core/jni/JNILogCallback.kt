/*
 * Forwards every log callback's rank, tag and message unchanged to a native method, so native code
 * receives the SDK's log output.
 */
package com.renrinex.android.asdk.core.jni

import com.renrinex.android.asdk.core.log.LoggedCallBack

object JNILogCallback: LoggedCallBack {

    override fun onCallBack(rank: Int, tag: String?, msg: String?) {
        onASDKLog(rank, tag, msg)
    }

    private external fun onASDKLog(rank: Int, tag: String?, msg: String?)
}
