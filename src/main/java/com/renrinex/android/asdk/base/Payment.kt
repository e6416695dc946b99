/*
 * Carries one order's payment details; being Parcelable, it can be passed between Android
 * components, and payUrl is its only mutable field.
 */
package com.renrinex.android.asdk.base

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The payment information
 */
@Parcelize
data class Payment(
    val channelId: Long,
    val orderId: String,
    val productId: String,
    val channelProductId: String,
    val userId: String,
    val price: String,
    var payUrl: String?,
    val customData: String?
) : Parcelable {

    /**
     * Changes this instance in place, so every holder of the same object sees the new payUrl.
     */
    fun setAdyenPayUrl() {
        payUrl = "https://open.paysite.example/adyen-pay"
    }
}
