package com.renrinex.android.asdk.channel.jalnotro

import android.content.Intent
import android.os.Looper
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.database.model.PurchaseConfirmStatus
import com.renrinex.android.asdk.testing.AsdkTestEnv
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ru.jalnotro.auth.ipc.JalnoTroAuthService
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.MtsPayException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.exception.VersionNotFoundException
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.sdk.presentation.PayActivity
import ru.jalnotro.store.JalnotroStore
import ru.jalnotro.testing.JalnotroStoreApp

/** purchaseProduct with the JalnoTro channel, over its SDK ru.jalnotro.sdk and the store app and billing stand-ins. */
@RunWith(RobolectricTestRunner::class)
class JalnotroPurchaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = JalnotroStore.get()
    /**
     * Set by initWith; stays null in a test that never inits, so close skips it.
     */
    private var env: AsdkTestEnv? = null
    /**
     * Class names of every activity started while waitFor ran, in order, kept across purchases
     * until a test clears them.
     */
    private val started = mutableListOf<String>()
    private var result: Result<String>? = null

    @After
    fun close() {
        env?.close()
    }

    /** The backend offers the JalnoTro channel and the product, which the store sells too; init as a game does. */
    private fun initWith(storeApp: Boolean = true): String {
        val env = AsdkTestEnv().also { env = it }
        store.reset()
        // Without the store app, only the SDK's state is reset, so the channel has no store app to
        // reach.
        if (storeApp) JalnotroStoreApp.install(app) else JalnotroStoreApp.resetSdk()
        // The returned guid identifies the product at the store; the late-payment step passes it
        // to store.pay.
        val guid = store.addProduct(APP_ID, "gold", "Gold", "99.00")
        env.backend.addProduct("gold", "Gold", "99.00")
        env.backend.channels.add(AsdkBackend.Channel(7L, "JalnoTro", JalnotroChannel::class.java.name, mapOf("app_id" to APP_ID)))
        env.init()
        assertTrue(ASDKManager.initError.toString(), ASDKManager.isInitSuccess)
        return guid
    }

    /** purchaseProduct's result; [payScreen] runs the SDK's pay screen, which the store app answers. */
    private fun purchase(orderId: String, payScreen: (Intent) -> Unit = { JalnotroStoreApp.start(it) }): Result<String> {
        result = null
        // purchaseProduct is given the application, not an activity; env!! fails if initWith did
        // not run first.
        ASDKManager.purchaseProduct(app, orderId, "gold", env!!.purchaseListener { result = it })
        return waitFor(payScreen) { result }
    }

    /**
     * Turns the main looper while IO threads run, until [done] answers; plays the system's part:
     * notes each activity started and runs the SDK's pay screen with [payScreen].
     */
    private fun <T> waitFor(payScreen: (Intent) -> Unit = { JalnotroStoreApp.start(it) }, done: () -> T?): T {
        // 2000 rounds with a sleep of at least 10 ms each give about 20 seconds before the
        // timeout.
        repeat(2000) {
            generateSequence { shadowOf(app).nextStartedActivity }.forEach {
                started += it.component?.className.toString()
                // Only the pay screen is handed on; every other started activity is only recorded.
                if (it.component?.className == PayActivity::class.java.name) payScreen(it)
            }
            // done is checked before idling, so a value that is already there returns at once.
            done()?.let { return it }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test
    fun paidPurchaseSucceedsIsStoredVerifiedAndAcknowledgedAtTheStore() {
        initWith()
        store.payNext()
        assertEquals("o-paid", purchase("o-paid").getOrThrow())
        val sold = store.purchases(store.userId, APP_ID, false).single()
        // The store records the game's order id as the purchase's account id.
        assertEquals("o-paid", sold.accountId)
        val dao = PurchaseRepository.database!!.purchaseDao()
        val stored = waitFor {
            runBlocking(Dispatchers.IO) { dao.getPurchase("o-paid") }?.takeIf { it.confirmStatus == PurchaseConfirmStatus.Confirmed }
        }
        // The stored purchase carries the store's order id and order token.
        assertEquals(listOf(sold.orderId, sold.orderToken), listOf(stored.channelOrderId, stored.token))
        // The purchase is also acknowledged at the store, after it is confirmed locally.
        waitFor { sold.isConfirmed.takeIf { it } }
    }

    @Test
    fun cancelledAndFailedPaymentsFailAndALaterPaidOrderIsRecovered() {
        val guid = initWith()
        // No payNext was called, so the store's pay screen cancels the payment.
        val cancelled = purchase("o-cancel").exceptionOrNull() as PaymentChannelInternalError
        assertEquals(PaymentStatusType.CANCELLED, (cancelled.cause as PurchaseNotExecutedException).status)

        // The store reports the cancelled order paid after all; the channel's recovery, run as each
        // purchase ends, confirms it.
        store.payNext()
        // The order is paid at the store under the cancelled order's id, outside any
        // purchaseProduct call.
        store.pay(SdkOrder(APP_ID, "late-pay", guid, 0, 80001, "o-cancel", null))
        val late = store.purchases(store.userId, APP_ID, false).single()

        // Signed out of the store while its pay screen runs: the payment cannot start.
        val failed = purchase("o-error") {
            store.signOut()
            JalnotroStoreApp.start(it)
            store.signIn()
        }.exceptionOrNull() as PaymentChannelInternalError
        assertTrue(failed.cause is MtsPayException)
        // The recovery run at the end of the o-error purchase confirms the late payment at the
        // store.
        waitFor { late.isConfirmed.takeIf { it } }
    }

    @Test
    fun withoutTheStoreAppThePurchaseFailsWithTheNoAppDialog() {
        initWith(storeApp = false)
        // Init's recovery already asks the store app once.
        waitFor { started.takeIf { ErrorDialogActivity::class.java.name in it } }
        // Cleared so the check below shows the purchase itself started the dialog again.
        started.clear()
        val error = purchase("o-noapp").exceptionOrNull() as PaymentChannelInternalError
        assertTrue(error.cause is AuthorizationNotReceivedException)
        assertTrue(started.toString(), ErrorDialogActivity::class.java.name in started)
    }

    @Test
    fun aStoreAppThatRefusesTheBindFailsThePurchase() {
        // Declared before initWith so the bind to the store app's auth service is refused from the
        // start.
        shadowOf(app).declareActionUnbindable(JalnoTroAuthService.ACTION)
        initWith()
        val error = purchase("o-unbound").exceptionOrNull() as PaymentChannelInternalError
        assertTrue(error.cause is AuthorizationNotReceivedException)
    }

    @Test
    fun wrongVersionCodeKeepsTheChannelFromBeingCreated() {
        // Resets the SDK's state before the app's meta-data is changed.
        JalnotroStoreApp.resetSdk()
        // Edits the app's own package info, setting the SDK version code meta-data to a value that
        // init then rejects.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putInt("ru.jalnotro.sdk.VERSION_CODE", 80000)
        assertThrows(VersionNotFoundException::class.java) {
            // The channel is created and initialised directly, outside ASDKManager, so no env or
            // backend is needed.
            JalnotroChannel().init(7L, app, InitConfig(false, mapOf("app_id" to APP_ID)))
        }
    }

    private companion object {
        /**
         * The app id shared by the store product, the channel config and every store call in this
         * class.
         */
        const val APP_ID = "app-42"
    }
}
