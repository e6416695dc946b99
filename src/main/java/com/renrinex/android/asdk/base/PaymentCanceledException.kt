/*
 * Purchase error for a cancelled payment; the cause passed in may be null.
 */
package com.renrinex.android.asdk.base

class PaymentCanceledException(private val orderId: String, cause: Throwable?)
    : PurchaseException("Payment for the order '$orderId' has been canceled.", cause)
