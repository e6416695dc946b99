/*
 * Receives the result of a pay call: a Purchase, or the error.
 */
package com.renrinex.android.asdk.base

interface PaymentCallback {

    fun onSuccess(purchase: Purchase)

    fun onFailed(throwable: Throwable)
}
