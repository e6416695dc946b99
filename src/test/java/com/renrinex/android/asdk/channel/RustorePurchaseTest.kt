package com.renrinex.android.asdk.channel

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Looper
import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import com.renrinex.android.asdk.channel.StoreActivities.answer
import com.renrinex.android.asdk.channel.StoreActivities.await
import com.renrinex.android.asdk.channel.StoreActivities.idle
import com.renrinex.android.asdk.channel.StoreActivities.launchStarted
import com.renrinex.android.asdk.channel.rustore.RustoreChannel
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.AppStrings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ru.rustore.sdk.billingclient.FakeRuStore
import ru.rustore.sdk.billingclient.model.purchase.PurchaseState
import ru.rustore.sdk.core.exception.RuStoreNotInstalledException
import java.time.Duration

/** Paying, confirming and recovering through RustoreChannel against the RuStore stand-in. */
@RunWith(RobolectricTestRunner::class)
class RustorePurchaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val channel = RustoreChannel()

    private fun payment(order: String = "order-1", product: String = "ru_gems") =
        Payment(7L, order, "gems", product, "user-1", "99.00", "https://pay.example/$order", null)

    @Before
    fun setUp() {
        FakeRuStore.reset()
        FakeRuStore.addProduct("ru_gems")
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "ru.vk.store"
            applicationInfo = ApplicationInfo().apply { packageName = "ru.vk.store" }
        })
        ASDKManager.app = app
        channel.init(7L, app, InitConfig(false, mapOf("app_id" to "rs-app")))
        idle()
    }

    /** Starts pay and lets the billing page run; returns the outcome holder. */
    private fun startPay(p: Payment = payment()): () -> Result<Purchase>? {
        var result: Result<Purchase>? = null
        channel.pay(app, p, object : PaymentCallback {
            override fun onSuccess(purchase: Purchase) { result = Result.success(purchase) }
            override fun onFailed(throwable: Throwable) { result = Result.failure(throwable) }
        })
        idle()
        return { result }
    }

    private fun pay(p: Payment = payment()): Result<Purchase> {
        val result = startPay(p)
        launchStarted()?.let { answer(it.get()) }
        return await(result)
    }

    private fun confirm(purchase: Purchase): Result<String> {
        var result: Result<String>? = null
        channel.confirmPurchase(purchase, object : PurchaseConfirmListener {
            override fun onSucceed(orderId: String) { result = Result.success(orderId) }
            override fun onFailed(error: Throwable) { result = Result.failure(error) }
        })
        return await { result }
    }

    @Test
    fun paidPurchaseIsConfirmedByItsPurchaseId() {
        // A cancelled try of the same order stays in the store before the paid one.
        assertTrue(pay().exceptionOrNull() is PaymentCanceledException)
        FakeRuStore.payNext()
        val purchase = pay().getOrThrow()
        val paid = FakeRuStore.list().single { it.purchaseState == PurchaseState.PAID }
        assertEquals(paid.subscriptionToken, purchase.token)
        assertEquals("order-1", purchase.channelOrderId)

        assertEquals("order-1", confirm(purchase).getOrThrow())
        assertEquals(PurchaseState.CONFIRMED, FakeRuStore.list().single { it.purchaseId == paid.purchaseId }.purchaseState)
    }

    @Test
    fun unknownProductAndMissingStoreFail() {
        assertTrue(pay(payment(product = "ru_unknown")).exceptionOrNull() is ProductNotFoundException)
        shadowOf(app.packageManager).removePackage("ru.vk.store")
        val error = pay().exceptionOrNull()
        assertTrue(error is PaymentChannelInternalError && error.cause is RuStoreNotInstalledException)
    }

    @Test
    fun storeDialogAfterLaunchTimeoutAndCancelClosesBillingPage() {
        FakeRuStore.storeResponding = false
        val result = startPay()
        val billing = launchStarted()!!
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(app.getString(AppStrings.title), shadowOf(dialog).title.toString())

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(billing.get().isFinishing)
        billing.pause().stop().destroy()
        assertTrue(await(result).exceptionOrNull() is PaymentCanceledException)
    }

    @Test
    fun recoveryDeletesStaleInvoicesAndKeepsPaidPurchases() {
        FakeRuStore.payNext()
        pay(payment("order-paid")).getOrThrow()
        FakeRuStore.storeResponding = false
        startPay(payment("order-stale"))
        launchStarted()

        RustoreChannel().init(7L, app, InitConfig(false, mapOf("app_id" to "rs-app")))
        await { FakeRuStore.list().takeIf { list -> list.none { it.orderId == "order-stale" } } }
        assertEquals(PurchaseState.PAID, FakeRuStore.list().single().purchaseState)
    }
}
