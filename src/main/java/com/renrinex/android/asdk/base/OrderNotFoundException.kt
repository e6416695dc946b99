/*
 * Unlike most order errors here, this one extends ASDKException directly instead of
 * PurchaseException.
 */
package com.renrinex.android.asdk.base

class OrderNotFoundException(private val orderId: String)
    : ASDKException("Order '$orderId' is not existing.")
