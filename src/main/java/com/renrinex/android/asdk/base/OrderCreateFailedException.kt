/*
 * Purchase error for an order that could not be created, keeping the underlying cause.
 */
package com.renrinex.android.asdk.base

class OrderCreateFailedException(private val orderId: String, cause: Throwable?)
    : PurchaseException("Order '$orderId' create failed.", cause)
