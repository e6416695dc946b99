/*
 * Stand-in for the RuStore store app behind the RuStore billing client (neither is served by any
 * registry): the signed-in user, the console's products and the purchases, kept in memory for the
 * process. Every payment ends cancelled (unpaid) unless a test calls payNext() first.
 */
package ru.rustore.sdk.billingclient

import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.tasks.Task
import java.util.UUID

object FakeRuStore {
    @Volatile
    var userId: String? = "rustore-user-1"

    /** False while the store app does not answer: the billing page then never opens its payment sheet. */
    @Volatile
    var storeResponding = true

    private val purchases = mutableListOf<Purchase>()
    private val products = mutableSetOf<String>()
    private val payments = mutableMapOf<String, Task<PaymentResult>>()
    private var payNext = false

    /** Adds a product to the app's console; buying any other product fails with code 40005. */
    @Synchronized
    fun addProduct(productId: String) {
        products += productId
    }

    /** Tests only: the next purchaseProduct ends paid. */
    @Synchronized
    fun payNext() {
        payNext = true
    }

    /** Forgets all purchases and a pending payNext. */
    @Synchronized
    fun reset() {
        purchases.clear()
        products.clear()
        payments.clear()
        payNext = false
        storeResponding = true
    }

    @Synchronized
    internal fun hasProduct(productId: String): Boolean = productId in products

    /** Keeps the payment of this invoice open until the billing page settles it. */
    @Synchronized
    internal fun openPayment(invoice: Purchase, task: Task<PaymentResult>) {
        put(invoice)
        payments[invoice.invoiceId!!] = task
    }

    /**
     * Ends the open payment of this invoice: paid gives the purchase PAID with a subscription token,
     * otherwise it is CANCELLED. A payment already settled is left as it is.
     */
    internal fun settlePayment(invoiceId: String?, paid: Boolean) {
        val (task, invoice) = synchronized(this) {
            val task = payments.remove(invoiceId) ?: return
            task to (purchases.first { it.invoiceId == invoiceId })
        }
        val purchaseId = invoice.purchaseId!!
        if (paid) {
            val token = UUID.randomUUID().toString()
            put(invoice.copy(purchaseState = PurchaseState.PAID, subscriptionToken = token))
            task.setResult(PaymentResult.Success(invoice.orderId, purchaseId, invoice.productId, invoiceId!!, token))
        } else {
            put(invoice.copy(purchaseState = PurchaseState.CANCELLED))
            task.setResult(PaymentResult.Cancelled(purchaseId))
        }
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
