/*
 * Purchase error for an order whose payment failed, with no cause.
 */
package com.renrinex.android.asdk.base

class PayFailedException(private val orderId: String)
    : PurchaseException("Order '$orderId' pay failed.")
