package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.InitConfig
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.jalnotro.sdk.exception.MtsPayException
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.exception.VersionNotFoundException
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.presentation.ErrorDialogActivity
import ru.jalnotro.store.JalnotroStore
import ru.jalnotro.testing.JalnotroStoreApp

/** JalnotroChannel over the SDK and the store stand-ins: pay, confirm and the checks on the way. */
@RunWith(RobolectricTestRunner::class)
class JalnotroPurchaseTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = JalnotroStore.get()

    private fun channel(install: Boolean = true): JalnotroChannel {
        store.reset()
        if (install) JalnotroStoreApp.install(app)
        store.addProduct(APP_ID, "gold_100", "Gold", "99.00")
        return JalnotroChannel().apply { init(CHANNEL_ID, app, InitConfig(false, mapOf("app_id" to APP_ID))) }
    }

    private fun pay(channel: JalnotroChannel, orderId: String, beforeStoreScreen: () -> Unit = {}): Any {
        val outcome = AtomicReference<Any>()
        channel.pay(app, Payment(CHANNEL_ID, orderId, "p1", "gold_100", "u1", "99.00", "hy-$orderId", null), object : PaymentCallback {
            override fun onSuccess(purchase: Purchase) = outcome.set(purchase)
            override fun onFailed(throwable: Throwable) = outcome.set(throwable)
        })
        JalnotroStoreApp.idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        beforeStoreScreen()
        JalnotroStoreApp.awaitStartedActivities(app)
        JalnotroStoreApp.idleUntil { outcome.get() != null }
        return outcome.get()
    }

    private fun confirm(channel: JalnotroChannel, purchase: Purchase): String {
        val outcome = AtomicReference<Any>()
        channel.confirmPurchase(purchase, object : PurchaseConfirmListener {
            override fun onSucceed(purchaseId: String) = outcome.set(purchaseId)
            override fun onFailed(error: Throwable) = outcome.set(error)
        })
        JalnotroStoreApp.idleUntil { outcome.get() != null }
        return outcome.get() as? String ?: throw AssertionError(outcome.get())
    }

    @Test(expected = VersionNotFoundException::class)
    @Config(instrumentedPackages = ["ru.jalnotro.sdk.exception"])
    fun wrongVersionCodeKeepsTheChannelFromBeingCreated() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putInt("ru.jalnotro.sdk.VERSION_CODE", 80000)
        channel()
    }

    private companion object {
        const val APP_ID = "app-42"
        const val CHANNEL_ID = 7L
    }
}
