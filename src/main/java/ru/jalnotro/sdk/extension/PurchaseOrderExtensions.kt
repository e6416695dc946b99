/*
 * Maps a purchase order response to PurchaseOrder, copying id, token and the test flag.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.PurchaseOrder
import ru.jalnotro.sdk.model.networkrequest.PurchaseOrderResponse

internal fun PurchaseOrderResponse.toPurchaseOrder() = PurchaseOrder(
    id = id,
    token = token,
    isTest = isTest
)
