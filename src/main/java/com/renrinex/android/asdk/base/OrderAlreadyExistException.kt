/*
 * Purchase error for a duplicate order id, which is kept only in the message.
 */
package com.renrinex.android.asdk.base

class OrderAlreadyExistException(private val orderId: String)
    : PurchaseException("The order with id '$orderId' already exists")
