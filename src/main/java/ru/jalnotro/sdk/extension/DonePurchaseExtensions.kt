/*
 * Builds a DonePurchase from its response, mapping the nested order and product and converting
 * user params only when they are present.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseResponse

internal fun DonePurchaseResponse.toDonePurchase() = DonePurchase(
    token = token,
    order = order.toPurchaseOrder(),
    product = product.toDonePurchaseProduct(),
    acknowledgedDate = acknowledgedDate,
    purchaseUserParams = purchaseUserParams?.toPurchaseUserParams()
)
