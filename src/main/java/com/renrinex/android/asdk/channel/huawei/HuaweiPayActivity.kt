/*
 * Runs a single Huawei purchase flow on screen, using the payment and callback that
 * HuaweiChannel.pay placed in the companion fields. onCreate shows the pay layout and checks that
 * a payment exists and that the IAP environment is ready. If the Huawei account is not signed in
 * and a resolution exists, sign-in starts with request 12000. launchPurchase then builds a
 * consumable purchase intent with a JSON payload and starts it with request 12001.
 * onActivityResult maps each result to onSuccess or onFailed on the listener, and the ending paths
 * call finish, which clears the payment and the listener.
 */
package com.renrinex.android.asdk.channel.huawei

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ProgressBar
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.entity.InAppPurchaseData
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.util.IapClientHelper
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.LayoutIds
import org.json.JSONObject

class HuaweiPayActivity : Activity() {
    companion object {
        /**
         * Set by HuaweiChannel.pay before launch. finish clears currentPayment and currentListener
         * but leaves this field set.
         */
        var currentChannel: HuaweiChannel? = null
        var currentPayment: Payment? = null
        var currentListener: PaymentCallback? = null
    }

    /**
     * Created when the activity object is constructed, before onCreate runs.
     */
    private val iapClient = Iap.getIapClient(ASDKManager.app)
    private val progressBar by lazy { findViewById<ProgressBar>(IdRes.progress_bar) }

    /**
     * Clearing after super.finish means any late callback finds a null listener, so its ?. calls
     * do nothing, and the next pay starts from fresh values.
     */
    override fun finish() {
        super.finish()
        currentPayment = null
        currentListener = null
    }

    /**
     * Back presses are ignored, so the screen closes only through the result paths.
     */
    override fun onBackPressed() {

    }

    /**
     * Any error is wrapped in PaymentChannelInternalError with the channel id, or -1 when no
     * channel is set.
     */
    private fun reportFailure(e: Throwable) {
        currentListener?.onFailed(PaymentChannelInternalError(
            currentChannel?.id ?: -1,
            e
        ))
        finish()
    }

    /**
     * The cancel is reported with the SDK order id, or "" when no payment is set.
     */
    private fun cancelPayment() {
        currentListener?.onFailed(PaymentCanceledException(currentPayment?.orderId ?: "", null))
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_pay)

        checkEnvironment()
    }

    private fun checkEnvironment() {
        // Guards against a start without a payment set by HuaweiChannel.pay.
        if (currentPayment == null) {
            reportFailure(IllegalStateException("Payment is null"))
            return
        }
        iapClient.isEnvReady()
            .addOnCanceledListener {
                cancelPayment()
            }.addOnFailureListener {
                // Only a not-signed-in status that carries a resolution opens sign-in; its result
                // comes back under 12000. Any other failure is reported.
                if (it is IapApiException && it.status.statusCode == OrderStatusCode.ORDER_HWID_NOT_LOGIN && it.status.hasResolution()) {
                    it.status.startResolutionForResult(this, 12000)
                } else {
                    reportFailure(it)
                    finish()
                }
            }.addOnSuccessListener {
                launchPurchase()
            }
    }

    private fun launchPurchase() {
        // The payment is checked again because this method is also reached from the sign-in
        // result.
        val payment = currentPayment ?: run {
            reportFailure(IllegalStateException("Payment is null"))
            return
        }
        // customData is added only when it is non-empty. Recovery reads orderId and userId back
        // from this payload.
        val data = JSONObject()
        data.put(HuaweiChannel.KEY_ORDER_ID, payment.orderId)
        data.put(HuaweiChannel.KEY_USER_ID, payment.userId)
        if (!payment.customData.isNullOrEmpty()) {
            data.put(HuaweiChannel.KEY_CUSTOM_DATA, payment.customData)
        }
        val request = PurchaseIntentReq()
        request.productId = payment.channelProductId
        request.priceType = IapClient.PriceType.IN_APP_CONSUMABLE
        request.developerPayload = data.toString()

        iapClient.createPurchaseIntent(request)
            .addOnSuccessListener {
                val status = it.status
                // The resolution opens Huawei's checkout, whose result returns under 12001.
                // Without a resolution, returnCode and errMsg are reported as a failure.
                if (status.hasResolution()) {
                    status.startResolutionForResult(this, 12001)
                } else {
                    // 错误处理
                    reportFailure(HuaweiChannelPayException(
                        it.returnCode,
                        it.errMsg, null))
                }
            }
            .addOnFailureListener {
                reportFailure(it)
            }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            12000 -> {
                // A sign-in result with no data is treated as a cancel.
                if (data == null) {
                    cancelPayment()
                    return
                }
                val returnCode = IapClientHelper.parseRespCodeFromIntent(data)
                // After a successful sign-in the purchase starts. Any other code is reported as an
                // internal error.
                if (returnCode == OrderStatusCode.ORDER_STATE_SUCCESS) {
                    launchPurchase()
                } else {
                    // 错误处理
                    reportFailure(PaymentChannelInternalError(currentChannel?.id ?: -1, IllegalStateException("login failed")))
                }
            }

            12001 -> {
                val purchaseResultInfo = iapClient.parsePurchaseResultInfoFromIntent(data)

                when (purchaseResultInfo.returnCode) {
                    OrderStatusCode.ORDER_STATE_SUCCESS -> {
                        val payment = currentPayment
                        if (payment == null) {
                            reportFailure(IllegalStateException("Payment is null"))
                        } else {
                            // The purchase JSON is parsed only to get Huawei's orderID. The raw
                            // string and its signature go to Purchase.create as they arrived.
                            val purchaseData = InAppPurchaseData(purchaseResultInfo.inAppPurchaseData)

                            currentListener?.onSuccess(Purchase.create(
                                payment,
                                purchaseResultInfo.inAppDataSignature,
                                purchaseData.orderID,
                                purchaseResultInfo.inAppPurchaseData,
                            ))
                            finish()
                        }
                    }

                    // A user cancel at checkout becomes PaymentCanceledException, and other codes
                    // become HuaweiChannelPayException.
                    OrderStatusCode.ORDER_STATE_CANCEL -> {
                        cancelPayment()
                    }

                    else -> {
                        // 其他错误
                        reportFailure(HuaweiChannelPayException(
                            purchaseResultInfo.returnCode,
                            purchaseResultInfo.errMsg, null))
                    }
                }
            }
        }
    }
}
