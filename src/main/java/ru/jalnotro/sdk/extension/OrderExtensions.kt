/*
 * Maps a network Order to OrderInfo, renaming id to orderId.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.OrderInfo
import ru.jalnotro.sdk.model.networkrequest.Order

internal fun Order.toOrderInfo() = OrderInfo(
    orderId = id,
    token = token,
    isTest = isTest
)
