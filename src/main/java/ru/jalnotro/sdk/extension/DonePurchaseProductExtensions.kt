/*
 * Maps a completed purchase's product response to DonePurchaseProduct by copying guid, id and
 * name.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.DonePurchaseProduct
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseProductResponse

internal fun DonePurchaseProductResponse.toDonePurchaseProduct() = DonePurchaseProduct(
    guid = guid,
    id = id,
    name = name
)
