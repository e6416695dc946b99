/*
 * Stand-in for the RuStore billing client's purchases use case (not served by any registry). It works
 * on FakeRuStore's purchases and completes every Task on the main thread. purchaseProduct records an
 * invoice, then ends Cancelled, or Success with the purchase PAID after FakeRuStore.payNext().
 */
package ru.rustore.sdk.billingclient.usecase

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.util.UUID
import ru.rustore.sdk.billingclient.FakeRuStore
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.core.exception.RuStoreException
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import ru.rustore.sdk.core.tasks.Task

class PurchasesUseCase internal constructor(
    private val context: Context,
    private val logger: ExternalPaymentLogger?,
) {
    private val mainHandler = Handler(Looper.getMainLooper())

    @Suppress("DEPRECATION")
    fun checkPurchasesAvailability(): Task<PurchaseAvailabilityResult> = complete {
        if (isStoreInstalled()) {
            PurchaseAvailabilityResult.Available
        } else {
            PurchaseAvailabilityResult.Unavailable(RuStoreNotInstalledException())
        }
    }

    val purchases: Task<List<Purchase>>
        get() = complete { FakeRuStore.list() }

    fun deletePurchase(purchaseId: String): Task<Unit> = complete {
        if (!FakeRuStore.remove(purchaseId)) throw RuStoreException("Purchase $purchaseId not found")
    }

    fun purchaseProduct(
        productId: String,
        orderId: String? = null,
        quantity: Int? = null,
        developerPayload: String? = null,
    ): Task<PaymentResult> {
        val invoice = Purchase(
            purchaseId = UUID.randomUUID().toString(),
            productId = productId,
            invoiceId = UUID.randomUUID().toString(),
            orderId = orderId,
            purchaseState = PurchaseState.INVOICE_CREATED,
            subscriptionToken = null,
        )
        FakeRuStore.put(invoice)
        logger?.d { "purchaseProduct $productId x${quantity ?: 1}, order $orderId, payload $developerPayload" }
        return complete {
            val purchaseId = invoice.purchaseId!!
            if (FakeRuStore.takePayNext()) {
                val paid = invoice.copy(
                    purchaseState = PurchaseState.PAID,
                    subscriptionToken = UUID.randomUUID().toString(),
                )
                FakeRuStore.put(paid)
                PaymentResult.Success(orderId, purchaseId, productId, invoice.invoiceId!!, paid.subscriptionToken)
            } else {
                FakeRuStore.put(invoice.copy(purchaseState = PurchaseState.CANCELLED))
                PaymentResult.Cancelled(purchaseId)
            }
        }
    }

    fun confirmPurchase(purchaseId: String, developerPayload: String? = null): Task<Unit> = complete {
        val purchase = FakeRuStore.find(purchaseId) ?: throw RuStoreException("Purchase $purchaseId not found")
        if (purchase.purchaseState != PurchaseState.PAID) {
            throw RuStoreException("Purchase $purchaseId is ${purchase.purchaseState}, not PAID")
        }
        FakeRuStore.put(purchase.copy(purchaseState = PurchaseState.CONFIRMED))
        logger?.d { "confirmPurchase $purchaseId, payload $developerPayload" }
    }

    private fun isStoreInstalled(): Boolean = try {
        context.packageManager.getPackageInfo(STORE_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Runs the block on the main thread and completes the returned Task with its value or error. */
    private fun <T> complete(block: () -> T): Task<T> {
        val task = Task<T>()
        mainHandler.post {
            runCatching(block)
                .onSuccess { task.setResult(it) }
                .onFailure {
                    logger?.e(it) { "RuStore call failed" }
                    task.setException(it)
                }
        }
        return task
    }

    private companion object {
        const val STORE_PACKAGE = "ru.vk.store"
    }
}
