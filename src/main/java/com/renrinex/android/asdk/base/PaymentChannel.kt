package com.renrinex.android.asdk.base

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONException

/**
 * The interface of payment channel
 */
interface PaymentChannel {
    /**
     * Channel ID
     */
    val id: Long

    /**
     * Init the channel instance
     */
    @Throws(ChannelInitializeException::class)
    fun init(gameId: Long, context: Context, initConfig: InitConfig)

    /**
     * Use payment information to initiate payment
     */
    @Throws(JSONException::class)
    fun pay(context: Context, payment: Payment, paymentCallback: PaymentCallback)

    /**
     * Check for purchases that need to be recovered
     */
    fun checkPurchasesNeedRecover()

    /**
     * The Activity onResume callback
     */
    fun onActivityResume(activity: Activity)

    /**
     * The Activity onPause callback
     */
    fun onActivityPause(activity: Activity)

    /**
     * The third-party payment callback
     */
    fun onOutsidePayCallback(context: Context, uri: Uri)

    /**
     * Let the channel confirm the purchase
     */
    fun confirmPurchase(purchase: Purchase, listener: PurchaseConfirmListener)
}
