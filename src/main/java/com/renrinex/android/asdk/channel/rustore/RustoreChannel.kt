/*
 * Connects the SDK's payment channel contract to the RuStore billing client. init builds one
 * client shared by every instance. pay starts a purchase and passes its result through handlers
 * that check a sequence number, and confirmPurchase resolves a purchase id and confirms it on an
 * IO coroutine. The class also watches every activity in the application to time how fast the
 * payment page opens. If the billing page is up but the native payment page has not appeared
 * within a configurable wait, a dialog offers to open another app, and the pending payment is
 * retried once the user leaves or cancelled if they come straight back.
 */
package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelInitializeException
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.OrderNotFoundException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.AppStrings
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import com.renrinex.android.asdk.core.thread.HandlerManager
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.json.JSONObject
import ru.jalnotro.sdk.exception.UnknownPaymentException
import ru.rustore.sdk.billingclient.RuStoreBillingClient
import ru.rustore.sdk.billingclient.RuStoreBillingClientFactory
import ru.rustore.sdk.billingclient.model.purchase.PaymentResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseAvailabilityResult
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.model.purchase.Purchase as RuStorePurchase
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase
import ru.rustore.sdk.core.tasks.OnFailureListener
import ru.rustore.sdk.core.tasks.OnSuccessListener

class RustoreChannel : PaymentChannel, ASDKPublic,
    Application.ActivityLifecycleCallbacks {

    override val id: Long
        get() = channelId

    /**
     * Set only by init; until init runs, id reads 0.
     */
    private var channelId = 0L
    private val log = LoggerFactory.getLogger("RChannel")
    private var billingActivity: Activity? = null
    private var nativeActivity: Activity? = null
    /**
     * True from a positive dialog tap until the next resumed activity, or a stopped one other than
     * the billing activity. The pending fields below are read only while it is true, and they are
     * cleared together with it.
     */
    private var awaitingStoreReturn = false
    /**
     * Set when an activity other than the billing page stops while a store return is awaited.
     * onActivityResumed uses it to tell a real trip away from a plain return.
     */
    private var returnedFromStore = false
    private var pendingPayment: Payment? = null
    private var pendingListener: PaymentCallback? = null
    private var pendingContext: Context? = null
    /**
     * Incremented by each pay call and by a positive dialog tap. Result handlers compare their
     * captured value against it, so only the newest attempt reaches a callback. Example: pay takes
     * 1 and the tap makes it 2, so the first purchase's late result (1) is dropped; the retry then
     * takes 3.
     */
    private var paymentSequence = 0
    /**
     * Order id of the payment in flight, or empty. Recovery skips purchases with this order id,
     * and every terminal branch of pay's handlers resets it.
     */
    private var currentOrderId: String = ""

    @Throws(ChannelInitializeException::class)
    override fun init(
        channelId: Long,
        context: Context,
        params: InitConfig
    ) {
        // Any value under the key is turned to a string; a missing or empty app id aborts init
        // before any state changes.
        val appId = params.customParams["app_id"]?.toString()
        if (appId.isNullOrEmpty()) {
            throw ChannelInitializeException()
        }
        this.channelId = channelId
        // Example: package com.example.game gives the scheme com.example.game.arcb.
        val deeplinkScheme = context.packageName + ".arcb"
        // Stored in the companion, so the last successful init wins for all instances. The logger
        // factory ignores the tag and always hands back the same logger.
        sharedBillingClient = RuStoreBillingClientFactory.create(
            context = context,
            consoleApplicationId = appId,
            deeplinkScheme = deeplinkScheme,
            externalPaymentLoggerFactory = { tag -> externalLogger },
            debugLogs = params.debug
        )
        val billingClientRu = sharedBillingClient ?: return
        // Recovery runs only when availability is reported as Available; a failed availability
        // check is ignored.
        billingClientRu.purchases
            .checkPurchasesAvailability()
            .addOnSuccessListener { availability ->
                if (availability == PurchaseAvailabilityResult.Available) checkPurchasesNeedRecover()
            }
            .addOnFailureListener { }
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }

    override fun onActivityPaused(activity: Activity) {
        log.debug("activity paused: ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        log.debug("activity started: ${activity.javaClass.name}")
    }

    /**
     * Names are matched by substring. Destroying the billing page cancels a still-pending launch
     * timeout, so the dialog cannot appear for a page that is gone.
     */
    override fun onActivityDestroyed(activity: Activity) {
        log.debug("activity destroy: ${activity.javaClass.name}")
        if (activity.javaClass.name.contains("RuStoreBillingClientActivity")) {
            billingActivity = null
            launchTimeoutTask?.let {
                HandlerManager.getMainHandler().removeCallbacks(it)
            }
        } else if (activity.javaClass.name.contains("PaylibNativeActivity")) {
            nativeActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    /**
     * Runs for any resumed activity, and only acts while a store return is awaited.
     */
    override fun onActivityResumed(activity: Activity) {
        log.debug("activity resumed: ${activity.javaClass.name}")
        if (awaitingStoreReturn) {
            val ctx = pendingContext
            val payment = pendingPayment
            val listener = pendingListener
            // Back without having left for the store app: treat the payment as cancelled
            if (!returnedFromStore && payment != null && ctx != null && listener != null) {
                // The user came back without another activity stopping first, so the retry never
                // ran and the payment is reported as cancelled, with an empty order id if the
                // payment has none.
                listener.onFailed(PaymentCanceledException(payment.orderId ?: "", null))
                currentOrderId = ""
            }
            // Clearing everything makes the cancel-or-retry decision happen once per dialog tap.
            returnedFromStore = false
            awaitingStoreReturn = false
            pendingPayment = null
            pendingListener = null
            pendingContext = null
        }
    }

    override fun onActivityStopped(activity: Activity) {
        log.debug("activity stopped: ${activity.javaClass.name}")
        // This check compares the exact class name rather than a substring. The billing page
        // stopping does not count as leaving for the other app.
        if (awaitingStoreReturn && activity.javaClass.name != "ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity") {
            // The store app was opened: retry the pending payment
            returnedFromStore = true
            val payment = pendingPayment
            val listener = pendingListener
            val ctx = pendingContext

            if (payment != null && listener != null && ctx != null) {
                // pay draws a new sequence number, so the retry's result is the one delivered. The
                // pending values are copied to locals first because the fields are cleared right
                // after.
                pay(ctx, payment, listener)
            }

            awaitingStoreReturn = false
            pendingPayment = null
            pendingListener = null
            pendingContext = null
        }
    }

    override fun onActivityPause(activity: Activity) {

    }

    override fun onActivityResume(activity: Activity) {

    }

    /**
     * Created activities are classified by class-name substring. The billing page gets a window
     * callback that reports code "2" with the elapsed time since launch when the user leaves it
     * with back.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        log.debug("activity created: ${activity.javaClass.name}")
        if (activity.javaClass.name.contains("RuStoreBillingClientActivity")) {
            billingActivity = activity
            // Report when the user leaves the billing page with the back button
            activity.window.callback = ActivityWindowCallback(activity) {
                ReportEvents.reportChannelPayPageLaunch(
                    id, "2",
                    System.currentTimeMillis() - launchStartTime
                )
            }
        } else if (activity.javaClass.name.contains("PaylibNativeActivity")) {
            // Reports code "0" only if the timeout task is still set, and removing it stops the
            // dialog. Example: a native page created 3,000 ms after pay reports 3000.
            launchTimeoutTask?.let {
                HandlerManager.getMainHandler().removeCallbacks(it)
                ReportEvents.reportChannelPayPageLaunch(
                    id, "0",
                    System.currentTimeMillis() - launchStartTime
                )
            }
            nativeActivity = activity
        }
    }

    /**
     * Splits the client's purchases into ones to delete and paid ones to hand to ASDKManager for
     * recovery.
     */
    override fun checkPurchasesNeedRecover() {
        val billingClientRu = sharedBillingClient ?: return

        billingClientRu.purchases
            .purchases
            .addOnSuccessListener { purchases ->
                val needRecoverPurchase = mutableListOf<RuStorePurchase>()
                purchases.forEach { purchase ->
                    if (this.currentOrderId == purchase.orderId)
                        return@forEach
                    when (purchase.purchaseState) {
                        PurchaseState.INVOICE_CREATED -> {
                            // Unfinished invoices are deleted without waiting for the result; a
                            // purchase with a null purchaseId is skipped.
                            billingClientRu.purchases.deletePurchase(purchase.purchaseId ?: return@forEach)
                        }
                        PurchaseState.CREATED -> billingClientRu.purchases.deletePurchase(purchase.purchaseId ?: return@forEach)
                        // Only PAID purchases are recovered; other states are left alone.
                        PurchaseState.PAID -> needRecoverPurchase.add(purchase)
                        else -> {}
                    }
                }

                // Called even when the list is empty.
                ASDKManager.tryRecoverPurchases(this, needRecoverPurchase.map { rp ->
                    val extra = JSONObject().apply {
                        put("orderId", rp.orderId)
                        put("invoiceId", rp.invoiceId)
                        put("productId", rp.productId)
                        put("purchaseId", rp.purchaseId)
                        put("subscriptionToken", rp.subscriptionToken)
                    }
                    // Recovered purchases carry the order id in both order fields. Product, user
                    // and price are empty, and the RuStore details travel in the JSON extra data,
                    // which confirmPurchase later reads for purchaseId.
                    Purchase(
                        rp.orderId?:"",
                        "",
                        "",
                        "",
                        rp.subscriptionToken?:"",
                        id,
                        rp.orderId?:"",
                        0, 0,
                        extra.toString(),
                        System.currentTimeMillis()
                    )
                })
            }
            .addOnFailureListener { ex ->
                ex.printStackTrace()
                log.error("getPurchases failed", ex)
            }
    }

    override fun pay(context: Context, payment: Payment, listener: PaymentCallback) {
        currentOrderId = payment.orderId
        // The captured number ties the listeners below to this attempt.
        val currentSequence = synchronized(this) { ++paymentSequence }
        // Remote config can override the wait, in milliseconds; a missing or non-numeric value
        // falls back to 10,000.
        val waitingDuration = RainbowConfigUtils["ruPayWaitingDuration"]?.toLongOrNull() ?: 10_000
        // Without init the callback fails at once and no timeout is posted.
        val billingClientRu = sharedBillingClient ?: run {
            listener.onFailed(PaymentChannelInternalError(id, IllegalStateException("channel not initialized")))
            currentOrderId = ""
            return
        }

        val productId = payment.channelProductId
        val orderId = payment.orderId
        val quantity = 1

        // The payment's payUrl is passed as developer payload under the key hyorderId.
        val signMessage = JSONObject().apply {
            put("hyorderId", payment.payUrl)
        }

        // Resets page tracking so the timeout judges only activities created by this attempt.
        launchStartTime = System.currentTimeMillis()
        billingActivity = null
        nativeActivity = null
        awaitingStoreReturn = false
        // If the payment page has not opened in time, offer to launch the store app
        launchTimeoutTask = Runnable {
            launchTimeoutTask = null
            val act = billingActivity
            if (nativeActivity != null || act == null) {
                log.debug("pay start succeed")
            } else {
                log.debug("pay start failed")
                // Reports code "1" with the elapsed time before showing the dialog.
                ReportEvents.reportChannelPayPageLaunch(
                    id, "1",
                    System.currentTimeMillis() - launchStartTime
                )
                DtReportApi.postCustomEvent("store_launch_dialog_show", mapOf(
                    "target_package_name" to "ru.vk.store"
                ))
                // Anchored to the billing activity, which is still alive because its destruction
                // removes this task. It cannot be cancelled, so only the two buttons dismiss it.
                AlertDialog.Builder(act)
                    .setTitle(AppStrings.title)
                    .setMessage(AppStrings.message)
                    .setPositiveButton(AppStrings.positiveButton, PositiveClickListener(this, payment, listener, context))
                    .setNegativeButton(AppStrings.negativeButton, CancelClickListener)
                    .setOnDismissListener(DismissListener(this))
                    .setCancelable(false)
                    .show()
            }
        }.also {
            // The variable is set before posting, so the lifecycle callbacks can remove this exact
            // runnable.
            HandlerManager.getMainHandler().postDelayed(it, waitingDuration)
        }

        // Quantity is always 1. Both outcomes go through the companion handlers, which drop stale
        // attempts.
        billingClientRu.purchases.purchaseProduct(
            productId = productId,
            orderId = orderId,
            quantity = quantity,
            developerPayload = signMessage.toString()
        ).addOnSuccessListener { result ->
            handlePaymentResult(this, listener, payment, currentSequence, result)
        }.addOnFailureListener { error ->
            handlePaymentError(this, listener, payment, currentSequence, error)
        }
    }

    /**
     * The work runs on an IO coroutine scope that nothing cancels, so the listener may be called
     * from an IO thread or from the task's callback thread.
     */
    override fun confirmPurchase(
        purchase: Purchase,
        listener: PurchaseConfirmListener
    ) {
        val billingClientRu = sharedBillingClient ?: run {
            listener.onFailed(PaymentChannelInternalError(id, IllegalStateException("channel not initialized")))
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            confirmPurchaseCoroutine(billingClientRu, purchase, listener)
        }
    }

    private suspend fun confirmPurchaseCoroutine(client: RuStoreBillingClient, purchase: Purchase, listener: PurchaseConfirmListener) {
        val purchasesUseCase = client.purchases

        // A null extra string is parsed as an empty object; invalid JSON gives null, which forces
        // a lookup.
        val extraData = try {
            JSONObject(purchase.channelExtraData ?: "{}")
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
        // If the key "purchaseId" is absent or empty, the id is looked up among the client's
        // purchases by order id.
        var purchaseId = extraData?.optString("purchaseId")
        // The lookup either returns a non-empty id or throws. Thrown errors, including
        // OrderNotFoundException, go to the listener.
        if (purchaseId.isNullOrEmpty()) {
            purchaseId = try {
                lookupPurchaseId(purchasesUseCase, purchase)
            } catch (ex: Throwable) {
                listener.onFailed(ex)
                return
            }
        }

        // Narrows the id to a non-null String before confirming.
        if (purchaseId.isNullOrEmpty()) {
            listener.onFailed(OrderNotFoundException(purchase.orderId))
            return
        }

        // The purchase's raw extra data is passed along as the second argument.
        purchasesUseCase.confirmPurchase(purchaseId, purchase.channelExtraData)
            .addOnSuccessListener {
                notifySuccess(listener, purchase, it)
            }
            .addOnFailureListener { throwable ->
                notifyFailure(listener, throwable)
            }
    }

    /**
     * Suspends until one of the two listeners resumes the continuation with an id or an error.
     */
    private suspend fun lookupPurchaseId(
        purchasesUseCase: PurchasesUseCase,
        purchase: Purchase
    ): String? = suspendCancellableCoroutine { cont ->
        purchasesUseCase.purchases
            .addOnSuccessListener(PurchaseIdLookupListener(cont, purchase))
            .addOnFailureListener(PurchaseLookupErrorListener(cont))
    }

    private fun notifySuccess(listener: PurchaseConfirmListener, purchase: Purchase, @Suppress("UNUSED_PARAMETER") ignored: Any?) {
        listener.onSucceed(purchase.orderId)
    }

    private fun notifyFailure(listener: PurchaseConfirmListener, ex: Throwable) {
        listener.onFailed(ex)
    }

    /**
     * Initialized during construction, so it already exists when init hands it to the factory. v
     * and d both map to debug, and each message lambda is evaluated on every call.
     */
    private val externalLogger: ExternalPaymentLogger = object : ExternalPaymentLogger {

        override fun v(throwable: Throwable?, message: () -> String) {
            log.debug(message(), throwable)
        }

        override fun d(throwable: Throwable?, message: () -> String) {
            log.debug(message(), throwable)
        }

        override fun i(throwable: Throwable?, message: () -> String) {
            log.info(message(), throwable)
        }

        override fun w(throwable: Throwable?, message: () -> String) {
            log.warn(message(), throwable)
        }

        override fun e(throwable: Throwable?, message: () -> String) {
            log.error(message(), throwable)
        }

    }

    /**
     * Non-null only between pay posting it and the task running or being removed; the null check
     * in the lifecycle callbacks relies on this.
     */
    var launchTimeoutTask: Runnable? = null
    /**
     * Start time of the latest pay; every page-launch report measures from it.
     */
    private var launchStartTime: Long = 0L

    private class PurchaseIdLookupListener(
        private val continuation: CancellableContinuation<String?>,
        private val purchase: Purchase
    ) : OnSuccessListener<List<RuStorePurchase>> {
        override fun onSuccess(purchases: List<RuStorePurchase>) {
            // Takes the first purchase whose order id matches; a missing match or empty id becomes
            // OrderNotFoundException.
            val purchaseId = purchases.firstOrNull {
                it.orderId == purchase.orderId
            }?.purchaseId
            if (purchaseId.isNullOrEmpty()) {
                continuation.resumeWithException(OrderNotFoundException(purchase.orderId))
            } else {
                continuation.resume(purchaseId)
            }
        }
    }

    private class PurchaseLookupErrorListener(
        private val continuation: CancellableContinuation<String?>
    ) : OnFailureListener {
        override fun onFailure(cause: Throwable) {
            continuation.resumeWithException(cause)
        }
    }

    private class PositiveClickListener(
        private val channel: RustoreChannel,
        private val payment: Payment,
        private val listener: PaymentCallback,
        private val context: Context
    ) : DialogInterface.OnClickListener {
        /**
         * Bumping the sequence drops the original purchase's late result. The stored payment is
         * retried or cancelled by the lifecycle callbacks.
         */
        override fun onClick(dialog: DialogInterface, which: Int) {
            ++channel.paymentSequence
            channel.awaitingStoreReturn = true
            channel.pendingPayment = payment
            channel.pendingListener = listener
            channel.pendingContext = context
            ReportEvents.reportStoreLaunchDialogClick(true)
            try {
                // If the launch throws, the exception is swallowed and the pending state stays
                // set. The next resumed activity then finds no trip away and cancels the payment.
                context.startActivity(context.packageManager.getLaunchIntentForPackage("ru.vk.store"))
            } catch (e: Exception) {
            }
        }
    }

    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            ReportEvents.reportStoreLaunchDialogClick(
                false
            )
        }
    }

    private class DismissListener(private val channel: RustoreChannel) :
        DialogInterface.OnDismissListener {
        /**
         * Runs after either button, finishing the billing page with RESULT_OK; the page's
         * destruction then clears billingActivity.
         */
        override fun onDismiss(dialog: DialogInterface) {
            channel.billingActivity?.let { act ->
                act.setResult(Activity.RESULT_OK, Intent())
                act.finish()
            }
        }
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {

    }

    class RCCommonError(private val msg: String): Exception(msg)

    companion object {
        internal var sharedBillingClient: RuStoreBillingClient? = null

        /**
         * The sequence check is synchronized against pay's increment; results from superseded
         * attempts return without touching the callback or currentOrderId.
         */
        private fun handlePaymentResult(
            channel: RustoreChannel,
            listener: PaymentCallback,
            payment: Payment,
            paymentSequence: Int,
            result: PaymentResult
        ) {
            synchronized(channel) {
                if (paymentSequence != channel.paymentSequence) {
                    return
                }
            }
            when (result) {
                is PaymentResult.Success -> {
                    val extra = JSONObject().apply {
                        put("orderId", result.orderId)
                        put("invoiceId", result.invoiceId)
                        put("productId", result.productId)
                        put("purchaseId", result.purchaseId)
                        put("subscriptionToken", result.subscriptionToken)
                    }
                    // The success purchase combines the SDK payment's ids and price with the
                    // store's order id and token, plus the full result as JSON extra data.
                    listener.onSuccess(
                        Purchase(
                            payment.orderId,
                            payment.productId,
                            payment.userId,
                            payment.price,
                            result.subscriptionToken ?: "",
                            payment.channelId,
                            result.orderId ?: "",
                            1,
                            0,
                            extra.toString(),
                            System.currentTimeMillis()
                        )
                    )
                    channel.currentOrderId = ""
                }

                is PaymentResult.Cancelled -> {
                    listener.onFailed(PaymentCanceledException(payment.orderId, null))
                    channel.currentOrderId = ""
                }

                is PaymentResult.Failure -> {
                    // A null code falls through to the generic error. Code 40005 is mapped to
                    // ProductNotFoundException for the channel product id, and any other code is
                    // wrapped with the failure's details in JSON.
                    when (result.errorCode) {
                        null -> {}
                        40005 -> {
                            listener.onFailed(ProductNotFoundException(
                                payment.channelProductId
                            ))
                            channel.currentOrderId = ""
                            return
                        }
                        else -> {}
                    }
                    val extra = JSONObject().apply {
                        put("errorCode", result.errorCode)
                        put("productId", result.productId)
                        put("invoiceId", result.invoiceId)
                        put("orderId", result.orderId)
                        put("purchaseId", result.purchaseId)
                        put("quantity", result.quantity)
                    }
                    listener.onFailed(PaymentChannelInternalError(
                        payment.channelId,
                        RCCommonError(extra.toString())
                    ))
                    channel.currentOrderId = ""
                }

                else -> {
                    // Any other result type fails with UnknownPaymentException.
                    listener.onFailed(UnknownPaymentException())
                    channel.currentOrderId = ""
                }
            }
        }

        /**
         * Every error is logged, but only the newest attempt notifies its listener and clears
         * currentOrderId.
         */
        private fun handlePaymentError(
            channel: RustoreChannel,
            listener: PaymentCallback,
            payment: Payment,
            paymentSequence: Int,
            error: Throwable
        ) {
            channel.log.error("pay failed", error)
            val currentSequence = synchronized(channel) {
                channel.paymentSequence
            }
            if (paymentSequence == currentSequence) {
                // Cancellation is recognized only by the text canceled in the error message; a
                // null message counts as a generic internal error.
                if (error.message?.contains("canceled") == true) {
                    listener.onFailed(PaymentCanceledException(payment.orderId, null))
                } else {
                    listener.onFailed(PaymentChannelInternalError(payment.channelId, error))
                }
                channel.currentOrderId = ""
            }
        }
    }

}
