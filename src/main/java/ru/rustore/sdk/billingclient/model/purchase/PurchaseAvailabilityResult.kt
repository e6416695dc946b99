/*
 * Models the outcome of a purchase availability check as a closed, deprecated set of three cases.
 */
package ru.rustore.sdk.billingclient.model.purchase

import ru.rustore.sdk.core.exception.RuStoreException

@Deprecated("Будет удалён в следующей версии SDK")
public sealed interface PurchaseAvailabilityResult {
    public object Available : PurchaseAvailabilityResult

    /**
     * Only this case carries data: the RuStoreException explaining why purchases are unavailable.
     */
    public data class Unavailable(
        public val cause: RuStoreException
    ) : PurchaseAvailabilityResult

    public object Unknown : PurchaseAvailabilityResult
}
