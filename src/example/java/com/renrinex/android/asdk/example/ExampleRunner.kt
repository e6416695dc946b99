package com.renrinex.android.asdk.example

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Looper
import com.iap.testing.MiStoreApp
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.channel.StoreActivities
import com.renrinex.android.asdk.channel.huawei.HuaweiChannel
import com.renrinex.android.asdk.channel.jalnotro.JalnotroChannel
import com.renrinex.android.asdk.channel.mi.MiGlobalPayChannel
import com.renrinex.android.asdk.channel.rustore.RustoreChannel
import com.renrinex.android.asdk.channel.web.PayWebViewActivity
import com.renrinex.android.asdk.channel.web.PayWebViewHalfScreenActivity
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.manager.HostManager
import com.xiaomi.mipicks.MiBillingStandIn
import ru.jalnotro.store.JalnotroStore
import ru.jalnotro.testing.JalnotroStoreApp
import ru.rustore.sdk.billingclient.FakeRuStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import java.security.MessageDigest

/**
 * Runs [GameActivity] under Robolectric as on a phone: the backend stand-in serves the SDK, the
 * app is installed with its signing certificate, and the system property example.channels
 * (default "web") names the pay channels the backend offers, with the store apps they need
 * installed. Screens the SDK starts are opened as the system would; once the web payment screen
 * shows, the user leaves it (back) and declines in the dialogs that follow, and a store's own
 * screens answer unpaid, so the purchase ends unpaid.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRunner {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun run() {
        val cert = Signature(ByteArray(256) { (it * 31 + 5).toByte() })
        val certSha1 = MessageDigest.getInstance("SHA1").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).run {
            signatures = arrayOf(cert)
            versionName = "1.0"
        }
        AsdkBackend(GameActivity.APP_ID, certSha1).use { backend ->
            System.setProperty(HostManager.HOST_SETTING, backend.baseUrl)
            backend.addProduct("gems100", "100 gems", "99.00")
            backend.addProduct("gems500", "500 gems", "449.00")
            for ((i, name) in System.getProperty("example.channels", "web").split(',').map { it.trim() }.withIndex()) {
                backend.channels.add(channel(i + 1L, name))
            }
            println("[runner] backend at ${backend.baseUrl}, channels: ${backend.channels.map { it.name }}")

            screens.add(Robolectric.buildActivity(GameActivity::class.java).setup())
            val game = screens.first().get() as GameActivity
            val initJob = ASDKManager.initJob
            waitFor(30) { initJob == null || initJob.isCompleted }
            println("[runner] init: " + if (ASDKManager.isInitSuccess) "success, channels ${ASDKManager.channelHolder.channels.values.map { it.javaClass.simpleName }}" else "failed, ${ASDKManager.initError}")

            var dialogsAnswered = 0
            waitFor(90) {
                playSystem()
                val dialog = ShadowAlertDialog.getLatestAlertDialog()
                if (dialog != null && dialog.isShowing) {
                    // Retry dialog: not paid; then: give the order up.
                    val which = if (dialogsAnswered == 0) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE
                    println("[runner] the user answers a dialog: ${if (which == DialogInterface.BUTTON_NEGATIVE) "negative" else "positive"}")
                    dialogsAnswered++
                    (dialog as AlertDialog).getButton(which).performClick()
                }
                game.purchaseOutcome != null
            }
            println("[runner] outcome: ${game.purchaseOutcome}")
        }
    }

    /** The task's screens, the game at the bottom, as the system keeps them. */
    private val screens = ArrayList<ActivityController<out Activity>>()
    private val requests = HashMap<ActivityController<out Activity>, Intent>()

    /**
     * Plays the system once: a finished screen leaves (its result goes to the one that asked for
     * it) and the one below it resumes; a started screen opens on top, the one below pausing. On a
     * payment screen the user leaves at once (back).
     */
    private fun playSystem() {
        for (screen in screens.drop(1).filter { it.get().isFinishing }) {
            val top = screen == screens.last()
            val below = screens[screens.indexOf(screen) - 1].get()
            // Only a screen started for a result has a request to answer.
            runCatching { shadowOf(below).receiveResult(requests.remove(screen), shadowOf(screen.get()).resultCode, shadowOf(screen.get()).resultIntent) }
            screens.remove(screen)
            if (top) screen.pause()
            screen.stop().destroy()
            if (top) screens.last().resume()
        }
        // Robolectric hands the newest start first; the system opens them in the order asked.
        for (started in generateSequence { shadowOf(app).nextStartedActivity }.toList().asReversed()) {
            // An implicit intent goes to the installed app that declares it (a store app's screen).
            val className = started.component?.className
                ?: app.packageManager.resolveActivity(started, PackageManager.MATCH_DEFAULT_ONLY)?.activityInfo?.name
            if (className == null) {
                println("[runner] an outside app is asked to open ${started.data}")
                continue
            }
            screens.last().pause()
            @Suppress("UNCHECKED_CAST")
            // A copy: building the screen rewrites its intent, and a result answers the intent as asked.
            val screen = Robolectric.buildActivity(Class.forName(className) as Class<out Activity>, Intent(started)).setup()
            screens.add(screen)
            requests[screen] = started
            println("[runner] screen opens: ${className.substringAfterLast('.')} ${started.data ?: ""}")
            if (className in PAY_SCREENS) {
                println("[runner] the user leaves the payment screen (back)")
                screen.get().onBackPressed()
            }
        }
    }

    private fun channel(id: Long, name: String): AsdkBackend.Channel = when (name) {
        "web" -> AsdkBackend.Channel(id, "Web", WebChannel::class.java.name, mapOf("useInnerBrowser" to "1"))
        "mi" -> {
            // The phone has the Xiaomi store app, which sells the game's products too.
            MiStoreApp.install(app)
            MiBillingStandIn.setPrice("gems100", 99_000_000L, "RUB")
            MiBillingStandIn.setPrice("gems500", 449_000_000L, "RUB")
            AsdkBackend.Channel(id, "Mi", MiGlobalPayChannel::class.java.name, packageName = MiBillingStandIn.PACKAGE)
        }
        "jalnotro" -> {
            // The phone has the JalnoTro store app, signed in, whose console sells the game's products.
            JalnotroStoreApp.install(app)
            JalnotroStore.get().addProduct(JALNOTRO_APP_ID, "gems100", "100 gems", "99.00")
            JalnotroStore.get().addProduct(JALNOTRO_APP_ID, "gems500", "500 gems", "449.00")
            AsdkBackend.Channel(id, "JalnoTro", JalnotroChannel::class.java.name, mapOf("app_id" to JALNOTRO_APP_ID))
        }
        "rustore" -> {
            // The phone has the RuStore app (its billing client is in the game), whose console sells the products.
            StoreActivities.installRuStore()
            FakeRuStore.addProduct("gems100")
            FakeRuStore.addProduct("gems500")
            AsdkBackend.Channel(id, "RuStore", RustoreChannel::class.java.name, mapOf("app_id" to "example-game-rs"))
        }
        // HMS Core (Huawei's in-app purchases) comes with the phone.
        "huawei" -> AsdkBackend.Channel(id, "Huawei", HuaweiChannel::class.java.name, mapOf("app_id" to "example-game-hw"))
        else -> throw IllegalArgumentException("unknown channel $name (known: web, mi, jalnotro, rustore, huawei)")
    }

    private companion object {
        const val JALNOTRO_APP_ID = "example-game-jt"
        val PAY_SCREENS = setOf(PayWebViewActivity::class.java.name, PayWebViewHalfScreenActivity::class.java.name)
    }

    private fun waitFor(seconds: Long, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }
}
