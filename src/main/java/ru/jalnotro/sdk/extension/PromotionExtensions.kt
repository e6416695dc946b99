/*
 * Copies a promotion response's id, name, discount values and start and end fields into a
 * Promotion.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.Promotion
import ru.jalnotro.sdk.model.networkrequest.PromotionResponse

internal fun PromotionResponse.toPromotion() = Promotion(
    id = id,
    name = name,
    discount = discount,
    discountPrice = discountPrice,
    startAt = startAt,
    endAt = endAt
)
