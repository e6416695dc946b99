package ru.jalnotro.sdk.utlis

import java.math.BigDecimal
import java.text.DecimalFormat
import ru.jalnotro.sdk.model.Cost

/**
 * At most two decimals, none padded: 10.50 gives "10.5", 10 gives "10".
 */
internal fun BigDecimal.formatPrice(): String =
    DecimalFormat("0.##").apply {
        minimumFractionDigits = 0
        maximumFractionDigits = 2
        isGroupingUsed = true
    }.format(this)

/**
 * value is a lossy Float copy; valueExact keeps the exact value.
 */
internal fun BigDecimal.toCost(currency: String = "₽"): Cost =
    Cost(
        value = this.toFloat(),
        valueExact = this,
        currencySign = currency
    )
