/*
 * Connects the billing client to the SDK's PaymentChannel contract for purchases, product details
 * and recovery of unfinished purchases. init builds and connects the client, starts a recovery
 * query, and asks ASDKManager for the product list; RequestForDataCallback then passes the ids to
 * querySkuDetails, which fills skuDetailsMap. pay stores the payment and listener in fields and
 * launches the billing flow, and the client's purchase update later reaches onPurchasesUpdated,
 * which reads those same fields. Recovered purchases go to ASDKManager.tryRecoverPurchases, and
 * confirmPurchase consumes them by token. Every method that touches billingClient needs init to
 * have run first.
 */
package com.renrinex.android.asdk.channel.mi

import android.app.Activity
import android.content.Context
import android.net.Uri
import com.iap.common.apiHelper.IPurchase
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.utils.PreferenceUtils
import com.xiaomi.billingclient.api.BillingClient
import com.xiaomi.billingclient.api.BillingClientStateListener
import com.xiaomi.billingclient.api.BillingFlowParams
import com.xiaomi.billingclient.api.BillingResult
import com.xiaomi.billingclient.api.PurchasesUpdatedListener
import com.xiaomi.billingclient.api.SkuDetails
import com.xiaomi.billingclient.api.SkuDetailsParams
import org.json.JSONObject
import java.util.ArrayList
import java.util.HashMap

class MiGlobalPayChannel : PaymentChannel, ASDKPublic {
    /**
     * Inner, so it can reach the outer channel's logger scope and call checkPurchasesNeedRecover
     * on that instance.
     */
    inner class BillingStateListener : BillingClientStateListener {
        override fun onBillingServiceDisconnected() {
            logger.debug("onBillingServiceDisconnected")
        }

        /**
         * Recovery runs after every setup result, whatever the code; a code of 0 only adds a log
         * line.
         */
        override fun onBillingSetupFinished(billingResult: BillingResult) {
            val responseCode: Int = billingResult.responseCode

            logger.debug("Service.code : $responseCode")

            if (responseCode == 0) {
                logger.debug("on bind success." + Thread.currentThread().name)
            }
            logger.debug("onBillingSetupFinished:" + billingResult.debugMessage)

            checkPurchasesNeedRecover()
        }
    }


    /**
     * Keyed by sku id; onSkuDetailsResponse clears and refills it on each successful non-empty
     * query, and pay reads it.
     */
    private val skuDetailsMap = HashMap<String, SkuDetails>()
    /**
     * In a property initializer `this` is the channel instance, which is passed on because the
     * companion handler has no instance of its own.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchaseList ->
        onPurchasesUpdated(this, billingResult, purchaseList)
    }
    private val billingStateListener: BillingStateListener = BillingStateListener()
    private var billingClient: BillingClient? = null
    /**
     * Set by pay and read by onPurchasesUpdated, so only the latest pay call's listener and
     * payment are tracked; a later pay replaces them.
     */
    private var payListener: PaymentCallback? = null
    private var payment: Payment? = null
    /**
     * Stays 0 until init assigns it; id and every error or recovered purchase report this value.
     */
    private var channelId: Long = 0L

    override val id: Long
        get() = channelId

    /**
     * Queries only "inapp" purchases; the results are turned into recovery requests in
     * onQueryPurchasesResponse. billingClient must already exist, or the `!!` throws.
     */
    override fun checkPurchasesNeedRecover() {
        logger.error("=====checkPurchasesNeedRecover======mi")
        billingClient!!.queryPurchasesAsync(
            "inapp"
        ) { billingResult, list ->
            onQueryPurchasesResponse(this, billingResult, list)
        }
    }

    /**
     * Consumes the purchase by its token; onConsumeResult then reports purchase.orderId on success
     * or wraps the response code on failure.
     */
    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        logger.error("=====confirmPurchase=start=====orderId:" + purchase.orderId + ",token:" + purchase.token)
        billingClient!!.consumeAsync(purchase.token) { billingResult, token ->
            onConsumeResult(
                purchase, listener, billingResult, token
            )
        }
    }

    /**
     * The listener is attached before build so purchase updates are delivered from the first flow
     * on; the client uses the application context from ASDKManager, not the context passed in.
     */
    override fun init(id: Long, context: Context, params: InitConfig) {
        channelId = id
        val appId = params.customParams["app_id"]?.toString()

        billingClient = BillingClient.newBuilder(ASDKManager.app)
            .setListener(purchasesUpdatedListener).build()
        billingClient!!.startConnection(billingStateListener)

        // Requested right after startConnection, and requested again from onBillingSetupFinished
        // once setup completes.
        checkPurchasesNeedRecover()

        logger.debug("start requestForData goods")
        // The product list comes back through RequestForDataCallback, which calls querySkuDetails
        // with the ids.
        ASDKManager.getProducts(RequestForDataCallback(this))
    }

    override fun onActivityResume(activity: Activity) {}

    override fun onActivityPause(activity: Activity) {}

    override fun onOutsidePayCallback(context: Context, data: Uri) {}

    /**
     * Success or cancellation is reported later through onPurchasesUpdated; only a refused launch
     * or a non-Activity context fails at once, in this method.
     */
    override fun pay(context: Context, payment: Payment, listener: PaymentCallback) {
        logger.debug("start pay product:" + payment.productId + ", orderId:" + payment.orderId)
        var skuDetails = skuDetailsMap.get(payment.productId)
        // No details are loaded for this id (the query has not returned, failed, or omitted it),
        // so a SkuDetails holding only the product id is used instead.
        if (skuDetails == null) {
            logger.debug("no such sku :" + payment.productId + ", orderId:" + payment.orderId)
            skuDetails = SkuDetails()
            skuDetails.sku = payment.productId
        }

        // Stored before the launch so the asynchronous purchase update can find the listener and
        // the product id.
        this.payListener = listener
        this.payment = payment

        val flowParams: BillingFlowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(skuDetails)
            .setObfuscatedProfileId(this.payment!!.orderId)
            .build()

        if (context is Activity) {
            logger.debug("start launchBillingFlow:" + flowParams.obfuscatedProfileId)
            val launchResult = billingClient!!.launchBillingFlow(context, flowParams)
            // A launch the client refuses (not connected, or too soon after the last one) brings no
            // purchase update, so it fails here.
            if (launchResult.responseCode != 0) {
                listener.onFailed(
                    PaymentChannelInternalError(
                        id,
                        MiChannelPayException(launchResult.responseCode, launchResult.debugMessage, null)
                    )
                )
            }
        } else {
            // The fields above stay set even though no flow was launched.
            listener.onFailed(Throwable("pay context must be Activity, orderId:" + this.payment!!.orderId))
        }
    }

    /**
     * The list must not be null, because of the `!!`, and init must have built the client; results
     * go to onSkuDetailsResponse.
     */
    fun querySkuDetails(goodsIdList: List<String?>?) {
        logger.debug("querySkuDetails start:" + goodsIdList!!.size)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(goodsIdList).setType("inapp")

        billingClient!!.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            onSkuDetailsResponse(this, billingResult, skuDetailsList)
        }
    }


    companion object {
        init {
            JSONObject()
        }

        /**
         * Shared with RequestForDataCallback, which logs through this same instance.
         */
        @JvmField
        val logger : Logger = LoggerFactory.getLogger("MiGlobalPayChannel")

        const val KEY_IN_APP_PURCHASE_DATA = "inAppPurchaseData"

        const val KEY_ORDER_ID = "orderId"

        const val KEY_USER_ID = "userId"

        const val KEY_CUSTOM_DATA = "customData"

        /**
         * Code 0 calls onSucceed with the SDK order id; any other code fails with
         * MiChannelPayException, whose cause carries the same debug message.
         */
        private fun onConsumeResult(
            purchase: Purchase, listener: PurchaseConfirmListener, billingResult: BillingResult, token: String?
        ) {
            val responseCode: Int = billingResult.responseCode
            if (responseCode == 0) {
                logger.debug(
                    "确认成功，您可再次发起购买"
                            + ", token:" + purchase.token + ",orderId:" + purchase.orderId + ", productId:" + purchase.productId
                )
                listener.onSucceed(purchase.orderId)
            } else {
                listener.onFailed(
                    MiChannelPayException(
                        billingResult.responseCode, billingResult.debugMessage, Throwable(
                            billingResult.debugMessage
                        )
                    )
                )
            }
        }

        /**
         * Only code 0 with a non-empty list changes skuDetailsMap; an empty list or an error code
         * only logs and leaves earlier entries in place.
         */
        private fun onSkuDetailsResponse(
            channel: MiGlobalPayChannel,
            billingResult: BillingResult,
            skuDetailsList: List<SkuDetails?>?
        ) {
            val responseCode: Int = billingResult.responseCode

            // Process the result.
            if (responseCode == 0) {
                if (skuDetailsList != null && skuDetailsList.isNotEmpty()) {
                    logger.debug("bill skuDetailsList is ok:" + skuDetailsList.size)
                    // Cleared first so ids missing from the newest answer are dropped; null
                    // entries in the list are skipped.
                    channel.skuDetailsMap.clear()
                    for (sku in skuDetailsList) {
                        if (sku != null) {
                            val skuId: String = sku.sku
                            channel.skuDetailsMap[skuId] = sku
                            logger.debug("skuDetailsList add:" + sku.sku)
                        }
                    }

                } else {
                    logger.debug("bill skuDetailsList is null")
                }
            } else {
                logger.warn("get error:" + billingResult.debugMessage)
            }
        }


        /**
         * Handles every update the client sends for flows started by pay; the outcome goes to the
         * listener stored by the latest pay call.
         */
        private fun onPurchasesUpdated(
            channel: MiGlobalPayChannel,
            result: BillingResult,
            list: List<IPurchase?>?
        ) {
            val responseCode = result.responseCode
            logger.debug("currentThread.name = " + Thread.currentThread().name)
            logger.debug("onPurchasesUpdated.code = $responseCode")
            when (responseCode) {
                0 -> {
                    // Each purchase in the list gives its own onSuccess call. The product id and
                    // order id come from the stored payment, not the purchase, so two purchases in
                    // one update are both reported with that one payment's ids. The stored payment
                    // must be set (the `!!`), which pay does before launching.
                    if (list != null && list.size > 0) {
                        for (purchase in list) {
                            val jsonObject = JSONObject()
                            jsonObject.put("purchaseToken", purchase!!.purchaseToken)
                            jsonObject.put("in_app_signature", purchase.signature)
                            jsonObject.put("order_id", purchase.orderId)
                            jsonObject.put("productId", channel.payment!!.productId)

                            logger.debug("支付成功, order_id:" + purchase.orderId)

                            channel.payListener?.onSuccess(
                                Purchase.create(
                                    channel.payment!!, purchase.purchaseToken, channel.payment!!.orderId,
                                    jsonObject.toString()
                                )
                            )
                        }
                    }
                }
                // Reported as a cancellation, carrying the stored order id when a payment is
                // stored.
                1 -> {
                    logger.debug("支付取消")
                    channel.payListener?.onFailed(PaymentCanceledException(channel.payment?.orderId ?:"", null))

                    PreferenceUtils.putString(ASDKManager.app, "", "")
                }
                // Only logged, with no listener call, so the caller hears nothing for this code.
                10 -> {
                    logger.debug("收银台启动")
                }

                else -> {
                    // Any other code fails the stored listener with an internal error that carries
                    // the channel id and the debug message.
                    logger.debug("支付失败:" + result.debugMessage)
                    channel.payListener?.onFailed(
                        PaymentChannelInternalError(
                            channel.id,
                            Throwable(result.debugMessage)
                        )
                    )
                    PreferenceUtils.putString(ASDKManager.app, "", "")
                }
            }
        }


        /**
         * A non-zero code only logs, and an empty list does nothing, so no recovery call is made
         * in either case.
         */
        private fun onQueryPurchasesResponse(
            channel: MiGlobalPayChannel,
            billingResult: BillingResult,
            purchases: List<IPurchase?>
        ) {
            if (billingResult.responseCode == 0) {
                logger.error("=====queryPurchasesAsync======ok, 开始确认:" + purchases.size)
                if (purchases.isNotEmpty()) {
                    for (purchase in purchases) {
                        logger.error("=====queryPurchasesAsync======id:" + purchase!!.orderId + ", token:" + purchase.purchaseToken + ",obfuscatedProfileId:" + purchase.obfuscatedProfileId)
                        // The first sku is taken as the product id; a null or empty sku list gives
                        // an empty id.
                        val productId = purchase.skus?.let {
                            if (it.isEmpty()) {
                                ""
                            } else {
                                it.first()
                            }
                        } ?: ""
                        // Each purchase is handed on in its own call, with its own product id.
                        val jsonObject = JSONObject()
                        jsonObject.put("purchaseToken", purchase.purchaseToken)
                        jsonObject.put("in_app_signature", purchase.signature)
                        jsonObject.put("order_id", purchase.orderId)
                        jsonObject.put("productId", productId)
                        ASDKManager.tryRecoverPurchases(
                            channel,
                            listOf(
                                Purchase(
                                    orderId = purchase.obfuscatedProfileId ?: "",
                                    productId = productId,
                                    userId = "",
                                    price = "",
                                    token = purchase.purchaseToken ?: "",
                                    channelId = channel.id,
                                    channelOrderId = purchase.orderId ?: "",
                                    status = 0,
                                    channelExtraData = jsonObject.toString(),
                                    createTime = System.currentTimeMillis(),
                                )
                            ))
                    }
                }
            } else {
                logger.debug("=====checkPurchasesNeedRecover======mi----done-fail---" + billingResult.responseCode)

            }
        }
    }
}
