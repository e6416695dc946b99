/*
 * Drives ASDKManager.purchaseProduct through MiGlobalPayChannel under Robolectric and checks the
 * Result each purchase hands to the listener. The @Before step installs MiStoreApp, prices
 * gold_100 in MiBillingStandIn, registers channel 31 with the backend, inits the SDK and waits
 * until ProxyBillingClient is connected. Each test calls start, usually waits for
 * ProxyBillingActivity to be launched, lets MiStoreApp complete the payment, and then calls
 * finished, which blocks until the listener has written result. The state shared between these
 * steps lives in env, game and result, while MiBillingStandIn keeps the store's prices, paid flag
 * and outstanding purchase tokens.
 */
package com.renrinex.android.asdk.channel.mi

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import com.iap.common.model.ProxyBillingClient
import com.iap.common.ui.ProxyBillingActivity
import com.iap.testing.MiStoreApp
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.database.model.PurchaseConfirmStatus
import com.renrinex.android.asdk.testing.AsdkTestEnv
import com.xiaomi.mipicks.MiBillingStandIn
import com.xiaomi.mipicks.MiPaymentActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** purchaseProduct with the backend offering the Mi channel and the store app installed, up to the listener's result. */
@RunWith(RobolectricTestRunner::class)
class MiPurchaseTest {
    /**
     * Supplies the application, the backend, SDK init and waitFor polling, and is closed after
     * each test.
     */
    private val env = AsdkTestEnv()
    private lateinit var game: Activity
    /**
     * The listener's outcome for the current purchase, which stays null until it arrives; start
     * clears it so a later purchase in the same test is not judged by the earlier one's result.
     */
    private var result: Result<String>? = null

    @Before
    fun initWithMiChannel() {
        // This is done before env.init, so the store app is already present when the SDK sets up
        // channel 31.
        MiStoreApp.install(env.app)
        // Only gold_100 gets a store price here, so silver_100 in storeClosingWithoutResultCancels
        // is sold by the backend but not by the store.
        MiBillingStandIn.setPrice("gold_100", 990_000L, "USD")
        // Channel 31 is resolved by class name to MiGlobalPayChannel and tied to the store app's
        // package.
        env.backend.channels.add(AsdkBackend.Channel(31L, "Mi", MiGlobalPayChannel::class.java.name, packageName = MiBillingStandIn.PACKAGE))
        env.backend.addProduct("gold_100", "100 gold", "0.99", "USD", "$")
        env.init()
        assertTrue(ASDKManager.initError.toString(), ASDKManager.isInitSuccess)
        // waitFor keeps running its block until it returns non-null, so takeIf turns false into
        // null and the wait continues until the client reports a connection.
        env.waitFor { ProxyBillingClient.Holder.INSTANCE.isConnected.takeIf { it } }
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun close() = env.close()

    /**
     * The callback writes into result, which is cleared before the purchase starts.
     */
    private fun start(orderId: String, productId: String = "gold_100") {
        result = null
        ASDKManager.purchaseProduct(game, orderId, productId, env.purchaseListener { result = it })
    }

    private fun finished() = env.waitFor { result }

    /** Waits for the billing client to start ProxyBillingActivity, dropping what was started before it (the loading screen). */
    private fun awaitStoreLaunch(): Intent = env.waitFor {
        val started = shadowOf(env.app)
        // peekNextStartedActivity leaves the intent queued, and any intent that is not for
        // ProxyBillingActivity is popped and dropped. The loop stops on the proxy intent or on an
        // empty queue; an empty queue makes the block return null, so waitFor tries again.
        while (started.peekNextStartedActivity()?.let { it.component?.className != ProxyBillingActivity::class.java.name } == true) {
            started.nextStartedActivity
        }
        started.peekNextStartedActivity()
    }

    @Test
    fun paidPurchaseIsStoredVerifiedConfirmedByConsumeAndSucceeds() {
        MiBillingStandIn.setPaid(true)
        start("mi-paid")
        awaitStoreLaunch()
        MiStoreApp.completePayment(game)
        assertEquals("mi-paid", finished().getOrThrow())
        val dao = PurchaseRepository.database!!.purchaseDao()
        // The Room DAO is read on Dispatchers.IO inside runBlocking, and the row is polled until
        // its confirmStatus becomes Confirmed.
        env.waitFor { runBlocking(Dispatchers.IO) { dao.getPurchase("mi-paid") }?.takeIf { it.confirmStatus == PurchaseConfirmStatus.Confirmed } }
        // An empty token list shows that the store purchase was consumed, which is how this
        // channel confirms it.
        assertEquals(emptyList<String>(), MiBillingStandIn.purchaseTokens())
    }

    @Test
    fun cancelledAndRefusedLaunchesFail() {
        // setPaid(true) is not called in this test, and completing the payment ends in
        // PaymentCanceledException.
        start("mi-cancel")
        awaitStoreLaunch()
        MiStoreApp.completePayment(game)
        assertTrue(finished().exceptionOrNull() is PaymentCanceledException)

        // The store app's service goes away: the client refuses the launch.
        ProxyBillingClient.Holder.INSTANCE.serviceConnection.onServiceDisconnected(ComponentName(MiBillingStandIn.PACKAGE, "service"))
        // There is no awaitStoreLaunch here: with the service disconnected the launch is refused,
        // and the listener fails without the store being opened.
        start("mi-refused")
        assertTrue(finished().exceptionOrNull() is PaymentChannelInternalError)
    }

    @Test
    fun storeClosingWithoutResultCancels() {
        // The backend sells it, the store does not: its payment screen closes with no result.
        env.backend.addProduct("silver_100", "100 silver", "0.99", "USD", "$")
        start("mi-unsold", "silver_100")
        awaitStoreLaunch()
        MiStoreApp.completePayment(game)
        assertTrue(finished().exceptionOrNull() is PaymentCanceledException)
    }

    @Test
    fun storeAnswerLostFailsAndThePaidStorePurchaseIsRecovered() {
        MiBillingStandIn.setPaid(true)
        start("mi-lost")
        // The launch intent is replayed into a ProxyBillingActivity built here, so the test
        // controls when that screen dies.
        val proxy = Robolectric.buildActivity(ProxyBillingActivity::class.java, awaitStoreLaunch()).setup()
        // The store takes the payment, but the game's screen is gone before its answer comes back.
        Robolectric.buildActivity(MiPaymentActivity::class.java, Intent(shadowOf(proxy.get()).nextStartedActivityForResult.intent)).setup()
        // Before the proxy is destroyed, the store already holds one paid purchase that has not
        // been consumed.
        assertEquals(1, MiBillingStandIn.purchaseTokens().size)
        // Destroying the proxy before any answer is delivered makes the listener get
        // PaymentChannelInternalError.
        proxy.destroy()
        assertTrue(finished().exceptionOrNull() is PaymentChannelInternalError)
        // The failed purchase makes the channel look for unfinished store purchases; this one is confirmed.
        env.waitFor { MiBillingStandIn.purchaseTokens().takeIf { it.isEmpty() } }
    }
}
