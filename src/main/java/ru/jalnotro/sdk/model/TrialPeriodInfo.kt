/*
 * Trial length in days plus its Cost; @Parcelize generates the Parcelable implementation.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class TrialPeriodInfo(
    val days: Int,
    val cost: Cost
) : Parcelable {
    override fun toString(): String = "TrialPeriodInfo(" +
            "days=$days, cost=$cost" +
            ")"
}
