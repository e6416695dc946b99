/*
 * Records one subscription's status transition from oldStatus to currentStatus; toString prints
 * its three fields, the current status before the old.
 */
package ru.jalnotro.sdk.model

import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus

data class SubscriptionChanges(
    val subscriptionId: String,
    val currentStatus: SubscriptionStatus,
    val oldStatus: SubscriptionStatus,
) {
    override fun toString(): String = "SubscriptionChanges(" +
            "subscriptionId=$subscriptionId, " +
            "currentStatus=$currentStatus, " +
            "oldStatus=$oldStatus" +
            ")"
}
