/*
 * Builds an ActivePurchase from its network response, converting the nested product and order
 * through their own mappers and the user params only when present.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.ActivePurchaseResponse

internal fun ActivePurchaseResponse.toActivePurchase() = ActivePurchase(
    token = token,
    product = product.toActiveProduct(),
    order = order.toPurchaseOrder(),
    purchaseUserParams = purchaseUserParams?.toPurchaseUserParams()
)
