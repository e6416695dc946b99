/*
 * Parcelable price whose amount lives in the BigDecimal valueExact. The deprecated Float value is
 * kept beside it but loses precision.
 */
package ru.jalnotro.sdk.model

import android.os.Parcelable
import java.math.BigDecimal
import kotlin.ReplaceWith
import kotlinx.parcelize.Parcelize

@Parcelize
data class Cost(
    @Deprecated("Do not use, because Float value has not enough precision",
        ReplaceWith("this.valueExact", "import java.math.BigDecimal")) val value: Float,
    val valueExact: BigDecimal,
    val currencySign: String
) : Parcelable
