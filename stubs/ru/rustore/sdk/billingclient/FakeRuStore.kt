/*
 * Stand-in for the RuStore store app behind the RuStore billing client (neither is served by any
 * registry): the signed-in user and the purchases, kept in memory for the process. Every payment
 * ends cancelled (unpaid) unless a test calls payNext() first.
 */
package ru.rustore.sdk.billingclient

import ru.rustore.sdk.billingclient.model.purchase.Purchase

object FakeRuStore {
    @Volatile
    var userId: String? = "rustore-user-1"

    private val purchases = mutableListOf<Purchase>()
    private var payNext = false

    /** Tests only: the next purchaseProduct ends paid. */
    @Synchronized
    fun payNext() {
        payNext = true
    }

    /** Forgets all purchases and a pending payNext. */
    @Synchronized
    fun reset() {
        purchases.clear()
        payNext = false
    }

    @Synchronized
    internal fun takePayNext(): Boolean = payNext.also { payNext = false }

    @Synchronized
    internal fun list(): List<Purchase> = purchases.toList()

    @Synchronized
    internal fun find(purchaseId: String): Purchase? = purchases.firstOrNull { it.purchaseId == purchaseId }

    @Synchronized
    internal fun put(purchase: Purchase) {
        purchases.removeAll { it.purchaseId == purchase.purchaseId }
        purchases += purchase
    }

    @Synchronized
    internal fun remove(purchaseId: String): Boolean = purchases.removeAll { it.purchaseId == purchaseId }
}
