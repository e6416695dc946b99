/*
 * Purchase error for an order whose verification failed.
 */
package com.renrinex.android.asdk.base

class OrderVerifyFailedException(private val orderId: String)
    : PurchaseException("Order '$orderId' verify failed.")
