/*
 * Parcelable value carrying an order's identifier, its token and a test-mode flag.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OrderInfo(
    val orderId: String,
    val token: String,
    val isTest: Boolean,
): Parcelable
