/*
 * Turns purchase requests into payment screens and routes their outcomes back to each caller's
 * listener. startPayment queues a request and starts a background coroutine that drains the queue.
 * Each request is validated, then registered under a fresh order id with its session and listener,
 * then checked for a logged-in user before PayActivity is launched. Results arrive later through
 * onPaymentResult, onShowPaymentActivityFail or onPaymentFail, which look up the listener by order
 * id in orderListeners and remove it. The products queue and the listener map are shared by these
 * entry points and by the coroutines.
 */
package ru.jalnotro.sdk.payment

import android.content.Context
import android.content.Intent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.PaymentCancel
import ru.jalnotro.sdk.analytics.PaymentError
import ru.jalnotro.sdk.analytics.PaymentSuccess
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.MtsPayException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.PayActivity
import ru.jalnotro.sdk.presentation.entity.NoAppInstalledDialogType
import ru.jalnotro.sdk.presentation.permission.PermissionDialogActivity
import ru.jalnotro.sdk.storage.SessionStorage
import ru.jalnotro.sdk.utlis.ValuesParams
import ru.jalnotro.sdk.utlis.putOrder
import ru.jalnotro.sdk.model.SavedSession

internal class PaymentManagerImpl(
    private val applicationContext: Context,
    private val logsManager: LogsManager,
    private val sessionStorage: SessionStorage,
    private val analyticsManager: AnalyticsManager,
    private val isDebug: Boolean,
    private val applicationId: String,
    private val authorizationManager: AuthorizationManager
) : PaymentManager {

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the scope, so later purchases can
     * still launch.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())
    /**
     * Requests waiting to be registered; concurrent polls hand each item to only one coroutine.
     */
    private val products = ConcurrentLinkedQueue<ProductItem>()
    /**
     * Listener per order id, held from registration until a result, a failure or a missing login
     * removes it.
     */
    private val orderListeners = ConcurrentHashMap<String, PaymentEventsListener>()

    override fun isDebugPayment() = isDebug

    override fun onPaymentFail(order: SdkOrder?, throwable: Throwable) {
        notifyError(order, throwable)
    }

    override fun onPaymentResult(result: PayResult) {
        // Removing first means a repeated result for the same order finds no listener, so it only
        // logs and records analytics.
        val paymentEventsListener = orderListeners.remove(result.sdkOrderId)
        processPurchase(result, paymentEventsListener)
    }

    override fun onShowPaymentActivityFail(order: SdkOrder, throwable: Throwable) {
        // Unlike onPaymentFail, this fails only the given order and leaves queued requests
        // untouched.
        orderListeners.remove(order.sdkOrderId)?.onNewPurchaseResult(NewPurchaseResult.Error(throwable))
    }

    override fun startPayment(
        item: MarketItem,
        purchaseUserParams: PurchaseUserParams?,
        paymentEventsListener: PaymentEventsListener
    ) {
        products.offer(ProductItem(item, purchaseUserParams, paymentEventsListener))

        // Each call launches its own drain loop; if another loop is already running, whichever
        // polls first takes the item.
        processProducts()
    }

    private fun processProducts() {
        coroutineScope.launch {
            // The loop ends only once the queue is empty, so it also picks up requests added while
            // it runs.
            var productItem = products.poll()
            while (productItem != null) {
                try {
                    validatePurchaseUserParams(productItem.purchaseUserParams)
                    val sdkOrder = registerOrder(
                        productItem.marketItem,
                        productItem.purchaseUserParams,
                        productItem.paymentListener
                    )
                    // Hands off to an authorization callback; the payment screen opens only from
                    // there.
                    checkLogin(sdkOrder)
                } catch (ex: Throwable) {
                    // Validation failures (IllegalArgumentException from require) and registration
                    // errors go straight to this request's listener, and the loop moves on to the
                    // next request.
                    productItem.paymentListener.onNewPurchaseResult(NewPurchaseResult.Error(ex))
                }
                productItem = products.poll()
            }
        }
    }

    private fun processPurchase(payResult: PayResult, paymentEventsListener: PaymentEventsListener?) {
        // Catches anything thrown inside the success coroutine, such as from the session lookup,
        // and reports it to the listener as an error.
        val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
            notifyNewPurchaseErrorListeners(paymentEventsListener, throwable)
        }
        // Code mapping: 0 success, 1 cancelled, 2 start error, 3 purchase error, 4 shows the
        // permission dialog, anything else unknown; every non-zero code ends in an error result.
        when (payResult.code) {
            0 -> {
                coroutineScope.launch(exceptionHandler) {
                    val sdkOrderId = payResult.sdkOrderId
                    val session = sessionStorage.getSession(sdkOrderId)
                    val paymentSessionId = payResult.sessionId
                    // Analytics is recorded only when there is both a non-blank session id and a
                    // stored session; otherwise a warning is logged, but the listener is still
                    // told of success.
                    if (paymentSessionId.isNullOrBlank()) {
                        logsManager.w("Successful payment without sessionId. PaymentId: ${payResult.paymentId}")
                    } else if (session == null) {
                        logsManager.w("Successful payment, but session not found for $paymentSessionId: ${payResult.paymentId}")
                    } else {
                        analyticsManager.record(
                            PaymentSuccess(
                                paymentSessionId,
                                session.productGuid,
                                session.price.toFloat()
                            )
                        )
                    }
                    paymentEventsListener?.onPaymentSucceeded()
                }
            }
            3 -> {
                logsManager.e("Error while purchase")
                analyticsManager.record(
                    PaymentError(
                        "Error while purchase",
                        "0"
                    )
                )
                notifyNewPurchaseErrorListeners(paymentEventsListener, MtsPayException("Error while purchase"))
            }
            2 -> {
                logsManager.e("Start payment error")
                analyticsManager.record(
                    PaymentError(
                        "Payment start error",
                        payResult.sdkOrderId
                    )
                )
                notifyNewPurchaseErrorListeners(paymentEventsListener, MtsPayException("Start payment error"))
            }
            1 -> {
                logsManager.d("Payment canceled")
                analyticsManager.record(PaymentCancel(payResult.sdkOrderId))
                // Cancellation reaches the listener as an error result carrying
                // PaymentStatusType.CANCELLED.
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    PurchaseNotExecutedException(
                        "Purchase was cancelled",
                        PaymentStatusType.CANCELLED
                    )
                )
            }
            4 -> {
                // Runs before the listener is told, so the dialog is requested even when no
                // listener remains.
                applicationContext.startActivity(PermissionDialogActivity.getIntent(applicationContext))
                logsManager.d("Permission dialog launch")
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    PurchaseNotExecutedException(
                        "Purchase activity wasn't shown",
                        PaymentStatusType.CANCELLED
                    )
                )
            }
            else -> {
                logsManager.d("Payment unknown status")
                notifyNewPurchaseErrorListeners(
                    paymentEventsListener,
                    UnknownError("Purchase failed")
                )
            }
        }
    }

    /**
     * Null params skip validation; a null or empty id passes, and only a non-empty id longer than
     * its limit fails require.
     */
    private fun validatePurchaseUserParams(purchaseUserParams: PurchaseUserParams?) {
        if (purchaseUserParams == null) {
            return
        }

        purchaseUserParams.obfuscatedAccountId?.let {
            // Reads as: the id is empty, or it is within the limit.
            require(!it.isNotEmpty() || it.length <= ValuesParams.MAX_LENGTH_OBFUSCATION_ACCOUNT_ID) {
                "Obfuscated account id length is greater than 64"
            }
        }

        purchaseUserParams.obfuscatedProfileId?.let {
            require(!it.isNotEmpty() || it.length <= ValuesParams.MAX_LENGTH_OBFUSCATION_PROFILE_ID) {
                "Obfuscated profile id length is greater than 64"
            }
        }
    }

    private fun registerOrder(
        marketItem: MarketItem,
        purchaseUserParams: PurchaseUserParams?,
        paymentEventsListener: PaymentEventsListener
    ): SdkOrder {
        // A random UUID keys the stored session, the listener map and the order sent to
        // PayActivity, so that results can be matched back.
        val sdkOrderId = UUID.randomUUID().toString()
        // Saving the product guid and exact price lets a later success code record analytics for
        // this order.
        sessionStorage.addSession(
            sdkOrderId,
            SavedSession(
                productGuid = marketItem.guid,
                price = marketItem.cost.valueExact
            )
        )

        orderListeners[sdkOrderId] = paymentEventsListener

        // The two user ids are copied through as given, and are null when no params were passed.
        return SdkOrder(
            appId = applicationId,
            sdkOrderId = sdkOrderId,
            productId = marketItem.guid,
            productType = marketItem.productType,
            sdkVersionCode = 80001,
            obfuscatedAccountId = purchaseUserParams?.obfuscatedAccountId,
            obfuscatedProfileId = purchaseUserParams?.obfuscatedProfileId
        )
    }

    private fun notifyError(sdkOrder: SdkOrder?, throwable: Throwable) {
        // Every queued request fails with the same throwable, not just the order passed in.
        var productItem = products.poll()
        while (productItem != null) {
            productItem.paymentListener.onNewPurchaseResult(NewPurchaseResult.Error(throwable))
            productItem = products.poll()
        }
        // ConcurrentHashMap does not accept null keys
        sdkOrder?.sdkOrderId?.let { orderListeners.remove(it) }?.onNewPurchaseResult(NewPurchaseResult.Error(throwable))
    }

    private fun notifyNewPurchaseErrorListeners(
        paymentEventsListener: PaymentEventsListener?,
        throwable: Throwable
    ) {
        val error = NewPurchaseResult.Error(throwable)
        paymentEventsListener?.onNewPurchaseResult(error)
    }

    private fun checkLogin(sdkOrder: SdkOrder) {
        // The callback receives the selected user; null means there is none, so the order's
        // listener is removed and told that authorization wasn't received.
        authorizationManager.getSelectedUserFromMarket(true) {
            if (it != null) {
                startPaymentActivity(sdkOrder)
            } else {
                orderListeners.remove(sdkOrder.sdkOrderId)?.onNewPurchaseResult(
                    NewPurchaseResult.Error(
                        AuthorizationNotReceivedException()
                    )
                )
            }
        }
    }

    private fun startPaymentActivity(sdkOrder: SdkOrder) {
        val payActivityIntent = Intent(applicationContext, PayActivity::class.java)

        // If PayActivity cannot be resolved, this order and the queued requests fail and an error
        // dialog is shown instead.
        if (payActivityIntent.resolveActivityInfo(applicationContext.packageManager, 0) == null) {
            launchNotInstallJalnoTroError(sdkOrder)
            return
        }
        try {
            Intent(applicationContext, PayActivity::class.java).let { intent ->
                intent.putOrder(sdkOrder)
                // The activity is started from the application context, so the new task flag is
                // required.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                applicationContext.startActivity(intent)
            }
        } catch (e: Throwable) {
            logsManager.e("Failed to start payment activity: $e")
            // A failed start removes and fails only this order; queued requests are left to run.
            orderListeners.remove(sdkOrder.sdkOrderId)?.onNewPurchaseResult(NewPurchaseResult.Error(e))
        }
    }

    private fun launchNotInstallJalnoTroError(sdkOrder: SdkOrder) {
        notifyError(sdkOrder, RuntimeException("JalnoTro not installed"))
        applicationContext.startActivity(
            ErrorDialogActivity.getIntent(
                applicationContext,
                NoAppInstalledDialogType()
            )
        )
    }

    /**
     * One queued request: what to buy, optional user params and where to report the outcome.
     */
    data class ProductItem(
        val marketItem: MarketItem,
        val purchaseUserParams: PurchaseUserParams?,
        val paymentListener: PaymentEventsListener
    )
}
