/*
 * Parcelable promotion record with a whole-number discount, a BigDecimal discounted price, and
 * start and end dates.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.math.BigDecimal
import java.util.Date

@Parcelize
data class Promotion(
    val id: String,
    val name: String,
    val discount: Int,
    val discountPrice: BigDecimal,
    val startAt: Date,
    val endAt: Date,
): Parcelable
