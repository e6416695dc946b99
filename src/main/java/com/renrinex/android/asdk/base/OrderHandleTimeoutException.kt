/*
 * Purchase error raised when handling the given order times out.
 */
package com.renrinex.android.asdk.base

class OrderHandleTimeoutException(private val orderId: String)
    : PurchaseException("Order '$orderId' handle timeout.")
