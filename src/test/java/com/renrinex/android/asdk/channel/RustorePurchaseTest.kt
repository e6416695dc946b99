package com.renrinex.android.asdk.channel

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.channel.StoreActivities.answer
import com.renrinex.android.asdk.channel.StoreActivities.await
import com.renrinex.android.asdk.channel.StoreActivities.confirmed
import com.renrinex.android.asdk.channel.StoreActivities.launch
import com.renrinex.android.asdk.channel.StoreActivities.purchase
import com.renrinex.android.asdk.channel.StoreActivities.started
import com.renrinex.android.asdk.channel.rustore.RustoreChannel
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.AppStrings
import com.renrinex.android.asdk.core.R
import com.renrinex.android.asdk.testing.AsdkTestEnv
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import ru.rustore.sdk.billingclient.FakeRuStore
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.billingclient.presentation.RuStoreBillingClientActivity
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import java.time.Duration

/** purchaseProduct with the backend offering RustoreChannel, over the RuStore billing client and store stand-ins. */
@RunWith(RobolectricTestRunner::class)
class RustorePurchaseTest {
    private val env = AsdkTestEnv()
    /**
     * Kept as a controller, not an activity, so the timeout test can pause and stop the game
     * screen.
     */
    private lateinit var game: ActivityController<Activity>

    @Before
    fun initWithRustoreChannel() {
        FakeRuStore.reset()
        FakeRuStore.addProduct("rs_gems")
        // Installed before init; the missing-store steps below remove it again.
        StoreActivities.installRuStore()
        env.backend.channels.add(AsdkBackend.Channel(7L, "RuStore", RustoreChannel::class.java.name, mapOf("app_id" to "rs-app")))
        env.backend.addProduct("rs_gems", "100 gems", "99.00")
        env.init()
        assertTrue(ASDKManager.initError.toString(), ASDKManager.isInitSuccess)
        game = Robolectric.buildActivity(Activity::class.java).setup()
    }

    @After
    fun close() {
        StoreActivities.settle()
        env.close()
    }

    /** Runs the billing page the client opened: it shows the payment sheet, whose answer settles the payment. */
    private fun payOnBillingPage() = answer(launch(started(RuStoreBillingClientActivity::class.java)).get())

    /**
     * Returns the listener's error, or null when the purchase succeeded; productId defaults to the
     * one both the backend and the store sell.
     */
    private fun failure(orderId: String, productId: String = "rs_gems"): Throwable? =
        await(purchase(game.get(), orderId, productId)).exceptionOrNull()

    @Test
    fun paidPurchaseIsStoredVerifiedConfirmedAtTheStoreAndSucceeds() {
        FakeRuStore.payNext()
        val result = purchase(game.get(), "rs-paid", "rs_gems")
        payOnBillingPage()
        assertEquals("rs-paid", await(result).getOrThrow())
        val stored = confirmed("rs-paid")
        val bought = FakeRuStore.list().single()
        // The stored token is the store's subscription token of the one purchase it holds, and the
        // store shows that purchase confirmed.
        assertEquals(bought.subscriptionToken, stored.token)
        assertEquals(PurchaseState.CONFIRMED, bought.purchaseState)
    }

    @Test
    fun unpaidUnsoldAndStoreMissingFail() {
        val result = purchase(game.get(), "rs-cancel", "rs_gems")
        // No payNext was called, so the payment sheet leaves it unpaid.
        payOnBillingPage()
        assertTrue(await(result).exceptionOrNull() is PaymentCanceledException)

        // The backend sells it, the store console does not (RuStore error 40005).
        env.backend.addProduct("rs_silver", "100 silver", "99.00")
        assertTrue(failure("rs-unsold", "rs_silver") is ProductNotFoundException)

        // Removing the package makes the next purchase find no store app.
        shadowOf(env.app.packageManager).removePackage(STORE)
        val error = failure("rs-nostore")
        assertTrue(error is PaymentChannelInternalError && error.cause is RuStoreNotInstalledException)
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // Besides failing, the channel shows an alert carrying the not-installed message.
        assertEquals(env.app.getString(R.string.rustore_not_install_message), shadowOf(dialog).message.toString())
    }

    @Test
    fun storeDialogAfterLaunchTimeoutCancelsOrOpensTheStoreForARetry() {
        // With the store not responding, the billing page gets no answer and shows a dialog once
        // the looper clock has moved on.
        FakeRuStore.storeResponding = false
        // "Cancel" closes the billing page, which ends the payment cancelled.
        val cancelled = purchase(game.get(), "rs-no", "rs_gems")
        var billing = launch(started(RuStoreBillingClientActivity::class.java))
        // idleFor moves the main looper's clock 10 seconds, which runs the page's delayed timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        var dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(env.app.getString(AppStrings.title), shadowOf(dialog).title.toString())
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(billing.get().isFinishing)
        // The finished billing page is taken through pause, stop and destroy so that its end
        // reaches the channel.
        billing.pause().stop().destroy()
        assertTrue(await(cancelled).exceptionOrNull() is PaymentCanceledException)

        val result = purchase(game.get(), "rs-late", "rs_gems")
        billing = launch(started(RuStoreBillingClientActivity::class.java))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button starts an activity in the store package; started drops everything
        // before that one.
        started { it.component?.packageName == STORE }
        assertTrue(billing.get().isFinishing)
        billing.pause().stop().destroy()
        // The store app comes to the front and stops the game's screen: the channel pays the order again.
        FakeRuStore.storeResponding = true
        FakeRuStore.payNext()
        // Pausing and stopping the game is what sets off the new payment; payOnBillingPage then
        // runs the billing page it opens, answered paid.
        game.pause().stop()
        payOnBillingPage()
        assertEquals("rs-late", await(result).getOrThrow())
        // Confirmed by the purchase id the payment gave, not the cancelled first try of the same order.
        confirmed("rs-late")
        // Two store purchases exist for rs-late, in this order: the first try, cancelled, and the
        // paid one.
        assertEquals(listOf(PurchaseState.CANCELLED, PurchaseState.CONFIRMED),
            FakeRuStore.list().filter { it.orderId == "rs-late" }.map { it.purchaseState })
    }

    @Test
    fun newerPaymentDropsTheOlderAnswerAndItsPaidPurchaseIsRecovered() {
        val first = purchase(game.get(), "rs-first", "rs_gems")
        val firstPage = started(RuStoreBillingClientActivity::class.java)
        val second = purchase(game.get(), "rs-second", "rs_gems")
        // Both billing pages are collected before either runs, so the second purchase starts while
        // the first is still open.
        val secondPage = started(RuStoreBillingClientActivity::class.java)
        FakeRuStore.payNext()
        // payNext applies to the first page answered, so the first payment is paid and the second
        // unpaid.
        answer(launch(firstPage).get())
        answer(launch(secondPage).get())
        assertTrue(await(second).exceptionOrNull() is PaymentCanceledException)
        // Only the newest payment reaches its listener; the end of a purchase recovers the paid one.
        await { FakeRuStore.list().single { it.orderId == "rs-first" }.takeIf { it.purchaseState == PurchaseState.CONFIRMED } }
        // The first purchase's listener is never called, even though its payment was paid and
        // later confirmed.
        assertNull(first())
    }

    @Test
    fun startRecoversOnlyWithTheStoreApp() {
        purchase(game.get(), "rs-open", "rs_gems")
        // The billing page is started but never run, leaving an invoice open at the store.
        started(RuStoreBillingClientActivity::class.java)
        // The game restarts with the billing page still open and the store app gone.
        shadowOf(env.app.packageManager).removePackage(STORE)
        AsdkTestEnv.resetSdk()
        env.init()
        // Without the store app, the start leaves the invoice as it was.
        assertEquals(PurchaseState.INVOICE_CREATED, FakeRuStore.list().single().purchaseState)
        // With the store app back, the next start deletes the unpaid invoice.
        StoreActivities.installRuStore()
        AsdkTestEnv.resetSdk()
        env.init()
        // The list is empty once the unpaid invoice is deleted.
        assertEquals(emptyList<Any>(), FakeRuStore.list())
    }

    private companion object {
        /**
         * The same package name installRuStore registers, so removePackage takes away exactly that
         * app.
         */
        const val STORE = StoreActivities.RUSTORE_PACKAGE
    }
}
