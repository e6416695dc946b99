/*
 * Runs a payment by opening its pay URL in the system browser, a full-screen webview activity or a
 * half-screen webview activity, and then learns the result by polling the order status. pay stores
 * the payment and listener and must come first, because the callback URI handler, the resume hook
 * and the order check all return early or report OrderNotFoundException while no payment is held.
 * A result reaches the order check through the app's callback URI or through a dialog offered when
 * an activity resumes. The success branch of the order check and notifyPayFailed both clear the
 * shared state, so the channel is ready for the next pay.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.OrderNotFoundException
import com.renrinex.android.asdk.base.PayFailedException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannel
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.AppStrings
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.manager.LanguageTags
import com.renrinex.android.asdk.core.manager.LocaleUtils
import com.renrinex.android.asdk.core.net.entity.OrderStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.WebEventBridge

class WebChannel : PaymentChannel, ASDKPublic {
    /**
     * Set by init and returned by id.
     */
    private var channelId: Long = 0L
    /**
     * Holds the payment in progress; null means nothing is pending, so the resume and callback
     * hooks do nothing.
     */
    private var payment: Payment? = null
    // browser or webview，other：system browser，1：webview，2：half webview
    private var browserMode: String = "0"
    private var purchaseListener: PaymentCallback? = null
    /**
     * Set once a callback URI has been acted on, so a second delivery is ignored and the resume
     * dialog is not offered on top of the order check.
     */
    private var callbackHandled = false
    private var resumeDialogShown = false

    // 订单查询重试等待时间
    companion object {
        const val COMMON_STATUS_SUCCEED = "succeed"
        /**
         * Only this status value on the common callback host counts as a cancellation; any other
         * value, or none, leads to an order query.
         */
        const val COMMON_STATUS_CANCELED = "canceled"

        /**
         * Package name used in place of the app's own for the callback scheme, when set.
         */
        @JvmField
        var DEBUG_PACKAGE_NAME_NAME: String? = null

        /**
         * Milliseconds to wait before each order query. checkOrderStatus makes five attempts, so
         * it reads only the first five entries (1000, 1000, 1000, 1000 and 2000 ms, six seconds in
         * all); coerceAtMost keeps any higher attempt number on the last entry.
         */
        val RETRY_DELAYS = arrayOf(
            1000,
            1000,
            1000,
            1000,
            2000,
            2500,
            3000,
            5000,
            10000,
        )
    }

    /**
     * 询问是否放弃当前订单的支付，否则返回订单查询对话框
     */
    private fun showCheckPaymentDialog(activity: Activity) {
        // A finishing activity gets no dialog, and the payment stays pending.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(AppStrings.giveUpTitle)
            .setMessage(AppStrings.giveUpMessage)
            .setPositiveButton(AppStrings.OK_BUTTON) { _, _ ->
                notifyPayFailed(PaymentCanceledException(payment?.orderId ?: "", null))
            }
            .setNegativeButton(AppStrings.CANCEL_BUTTON) { _, _ ->
                showRetryDialog(activity)
            }
            .show().apply {
                // The user must choose a button: OK ends the payment as canceled, and Cancel goes
                // back to the retry dialog.
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
    }

    /**
     * This channel has no separate confirmation step, so the purchase is confirmed at once with
     * its order id.
     */
    override fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener) {
        listener.onSucceed(purchase.orderId)
    }


    override val id: Long
        get() = channelId

    override fun init(channelId: Long, context: Context, params: InitConfig) {
        this.channelId = channelId
        val useInnerBrowser = params.customParams["useInnerBrowser"]

        // String interpolation turns a missing value into "null" and a Boolean true into "true";
        // pay treats every value except "1" and "2" as the system browser.
        browserMode = "$useInnerBrowser"
    }

    override fun onActivityPause(activity: Activity) {}

    override fun onActivityResume(activity: Activity) {
        LogUtil.logger.info ("---start---pay-----onActivityResume-" + ASDKManager.isStartingPay())
        // Offers the retry dialog at most once per payment under way, and never while launching or
        // after a callback; pay and the reset paths clear these flags.
        if (payment == null || ASDKManager.isStartingPay() || resumeDialogShown || callbackHandled) return
        // Set before the dialog is shown, so resumes that happen while it is up do not stack
        // further dialogs.
        resumeDialogShown = true
        showRetryDialog(activity)
    }

    override fun onOutsidePayCallback(context: Context, data: Uri) {
        val payment = this.payment ?: return
        // Only a URI with the scheme "<package>.asdkcallback" is accepted, where the package is
        // this app's own package name.
        if (data.scheme != context.packageName + ".asdkcallback") return
        if (callbackHandled) return

        val host = data.host
        // For payermax, status CLOSED means the user canceled. Every other status is checked
        // against the server by querying the order rather than being taken as success.
        if (host == "payermax") {
            if (data.getQueryParameter("status") == "CLOSED") {
                callbackHandled = true
                notifyPayFailed(PaymentCanceledException(payment.orderId ?: "", null))
            } else {
                callbackHandled = true
                checkOrderStatus(context)
            }
        } else if (host == "common") {
            if (data.getQueryParameter("status") == COMMON_STATUS_CANCELED) {
                callbackHandled = true
                notifyPayFailed(PaymentCanceledException(payment.orderId ?: "", null))
            } else {
                callbackHandled = true
                checkOrderStatus(context)
            }
        } else {
            // A callback with an unknown host is also settled by querying the order.
            callbackHandled = true
            checkOrderStatus(context)
        }
    }

    /**
     * 打开支付链接发起支付
     */
    override fun pay(context: Context, payment: Payment, listener: PaymentCallback) {
        LogUtil.logger.info ("---start---pay----" + ASDKManager.isStartingPay() + ", " + "pay-url:" + payment.payUrl)
        // A missing URL fails the listener before any state is replaced, so a payment already in
        // progress keeps its state.
        payment.payUrl ?: return listener.onFailed(Exception("pay url is empty"))
        // Resets the flags for each new payment, so the callback and resume hooks act again.
        this.payment = payment
        this.callbackHandled = false
        this.resumeDialogShown = false
        purchaseListener = listener
        val url = payment.payUrl!!
        // A pay URL that is a JSON object literal is treated as Adyen and forces the half-screen
        // webview for this payment, whatever init configured.
        val isAdyen = url.startsWith("{\"") && url.endsWith("\"}")
        var mode = browserMode
        if (isAdyen) {
            // 1:webview, 2:half screen webview
            mode = "2"
            // Copies the order details, language and country into the shared
            // WebEventBridge.payInfo map.
            WebEventBridge.payInfo.apply {
                put("pay_url", payment.payUrl)
                put("channelId", payment.channelId)
                put("orderId", payment.orderId)
                put("productId", payment.productId)
                put("channelProductId", payment.channelProductId)
                put("userId", payment.userId)
                put("language", LanguageTags.getLanguageCode(LocaleUtils.getDisplayLocale()))
                put("country", LocaleUtils.getDisplayLocale().country)
                put("customData", payment.customData)
            }

            payment.setAdyenPayUrl()
            // Price and unit come from the cached product list and fall back to 0 and "". If the
            // product id is not in that list, the listener gets a failure and no page is opened.
            val products = ASDKManager.getProducts()
            if (products != null && products.containsKey(payment.productId)) {
                WebEventBridge.payInfo.apply {
                    put("price", products[payment.productId]?.price ?: 0)
                    put("unit", products[payment.productId]?.unit ?: "")
                }
                LogUtil.logger.info ("---start---pay----adyen, " + "pay-url:" + WebEventBridge.payInfo)
            } else {
                return listener.onFailed(Exception("product id error:${payment.productId}"))
            }

        }
        // A non-Activity context has no task to start an activity in, so an Application context
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (mode == "1") {
            val intent = Intent(context, PayWebViewActivity::class.java)
            intent.data = Uri.parse(payment.payUrl)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else if (mode == "2") {
            val intent = Intent(context, PayWebViewHalfScreenActivity::class.java)
            intent.data = Uri.parse(payment.payUrl)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } else {
            val screenIntent = Intent(Intent.ACTION_VIEW, Uri.parse(payment.payUrl))
            // The system browser always gets NEW_TASK, so it opens in a task of its own whatever
            // the context is.
            screenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(screenIntent)
        }
    }

    private fun showRetryDialog(activity: Activity) {
        // OK starts an order check and Cancel asks whether to give up. Because the dialog cannot
        // be dismissed, one of the two paths always follows.
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(AppStrings.payFinishedTitle)
            .setMessage(AppStrings.payFinishedMessage)
            .setPositiveButton(AppStrings.OK_BUTTON) { _, _ ->
                checkOrderStatus(activity)
            }
            .setNegativeButton(AppStrings.CANCEL_BUTTON) { _, _ ->
                showCheckPaymentDialog(activity)
            }
            .setCancelable(false)
            .show().apply {
                setCanceledOnTouchOutside(false)
            }
    }


    /**
     * 查询订单状态
     */
    private fun checkOrderStatus(context: Context) {
        val payment = this.payment
        // Without a payment, the failure goes through notifyPayFailed, which reaches a listener
        // only if one is still set.
        payment ?: return notifyPayFailed(OrderNotFoundException("null"))
        // The coroutine runs on the main thread so it can show dialogs between delays; only the
        // order query itself moves to the IO dispatcher.
        CoroutineScope(Dispatchers.Main).launch {
            // An activity that is already finishing cannot show progress, so the payment fails
            // without any query.
            if (context is Activity && context.isFinishing) {
                // 回调支付失败
                notifyPayFailed(PayFailedException(payment.orderId))
                return@launch
            }

            // The progress dialog is indeterminate and cannot be canceled, so it blocks input
            // until the loop ends.
            val progressDialog = ProgressDialog.show(
                context,
                null,
                context.getString(AppStrings.checkingOrder),
                true,
                false
            )
            // 共重试5次
            for (i in 1..5) {
                // Attempt i waits RETRY_DELAYS[i - 1] before querying; for example, attempt 5
                // waits 2000 ms.
                delay(RETRY_DELAYS[(i - 1).coerceAtMost(RETRY_DELAYS.lastIndex)].toLong())

                // A failed query is ignored and the next attempt runs. If every attempt fails, the
                // code falls through to the query-failed dialog.
                try {
                    val order = withContext(Dispatchers.IO) {
                        ASDKManager.queryOrderInfo(payment.orderId)
                    }

                    // Any status other than PaySuccess or PayFailed leaves the order pending, so
                    // polling continues.
                    when (order.status) {
                        // check success
                        OrderStatus.PaySuccess -> {
                            // The purchase is built from the stored payment, with an empty token
                            // and channel order id, status 1, and the device's current time.
                            purchaseListener?.onSuccess(
                                Purchase(
                                    orderId = this@WebChannel.payment?.orderId ?: "",
                                    productId = this@WebChannel.payment?.productId ?: "",
                                    userId = this@WebChannel.payment?.userId ?: "",
                                    price = this@WebChannel.payment?.price ?: "",
                                    token = "",
                                    channelId = this@WebChannel.payment?.channelId ?: 0L,
                                    channelOrderId = "",
                                    status = 1,
                                    channelExtraData = null,
                                    createTime = System.currentTimeMillis()
                                )
                            )
                            // Clears the per-payment state, so later resumes and callbacks do
                            // nothing until the next pay.
                            purchaseListener = null
                            this@WebChannel.payment = null
                            resumeDialogShown = false
                            callbackHandled = false
                            progressDialog.dismiss()
                            return@launch
                        }
                        // check fail
                        OrderStatus.PayFailed -> {
                            notifyPayFailed(PayFailedException(payment.orderId))
                            // If the activity is finishing, the progress dialog is not dismissed
                            // here.
                            if (context is Activity && context.isFinishing) {
                                return@launch
                            }
                            progressDialog.dismiss()
                            return@launch
                        }

                        else -> {}
                    }
                } catch (e: Exception) {
                    // continue checking
                }
            }

            // A finishing activity cannot host the failed dialog (its window takes the progress
            // dialog with it), so the payment fails, as at the start.
            if (context is Activity && context.isFinishing) {
                notifyPayFailed(PayFailedException(payment.orderId))
                return@launch
            }
            // After the progress dialog closes, the failed dialog offers Retry, which starts a new
            // five-attempt check, and Give up, which reports a cancellation.
            progressDialog.dismiss()

            // show failed dialog.
            AlertDialog.Builder(context)
                .setTitle(AppStrings.queryFailedTitle)
                .setMessage(AppStrings.queryFailedMessage)
                .setPositiveButton(AppStrings.retry) { _, _ ->
                    checkOrderStatus(context)
                }
                .setNegativeButton(AppStrings.giveUp) { _, _ ->
                    notifyPayFailed(PaymentCanceledException(payment.orderId, null))
                }
                .setCancelable(false)
                .show().apply {
                    setCanceledOnTouchOutside(false)
                }
        }
    }

    /**
     * Reports the error first, then clears the payment, the listener and both flags, so each
     * payment reaches its listener at most once through this path.
     */
    private fun notifyPayFailed(e: Throwable) {
        purchaseListener?.onFailed(e)
        payment = null
        purchaseListener = null
        resumeDialogShown = false
        callbackHandled = false
    }

    /**
     * Purchases made through the web channel need no recovery, so this does nothing.
     */
    override fun checkPurchasesNeedRecover() {}


}
