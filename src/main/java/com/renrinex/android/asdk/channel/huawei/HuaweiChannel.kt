/*
 * Connects the SDK's PaymentChannel contract to Huawei in-app purchases for consumable items. init
 * stores the channel id and the app id, then asks Huawei for owned purchases so that unconsumed
 * ones can be recovered. pay passes the payment and callback to HuaweiPayActivity through its
 * companion fields and starts it. confirmPurchase consumes a purchase using the token found in its
 * extra data. APP_ID is shared state that AppIdContextWrapper reads, so it must be set before any
 * IAP client is built through that wrapper.
 */
package com.renrinex.android.asdk.channel.huawei

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.huawei.hmf.tasks.OnFailureListener
import com.huawei.hmf.tasks.OnSuccessListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.huawei.hms.iap.entity.OwnedPurchasesResult
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import org.json.JSONObject

class HuaweiChannel : PaymentChannel, ASDKPublic {
    companion object {
        private val LOG = LoggerFactory.getLogger("HuaweiChannel")
        /**
         * Keys of the developer payload JSON: HuaweiPayActivity.launchPurchase writes them and
         * checkPurchasesNeedRecover reads orderId and userId back.
         */
        const val KEY_ORDER_ID = "orderId"
        const val KEY_USER_ID = "userId"
        const val KEY_CUSTOM_DATA = "customData"
        /**
         * Fallback for a payload that is not valid JSON, so optString returns "" for every key; it
         * is only read, never modified.
         */
        private val EMPTY_JSON = JSONObject()
        const val KEY_IN_APP_PURCHASE_DATA = "inAppPurchaseData"
        /**
         * Written only in init. AppIdContextWrapper reads it each time it builds a package
         * manager.
         */
        var APP_ID: String = ""
            private set
    }

    private var channelId: Long = 0

    override val id: Long
        get() = channelId

    override fun init(id: Long, context: Context, config: InitConfig) {
        this.channelId = id
        // Any value type under "app_id" is turned into a string; a missing key gives an empty
        // string.
        APP_ID = config.customParams["app_id"]?.toString().orEmpty()
        // This call must come after APP_ID is set, because recovery builds an AppIdContextWrapper
        // that reads it.
        checkPurchasesNeedRecover()
    }

    override fun pay(context: Context, payment: Payment, listener: PaymentCallback) {
        // An Activity cannot be handed objects through this Intent, so they go through statics. A
        // second pay before the activity finishes overwrites them.
        HuaweiPayActivity.currentChannel = this
        HuaweiPayActivity.currentPayment = payment
        HuaweiPayActivity.currentListener = listener

        val intent = Intent(context, HuaweiPayActivity::class.java)
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        val request = ConsumeOwnedPurchaseReq()

        // channelExtraData holds the raw Huawei purchase JSON, as recovery stores it. A null value
        // becomes "", which fails to parse and is reported through onFailed. A missing
        // purchaseToken gives "".
        val token = try {
            JSONObject(purchase.channelExtraData ?: "").optString("purchaseToken") ?: ""
        } catch (e: Exception) {
            listener.onFailed(e)
            return
        }

        request.purchaseToken = token

        val iapClient = Iap.getIapClient(AppIdContextWrapper(ASDKManager.app))
        iapClient.consumeOwnedPurchase(request).addOnSuccessListener(object : OnSuccessListener<ConsumeOwnedPurchaseResult> {
            override fun onSuccess(result: ConsumeOwnedPurchaseResult) {
                // Success reports the SDK's own orderId, not Huawei's order id.
                listener.onSucceed(purchase.orderId)
            }
        }).addOnFailureListener(object : OnFailureListener {
            override fun onFailure(e: Exception) {
                // Huawei API errors are rewrapped with their status code and error string; other
                // exceptions pass through unchanged.
                if (e is IapApiException) {
                    listener.onFailed(HuaweiChannelPayException(e.statusCode, e.status.errorString, e))
                } else {
                    listener.onFailed(e)
                }
            }
        })
    }

    override fun checkPurchasesNeedRecover() {
        val request = OwnedPurchasesReq()
        // Only consumables are queried, matching the price type that launchPurchase uses.
        request.priceType = IapClient.PriceType.IN_APP_CONSUMABLE

        val iapClient = Iap.getIapClient(AppIdContextWrapper(ASDKManager.app))
        iapClient.obtainOwnedPurchases(request).addOnSuccessListener(object : OnSuccessListener<OwnedPurchasesResult> {
            override fun onSuccess(result: OwnedPurchasesResult) {
                val list = ArrayList<Purchase>(result.inAppPurchaseDataList.size)
                // inAppSignature is read at the same index i, so it relies on the signature list
                // lining up with the data list.
                result.inAppPurchaseDataList.forEachIndexed { i, str ->
                    val inAppPurchaseData = InAppPurchaseData(str)
                    val json = try {
                        // developerPayload is the JSON written by launchPurchase, for example
                        // {"orderId":"A1","userId":"u9"}, which gives orderId "A1".
                        JSONObject(inAppPurchaseData.developerPayload)
                    } catch (e: Exception) {
                        EMPTY_JSON
                    }
                    // Price is unknown here and left as "". createTime is the recovery time, not
                    // the purchase time.
                    list.add(
                        Purchase(
                            orderId = json.optString(KEY_ORDER_ID) ?: "",
                            productId = inAppPurchaseData.productId,
                            userId = json.optString(KEY_USER_ID) ?: "",
                            price = "",
                            token = result.inAppSignature[i],
                            channelId = this@HuaweiChannel.id,
                            channelOrderId = inAppPurchaseData.orderID,
                            status = 0,
                            channelExtraData = str,
                            createTime = System.currentTimeMillis()
                        )
                    )
                }
                // The list is handed over even when it is empty.
                ASDKManager.tryRecoverPurchases(this@HuaweiChannel, list)
            }
        }).addOnFailureListener(object : OnFailureListener {
            // A failed query is only logged, and nothing here retries it.
            override fun onFailure(e: Exception) {
                e.printStackTrace()
                LOG.error("getPurchases failed", e)
            }
        })
    }

    /**
     * These lifecycle and outside-callback hooks do nothing for this channel.
     */
    override fun onActivityResume(activity: Activity) {
    }

    override fun onActivityPause(activity: Activity) {
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {

    }
}
