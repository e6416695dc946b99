/*
 * Converts a subscription order response into a SubscriptionToAcknowledge, building the nested
 * subscription and order objects inline from the response fields instead of calling the separate
 * mappers.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.networkrequest.BoughtSubscriptionToAcknowledge
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse
import ru.jalnotro.sdk.model.networkrequest.PurchaseOrder
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

internal fun OrderSubscriptionResponse.toSubscriptionToAcknowledge() = SubscriptionToAcknowledge(
    token = token,
    subscription = BoughtSubscriptionToAcknowledge(
        guid = subscription.guid,
        id = subscription.id,
        name = subscription.name
    ),
    order = PurchaseOrder(
        id = order.id,
        token = order.token
    ),
    purchaseUserParams = PurchaseUserParams(
        obfuscatedAccountId = purchaseUserParams?.obfuscatedAccountId,
        obfuscatedProfileId = purchaseUserParams?.obfuscatedProfileId
    )
)
