/*
 * Passes a product query's outcome to native code. The product list on success, or the error on
 * failure, goes to an external method together with the requestId fixed at construction, so the
 * native side can match each reply to its request. On success the list is converted to an array
 * before the call.
 */
package com.renrinex.android.asdk.core.jni

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

class JNIProductsGetListener(
    val requestId: Int
): ValueGetListener<List<Product>> {
    override fun onSucceed(value: List<Product>) {
        onProductGetSucceed(requestId, value.toTypedArray())
    }

    override fun onFailed(throwable: Throwable) {
        // The error type is sent as the throwable's simple class name, for example "IOException"
        // for an IOException. A null message is sent as an empty string, so errMsg is never null.
        onProductGetFailed(requestId, throwable.javaClass.simpleName, throwable.message ?: "")
    }

    private external fun onProductGetSucceed(requestId: Int, value: Array<Product>)

    private external fun onProductGetFailed(requestId: Int, type: String, errMsg: String)
}
