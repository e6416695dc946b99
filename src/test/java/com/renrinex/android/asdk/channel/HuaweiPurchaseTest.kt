package com.renrinex.android.asdk.channel

import android.app.Activity
import android.content.Intent
import com.huawei.hms.iap.FakeHms
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.PurchaseResolutionActivity
import com.huawei.hms.iap.entity.OrderStatusCode
import com.huawei.hms.iap.entity.OwnedPurchasesReq
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.channel.StoreActivities.answer
import com.renrinex.android.asdk.channel.StoreActivities.await
import com.renrinex.android.asdk.channel.StoreActivities.confirmed
import com.renrinex.android.asdk.channel.StoreActivities.launch
import com.renrinex.android.asdk.channel.StoreActivities.purchase
import com.renrinex.android.asdk.channel.StoreActivities.started
import com.renrinex.android.asdk.channel.huawei.AppIdContextWrapper
import com.renrinex.android.asdk.channel.huawei.HuaweiChannel
import com.renrinex.android.asdk.channel.huawei.HuaweiChannelPayException
import com.renrinex.android.asdk.channel.huawei.HuaweiPayActivity
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.testing.AsdkTestEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** purchaseProduct with the backend offering HuaweiChannel, over HuaweiPayActivity and the HMS IAP stand-in. */
@RunWith(RobolectricTestRunner::class)
class HuaweiPurchaseTest {
    private val env = AsdkTestEnv()
    private lateinit var game: Activity
    /**
     * Holds the result reader of the latest purchase; it gives null until payPage replaces it, so
     * awaiting it earlier only times out.
     */
    private var result: () -> Result<String>? = { null }

    @Before
    fun initWithHuaweiChannel() {
        FakeHms.reset()
        // Channel id 9 is the one the confirm-again step fetches from the channel holder; the
        // app_id entry is what the no-app-id test leaves out.
        env.backend.channels.add(AsdkBackend.Channel(9L, "Huawei", HuaweiChannel::class.java.name, mapOf("app_id" to "hw-app")))
        env.backend.addProduct("hw_gems", "100 gems", "99.00")
        env.init()
        // Init must have succeeded, or every purchase below would fail for an unrelated reason;
        // the message shows the stored init error.
        assertTrue(ASDKManager.initError.toString(), ASDKManager.isInitSuccess)
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun close() {
        StoreActivities.settle()
        env.close()
    }

    /** Starts the purchase and returns the pay page, which has asked HMS for its first screen. */
    private fun payPage(orderId: String): Activity {
        result = purchase(game, orderId, "hw_gems")
        // started drops any earlier started activities until the pay page appears, and launch
        // takes it through setup, which is when it asks HMS for its first screen.
        return launch(started(HuaweiPayActivity::class.java)).get()
    }

    /** The consumables HMS holds as owned by the app. */
    private fun owned(): List<String> = Iap.getIapClient(AppIdContextWrapper(env.app))
        .obtainOwnedPurchases(OwnedPurchasesReq().apply { priceType = IapClient.PriceType.IN_APP_CONSUMABLE })
        .result.inAppPurchaseDataList

    @Test
    fun paidPurchaseIsStoredVerifiedConsumedAndSucceeds() {
        FakeHms.payNext()
        val page = payPage("hw-paid")
        answer(page)
        assertTrue(page.isFinishing)
        assertEquals("hw-paid", await(result).getOrThrow())
        val stored = confirmed("hw-paid")
        // An empty owned list shows the channel consumed the purchase after confirming it.
        assertEquals(emptyList<String>(), owned())
        // Confirming it again finds nothing to consume.
        var again: Throwable? = null
        // The stored entity is turned back into a purchase and confirmed a second time on the same
        // channel; the listener only records the error.
        ASDKManager.channelHolder.getChannel(9L)!!.confirmPurchase(stored.toPurchase(), object : PurchaseConfirmListener {
            override fun onSucceed(purchaseId: String) {}
            override fun onFailed(error: Throwable) { again = error }
        })
        // await idles until the failure arrives; a success would leave again null and time out.
        assertTrue(await { again } is HuaweiChannelPayException)
    }

    @Test
    fun failureSignInAndCancel() {
        // HMS answers the payment with an error.
        var page = payPage("hw-failed")
        // The result goes straight to the page with RESULT_CANCELED and the failed order status,
        // without running any HMS screen.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED,
            Intent().putExtra(PurchaseResolutionActivity.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED))
        val error = await(result).exceptionOrNull()
        assertTrue(error is PaymentChannelInternalError && error.cause is HuaweiChannelPayException)

        // Signed out: leaving the sign-in screen ends the payment.
        FakeHms.setSignedIn(false)
        page = payPage("hw-left")
        // With sign-in off, the page's first request is the sign-in screen; a cancelled result
        // with no data stands for leaving it.
        shadowOf(page).receiveResult(shadowOf(page).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertTrue(page.isFinishing)
        assertTrue(await(result).exceptionOrNull() is PaymentCanceledException)

        // The pay page has HMS sign the user in, then the unpaid payment is cancelled.
        page = payPage("hw-cancel")
        // Sign-in is still off from the step above, so the first answer runs the sign-in screen
        // and the second the payment, which stays unpaid since payNext was not called.
        answer(page)
        answer(page)
        assertTrue(await(result).exceptionOrNull() is PaymentCanceledException)
    }

    @Test
    fun withoutAppIdThePaymentFails() {
        AsdkTestEnv.resetSdk()
        FakeHms.reset()
        env.backend.channels.clear()
        env.backend.channels.add(AsdkBackend.Channel(9L, "Huawei", HuaweiChannel::class.java.name))
        env.init()
        val page = payPage("hw-noapp")
        // The page is already finishing after setup, before any HMS screen runs.
        assertTrue(page.isFinishing)
        assertTrue(await(result).exceptionOrNull() is PaymentChannelInternalError)
    }

    @Test
    fun paidPurchaseLostWithTheGameIsConsumedAtTheNextStart() {
        FakeHms.payNext()
        val page = payPage("hw-lost")
        // HMS takes the payment, but the game is gone before its answer comes back.
        launch(shadowOf(page).nextStartedActivityForResult.intent)
        assertEquals(1, owned().size)
        AsdkTestEnv.resetSdk()
        env.init()
        // takeIf turns the empty list into a non-null value, so await stops once the restart's
        // recovery has consumed the purchase.
        await { owned().takeIf { it.isEmpty() } }
    }
}
