/*
 * Open base for errors when confirming a purchase, carrying only a message.
 */
package com.renrinex.android.asdk.base

open class PurchaseConfirmException(message: String?)
    : ASDKException(message)
