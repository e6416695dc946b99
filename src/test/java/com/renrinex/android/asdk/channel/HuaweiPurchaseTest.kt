package com.renrinex.android.asdk.channel

import android.app.Activity
import com.huawei.hms.iap.FakeHms
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.channel.StoreActivities.answer
import com.renrinex.android.asdk.channel.StoreActivities.await
import com.renrinex.android.asdk.channel.StoreActivities.idle
import com.renrinex.android.asdk.channel.StoreActivities.launchStarted
import com.renrinex.android.asdk.channel.huawei.HuaweiChannel
import com.renrinex.android.asdk.channel.huawei.HuaweiChannelPayException
import com.renrinex.android.asdk.core.ASDKManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Paying and confirming through HuaweiChannel and HuaweiPayActivity against the HMS stand-in. */
@RunWith(RobolectricTestRunner::class)
class HuaweiPurchaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val channel = HuaweiChannel()
    private val payment = Payment(9L, "order-1", "gems", "hw_gems", "user-1", "99.00", null, null)
    private var result: Result<Purchase>? = null

    private fun init(appId: String) {
        FakeHms.reset()
        ASDKManager.app = app
        channel.init(9L, app, InitConfig(false, mapOf("app_id" to appId)))
    }

    @Before
    fun setUp() = init("hw-app")

    /** Starts pay and returns the pay page, which has asked HMS for its first screen. */
    private fun startPay(): Activity {
        channel.pay(app, payment, object : PaymentCallback {
            override fun onSuccess(purchase: Purchase) { result = Result.success(purchase) }
            override fun onFailed(throwable: Throwable) { result = Result.failure(throwable) }
        })
        return launchStarted()!!.get()
    }

    private fun pay(): Result<Purchase> {
        val page = startPay()
        answer(page)
        assertTrue(page.isFinishing)
        return await { result }
    }

    @Test
    fun paidPurchaseIsConsumedOnConfirm() {
        FakeHms.payNext()
        val purchase = pay().getOrThrow()
        val data = JSONObject(purchase.channelExtraData!!)
        assertEquals(data.getString("orderId"), purchase.channelOrderId)
        assertEquals("order-1", JSONObject(data.getString("developerPayload")).getString("orderId"))

        var confirmed: Result<String>? = null
        val listener = object : PurchaseConfirmListener {
            override fun onSucceed(orderId: String) { confirmed = Result.success(orderId) }
            override fun onFailed(error: Throwable) { confirmed = Result.failure(error) }
        }
        channel.confirmPurchase(purchase, listener)
        assertEquals("order-1", await { confirmed }.getOrThrow())
        confirmed = null
        channel.confirmPurchase(purchase, listener)
        assertTrue(await { confirmed }.exceptionOrNull() is HuaweiChannelPayException)
    }

    @Test
    fun unpaidPurchaseIsCancelled() {
        assertTrue(pay().exceptionOrNull() is PaymentCanceledException)
    }

    @Test
    fun leavingSignInEndsThePayPage() {
        FakeHms.setSignedIn(false)
        val page = startPay()
        val signIn = shadowOf(page).nextStartedActivityForResult
        shadowOf(page).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null)
        assertTrue(page.isFinishing)
        assertTrue(await { result }.exceptionOrNull() is PaymentCanceledException)
    }

    @Test
    fun missingAppIdFailsThePayment() {
        init("")
        idle()
        val page = startPay()
        assertTrue(page.isFinishing)
        assertTrue(await { result }.exceptionOrNull() is PaymentChannelInternalError)
    }
}
