/*
 * Reports a purchase outcome to native code. The order id or the error is tagged with the
 * requestId given at construction, so the native caller can tell which purchase request finished.
 */
package com.renrinex.android.asdk.core.jni

import com.renrinex.android.asdk.base.PublicPurchaseListener

class JNIPurchaseProductListener(
    val requestId: Int
): PublicPurchaseListener {
    override fun onSucceed(orderId: String) {
        onPurchaseProductSucceed(requestId, orderId)
    }

    override fun onFailed(error: Throwable) {
        // The error is reduced to its simple class name plus its message, and a null message
        // becomes an empty string.
        onPurchaseProductFailed(requestId,error.javaClass.simpleName, error.message ?: "")
    }

    private external fun onPurchaseProductSucceed(requestId: Int, orderId: String)

    private external fun onPurchaseProductFailed(requestId: Int, type: String, errMsg: String)

}
