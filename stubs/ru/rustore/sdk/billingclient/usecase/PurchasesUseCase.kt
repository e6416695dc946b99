/*
 * Stand-in for the RuStore billing client's purchases use case (not served by any registry). It works
 * on FakeRuStore's purchases and completes every Task on the main thread. purchaseProduct fails with
 * RuStoreNotInstalledException without the store app and with Failure 40005 for a product the console
 * lacks; otherwise it records an invoice and opens the billing page, which settles the payment.
 */
package ru.rustore.sdk.billingclient.usecase

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import java.util.UUID
import ru.rustore.sdk.billingclient.FakeRuStore
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.Purchase
import ru.rustore.sdk.billingclient.model.purchase.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity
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
        // Only whether the store app is installed is checked here; the real client also answers
        // Unavailable when, for instance, the user is not signed in to RuStore.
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
        if (!isStoreInstalled()) return complete { throw RuStoreNotInstalledException() }
        if (!FakeRuStore.hasProduct(productId)) {
            return complete { PaymentResult.Failure(null, null, orderId, quantity, productId, ERROR_PRODUCT_NOT_FOUND) }
        }
        val invoice = Purchase(
            purchaseId = UUID.randomUUID().toString(),
            productId = productId,
            invoiceId = UUID.randomUUID().toString(),
            orderId = orderId,
            purchaseState = PurchaseState.INVOICE_CREATED,
            subscriptionToken = null,
        )
        val task = Task<PaymentResult>()
        FakeRuStore.openPayment(invoice, task)
        // quantity and developerPayload reach only this log line and are not stored, whereas the
        // real client keeps the payload with the purchase.
        logger?.d { "purchaseProduct $productId x${quantity ?: 1}, order $orderId, payload $developerPayload" }
        mainHandler.post {
            context.startActivity(
                Intent(context, RuStoreBillingClientActivity::class.java)
                    .putExtra(RuStoreBillingClientActivity.EXTRA_INVOICE_ID, invoice.invoiceId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
        return task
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
        const val ERROR_PRODUCT_NOT_FOUND = 40005
    }
}
