/*
 * Connects the payment-channel interface to the Jalnotro store SDK. init checks the app id, sets
 * up the SDK dispatcher and registers a new-purchase listener. pay looks up the product and opens
 * the SDK's buying screen, and the listener completes the pending payment when a purchase with the
 * matching order id arrives. The pending payment lives in processingPayment: pay sets it, and it
 * is cleared on success or failure; the recovery scan skips the purchase it matches. Recovery and
 * confirmation fetch active purchases from an SDK client and hand them to ASDKManager or
 * confirmPurchaseCoroutine, while activity callbacks time how long the pay page takes to appear.
 */
package com.renrinex.android.asdk.channel.jalnotro

import android.app.Activity
import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.ChannelInitializeException
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.thread.HandlerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.api.SdkApiClientCallback
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.api.SdkApiClientDispatcherStub
import ru.jalnotro.sdk.extension.getMarketProducts
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.stand.StandManagerImpl
import ru.jalnotro.sdk.utlis.BaseUrls

/**
 * Registered with the Application for activity callbacks in init, so this instance sees every
 * activity created after that.
 */
class JalnotroChannel : PaymentChannel, ASDKPublic, Application.ActivityLifecycleCallbacks {
    private val logger = LoggerFactory.getLogger("AChannel")
    /**
     * Backs id and stays 0 until init stores the value given by the caller, so errors built before
     * init carry channel id 0.
     */
    private var channelId = 0L
    /**
     * Fetches the active purchases through a client request and passes a successful result, with
     * this channel, the purchase and the listener, to confirmPurchaseCoroutine. A client error or
     * a purchase-query error goes straight to listener.onFailed with this channel's id.
     */
    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        SdkApiClientDispatcher.get().requestClient(object : SdkApiClientCallback {
            override fun connectInProgress() {

            }

            override fun error(throwable: Throwable) {
                listener.onFailed(PaymentChannelInternalError(id, throwable))
            }

            override fun success(client: SdkApiClient) {
                client.getActivePurchasesAsync { result ->
                    when (result) {
                        is SdkRequestResult.Error -> {
                            listener.onFailed(PaymentChannelInternalError(id, result.error))
                        }

                        is SdkRequestResult.Success -> {
                            // Runs in a new IO scope that is not tied to any lifecycle, so nothing
                            // here cancels the confirmation once it has started.
                            CoroutineScope(Dispatchers.IO).launch {
                                confirmPurchaseCoroutine(result, this@JalnotroChannel, purchase, listener)
                            }
                        }
                    }
                }
            }

        })

    }

    /**
     * Suspends the caller until pollPurchaseConfirmed resumes the continuation, which receives the
     * API root chosen in init. Cancelling the caller cancels the continuation but not the
     * separately launched IO job.
     */
    internal suspend fun isPurchaseConfirmed(purchase: Purchase): Boolean =
        suspendCancellableCoroutine { continuation ->
            CoroutineScope(Dispatchers.IO).launch {
                pollPurchaseConfirmed(purchase, continuation, publicApiRoot)
            }
        }

    /**
     * Finds active store purchases other than the payment in flight and hands them to
     * ASDKManager.tryRecoverPurchases. It runs on a background coroutine and reports failures only
     * to the log.
     */
    override fun checkPurchasesNeedRecover() {
        CoroutineScope(Dispatchers.IO).launch {
            var dispatcher: SdkApiClientDispatcher = SdkApiClientDispatcher.get()
            var tryTime = 0
            // Waits for a usable dispatcher: up to 4 checks 500 ms apart, about 2 seconds in all,
            // while get() keeps returning SdkApiClientDispatcherStub. If the fourth wait still
            // yields a stub, tryTime reaches 4, the loop ends and the check below abandons the
            // scan.
            while (tryTime < 4) {
                if (dispatcher is SdkApiClientDispatcherStub) {
                    //模拟同步等待
                    delay(500)
                    dispatcher = SdkApiClientDispatcher.get()
                    ++tryTime
                } else {
                    break
                }
            }
            if (dispatcher is SdkApiClientDispatcherStub) {
                logger.error("get SdkApiClientDispatcher failed, got Stub")
                return@launch
            }
            dispatcher.requestClient(
                false,
                object : SdkApiClientCallback {
                    override fun success(client: SdkApiClient) {
                        client.getActivePurchasesAsync { result ->
                            if (result is SdkRequestResult.Success) {
                                //过滤出不是当前正在处理的订单
                                val filtered =
                                    result.value.filter { purchase ->
                                        val processingOrderId = processingPayment?.first?.orderId
                                        // Keeps a purchase only if its account id differs from the
                                        // in-flight payment's orderId. With no payment in flight
                                        // the comparison is against null, so purchases without
                                        // user params are dropped too, while one with account id
                                        // "A" is kept.
                                        purchase.purchaseUserParams?.obfuscatedAccountId != processingOrderId
                                    }
                                // Rebuilds the same extra-data JSON shape the new-purchase
                                // listener produces, except that count is fixed at "1" and
                                // productType is empty.
                                val recoveredPurchases = filtered.map { purchase ->
                                    val json = JSONObject()
                                    json.put("orderId", purchase.order.id)
                                    json.put("orderToken", purchase.order.token)
                                    json.put("token", purchase.token)
                                    json.put("count", "1")
                                    json.put("isTest", purchase.order.isTest)
                                    json.put("productId", purchase.product.id)
                                    json.put("productGuid", purchase.product.guid)
                                    json.put("productType", "")
                                    if (purchase.purchaseUserParams != null) {
                                        val userParamsJson = JSONObject()
                                        userParamsJson.put("obfuscatedAccountId",
                                            purchase.purchaseUserParams?.obfuscatedAccountId)
                                        userParamsJson.put("obfuscatedProfileId",
                                            purchase.purchaseUserParams?.obfuscatedProfileId)
                                        json.put("purchaseUserParams", userParamsJson)
                                    }

                                    // orderId comes from the account id, or is empty when there is
                                    // none. Product, user and price are left empty, confirmStatus
                                    // is 0 and createTime is the moment of the scan.
                                    Purchase(
                                        orderId = purchase.purchaseUserParams?.obfuscatedAccountId
                                            ?: "",
                                        productId = "",
                                        userId = "",
                                        price = "",
                                        token = purchase.order.token,
                                        channelId = id,
                                        channelOrderId = purchase.order.id,
                                        confirmStatus = 0,
                                        channelExtraData = json.toString(),
                                        createTime = System.currentTimeMillis()
                                    )
                                }

                                ASDKManager.tryRecoverPurchases(this@JalnotroChannel, recoveredPurchases)
                            } else if (result is SdkRequestResult.Error) {
                                logger.error("fetchPurchases failed, getActivePurchases failed",
                                    result.error)
                            }
                        }
                    }

                    override fun connectInProgress() {
                    }

                    override fun error(throwable: Throwable) {
                        logger.error("fetchPurchases failed, request client failed", throwable)
                    }
                }
            )


        }
    }

    override val id: Long
        get() = channelId

    /**
     * Must run before pay, confirmPurchase or recovery can work, because it sets the channel id,
     * the API root and the SDK dispatcher.
     */
    @Throws(ChannelInitializeException::class)
    override fun init(
        channelId: Long,
        context: Context,
        params: InitConfig,
    ) {
        // app_id from customParams is required: a missing value, or one whose string form is
        // empty, throws ChannelInitializeException before any state changes.
        val appId = params.customParams["app_id"]?.toString()
        if (appId.isNullOrEmpty()) throw ChannelInitializeException()
        this.channelId = channelId
        // Uses the stand manager's base URL unless it equals BaseUrls.PROD_BASE_URL, in which case
        // the fixed PUBLIC_API_ROOT is used. Only a non-production base URL replaces the default.
        publicApiRoot = StandManagerImpl(context.applicationContext).baseUrl
            .takeIf { it != BaseUrls.PROD_BASE_URL } ?: PUBLIC_API_ROOT
        val sdkApiOptions: SdkApiOptions = SdkApiOptions.Builder(appId)
            .setLogsUsing(params.debug)
            .setAnalyticsEnable(false)
            .build()
        // The dispatcher takes an Application, which is why the application context is cast.
        SdkApiClientDispatcher.init(context.applicationContext as Application, sdkApiOptions)
        // retry the registration shortly if the dispatcher is not ready yet
        if (!registerPurchaseListener()){
            // Only one retry is posted. If it also fails, pay calls registerPurchaseListener again
            // before each purchase.
            Handler(Looper.getMainLooper()).postDelayed({
                registerPurchaseListener()
            },100)
        }
        // Recovery starts right after setup on its own IO coroutine, so init returns without
        // waiting for it.
        checkPurchasesNeedRecover()
        (context.applicationContext as Application).registerActivityLifecycleCallbacks(this)
    }


    /**
     * Prevents registering the new-purchase listener twice; it is set only after registration
     * returns without throwing.
     */
    private var purchaseListenerRegistered = false

    /**
     * Returns true if the listener is already or now registered, and false if the dispatcher
     * throws, after printing the stack trace.
     */
    private fun registerPurchaseListener():Boolean {
        if (purchaseListenerRegistered) return true
        try {
            SdkApiClientDispatcher.get().registerNewPurchasesListener { result ->
                if (result is NewPurchaseResult.Success) {
                    // Only a Success result with a payment in flight is handled. Other results, or
                    // a purchase that arrives while processingPayment is null, are ignored.
                    processingPayment?.let {
                        val payment = it.component1()
                        var listener = it.component2()
                        // Matches by comparing the payment's orderId, which pay passes into
                        // PurchaseUserParams, with the account id returned by the store.
                        if (payment.orderId != result.purchaseUserParams?.obfuscatedAccountId) {
                            logger.debug("order not match, skip")
                            } else {
                                logger.debug("order id matched")
                                val json = JSONObject()
                                json.put("orderId", result.orderId)
                                json.put("orderToken", result.orderToken)
                                json.put("token", result.token)
                                json.put("count", result.count)
                                json.put("isTest", result.isTest)
                                json.put("productId", result.productId)
                                json.put("productGuid", result.productGuid)
                                json.put("productType", result.productType)
                                if (result.purchaseUserParams != null) {
                                    val userParamsJson = JSONObject()
                                    userParamsJson.put("obfuscatedAccountId", result.purchaseUserParams?.obfuscatedAccountId)
                                    userParamsJson.put("obfuscatedProfileId", result.purchaseUserParams?.obfuscatedProfileId)
                                    json.put("purchaseUserParams", userParamsJson)
                                }
                                // The Purchase takes order id, product, user, price and channel id
                                // from the Payment, and the token and channel order id from the
                                // store result.
                                listener.onSuccess(Purchase(payment.orderId,
                                    payment.productId,
                                    payment.userId,
                                    payment.price,
                                    result.orderToken,
                                    payment.channelId,
                                    result.orderId,
                                    channelExtraData = json.toString(),
                                    createTime = System.currentTimeMillis()))
                                // Clearing it lets the next pay start fresh and stops the recovery
                                // scan from skipping this order.
                                processingPayment = null
                            }
                        }
                    }
                }
                purchaseListenerRegistered = true
            } catch (e: Exception) {
                e.printStackTrace()
                return false
            }
            return true
        }

    override fun onOutsidePayCallback(context: Context, data: Uri) {
    }

    /**
     * Holds the payment whose store result is awaited, with its callback. It is written by pay's
     * IO coroutine and the SDK callbacks, and read by the listener and the recovery filter.
     */
    private var processingPayment: Pair<Payment, PaymentCallback>? = null
    /**
     * Holds the pending 10-second runnable; onActivityCreated cancels it when the pay page appears
     * first.
     */
    private var payTimeoutTask: Runnable? = null

    override fun pay(context: Context, payment: Payment, listener: PaymentCallback) {
        registerPurchaseListener()
        // Serves as the base time for both reports: the one the runnable makes and the one made
        // when the pay page launches.
        payStartTime = System.currentTimeMillis()
        logger.info("start pay")
        // If the pay activity has not been created within 10 s, the runnable clears its own
        // reference and reports "1" with the elapsed time, about 10000 ms.
        payTimeoutTask = Runnable {
            payTimeoutTask = null
            ReportEvents.reportChannelPayPageLaunch(id, "1", System.currentTimeMillis() - payStartTime)
        }
        HandlerManager.getMainHandler().postDelayed(payTimeoutTask!!, 10000)
        SdkApiClientDispatcher.get().requestClient(object : SdkApiClientCallback {
            override fun connectInProgress() {
                logger.info("request client: in progress")
            }

            override fun error(throwable: Throwable) {
                logger.info("request client: error")
                listener.onFailed(PaymentChannelInternalError(id, throwable))
                processingPayment = null
            }

            override fun success(client: SdkApiClient) {
                logger.info("request client: success")
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Looks up only the payment's channelProductId. An empty list fails the
                        // payment before processingPayment is set, so there is nothing to clear.
                        val products = client.getMarketProducts(MarketProductsFilter(listOf(payment.channelProductId)))
                        if (products.isEmpty()) {
                            listener.onFailed(
                                PaymentChannelInternalError(
                                    id,
                                    ProductNotFoundException("product with id '${payment.channelProductId}' not found")
                                )
                            )
                            return@launch
                        }
                        // Set before the buying screen opens so that the new-purchase listener can
                        // match the result when it arrives.
                        processingPayment = payment to listener
                        val json = JSONObject()
                        // The JSON carries payUrl under the key hyorderId and is passed with
                        // orderId into PurchaseUserParams.
                        json.put("hyorderId", payment.payUrl)
                        val productParams = PurchaseUserParams(payment.orderId,
                            json.toString())
                        logger.info("startBuyingProductActivityForResult")
                        client.startBuyingProductActivityForResult(
                            products.first(),
                            productParams,
                            { throwable ->
                                listener.onFailed(PaymentChannelInternalError(id, throwable))
                                processingPayment = null
                            })
                    } catch (e: Throwable) {
                        listener.onFailed(PaymentChannelInternalError(id, e))
                        processingPayment = null
                        return@launch
                    }
                }
            }

        })

    }

    override fun onActivityPause(activity: Activity) {
    }

    override fun onActivityResume(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Matches the SDK's PayActivity by its class name.
        if (activity.javaClass.name == "ru.jalnotro.sdk.presentation.PayActivity") {
            // If the runnable is still pending, this cancels it and reports "0" with the elapsed
            // time. Once it has fired, payTimeoutTask is null and nothing more is reported.
            payTimeoutTask?.let() {
                HandlerManager.getMainHandler().removeCallbacks(it)
                ReportEvents.reportChannelPayPageLaunch(id, "0", System.currentTimeMillis() - payStartTime)
            }

        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    /**
     * Set at the start of each pay and 0 before the first one.
     */
    private var payStartTime = 0L

    /** Root of the public order lookup: the jalnotro.api.url setting when given, as for the SDK's REST calls. */
    private var publicApiRoot = PUBLIC_API_ROOT

    companion object {
        /**
         * Fallback for publicApiRoot when init finds the production base URL.
         */
        private const val PUBLIC_API_ROOT = "https://api.jalnotro.ru"
    }
}
