/*
 * Drives ASDKManager.purchaseProduct through WebChannel under Robolectric, from the order up to
 * the Result the listener receives. Each test calls initWith to register channels and the gems100
 * product before init, and start to clear result and begin a purchase. It then plays the user:
 * payPage pops started intents until the browser intent for /pay, returnFromBrowser opens
 * DialogActivity with the callback deep link, and finished waits for result. The backend's
 * markPaid decides whether the return check finds the order paid. Other tests cover the channel
 * picker, the half-screen page with its plugin scripts, and ChannelSelectActivity on its own.
 */
package com.renrinex.android.asdk.core

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.OrderAlreadyExistException
import com.renrinex.android.asdk.base.PayFailedException
import com.renrinex.android.asdk.base.Payment
import com.renrinex.android.asdk.base.PaymentCallback
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.ProductNotFoundException
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.channel.web.PayWebViewHalfScreenActivity
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.channel.web.WebChannelPluginManager
import com.renrinex.android.asdk.core.database.model.PurchaseConfirmStatus
import com.renrinex.android.asdk.core.database.PurchaseRepository
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.testing.AsdkTestEnv
import com.renrinex.android.asdk.testing.HttpsCdn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** purchaseProduct with web channels against the backend stand-in, up to the listener's result. */
@RunWith(RobolectricTestRunner::class)
class WebPurchaseTest {
    private val env = AsdkTestEnv()
    private var result: Result<String>? = null
    /**
     * Only the plugin test creates this HTTPS file server; in the other tests it stays null and
     * close skips it.
     */
    private var cdn: HttpsCdn? = null

    @After
    fun close() {
        env.close()
        cdn?.close()
    }

    private fun start(orderId: String, productId: String = "gems100") {
        result = null
        // The application context is passed as the host screen.
        ASDKManager.purchaseProduct(env.app, orderId, productId, env.purchaseListener { result = it })
    }

    private fun nextStarted(match: (Intent) -> Boolean): Intent =
        env.waitFor { generateSequence { shadowOf(env.app).nextStartedActivity }.firstOrNull(match) }

    private fun payPage(orderId: String) = nextStarted { it.data?.path == "/pay" }.also {
        // The pay URL is the backend's /pay with the order id in the query, for example
        // /pay?order_id=order-paid.
        assertEquals("${env.backend.baseUrl}/pay?order_id=$orderId", it.dataString)
    }

    /** The browser returns to the game: the deep link opens DialogActivity. */
    private fun returnFromBrowser(query: String = "") = Robolectric.buildActivity(
        DialogActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("${env.app.packageName}.asdkcallback://common$query"))
    ).setup()

    private fun finished() = env.waitFor { result }

    private fun initWith(vararg channels: AsdkBackend.Channel) {
        // Channels are added before env.init, which builds channels from the backend's list.
        env.backend.channels.addAll(channels)
        env.backend.addProduct("gems100", "100 gems", "99.00")
        env.init()
        assertTrue(ASDKManager.initError.toString(), ASDKManager.isInitSuccess)
    }

    @Test
    fun paidOrderIsStoredVerifiedConfirmedAndSucceeds() {
        initWith(AsdkBackend.Channel(1L, "Web", WebChannel::class.java.name))
        ASDKManager.setUserid("player-1")
        start("order-paid")
        payPage("order-paid")
        // Marking the order paid between the pay page and the return makes the return check find
        // it paid.
        env.backend.markPaid("order-paid")
        returnFromBrowser()
        assertEquals("order-paid", finished().getOrThrow())
        val dao = PurchaseRepository.database!!.purchaseDao()
        // This is polled because the row may reach Confirmed only after the listener already has
        // its success.
        env.waitFor {
            runBlocking(Dispatchers.IO) { dao.getPurchase("order-paid") }?.takeIf { it.confirmStatus == PurchaseConfirmStatus.Confirmed }
        }
        // create_order carried the game's user id.
        assertEquals("player-1", runBlocking(Dispatchers.IO) { ASDKManager.queryOrderInfo("order-paid") }.userId)
    }

    @Test
    fun unpaidOrderShowsFailedDialogWhoseCancelGivesUp() {
        initWith(AsdkBackend.Channel(1L, "Web", WebChannel::class.java.name))
        start("order-unpaid")
        payPage("order-unpaid")
        // A succeed status from the browser is not enough on its own: the order was never marked
        // paid, so a failure dialog appears.
        returnFromBrowser("?status=succeed")
        // ProgressDialog is a subclass of AlertDialog, so it is excluded to reach the failure
        // dialog rather than the loading one.
        val dialog = env.waitFor { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it.isShowing && it !is ProgressDialog } }
        // There is no result yet while the dialog waits for the user.
        assertEquals(null, result)
        // The negative button gives up, and the listener sees that as PaymentCanceledException.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertTrue(finished().exceptionOrNull() is PaymentCanceledException)
    }

    @Test
    fun canceledReturnAndRefusedOrders() {
        initWith(AsdkBackend.Channel(1L, "Web", WebChannel::class.java.name))
        start("order-1")
        payPage("order-1")
        returnFromBrowser("?status=canceled")
        assertTrue(finished().exceptionOrNull() is PaymentCanceledException)

        // The same order id is used again and is refused, even though the first attempt was
        // canceled.
        start("order-1")
        assertTrue(finished().exceptionOrNull() is OrderAlreadyExistException)
        // The backend has no such product.
        start("order-2", "no-such-product")
        assertTrue(finished().exceptionOrNull() is ProductNotFoundException)
    }

    @Test
    fun pickerPaysWithTheChosenChannelAndItsCloseFails() {
        // With two channels, purchaseProduct opens ChannelSelectActivity instead of paying right
        // away.
        initWith(
            AsdkBackend.Channel(1L, "Card", WebChannel::class.java.name),
            AsdkBackend.Channel(2L, "Wallet", WebChannel::class.java.name)
        )
        env.products().getOrThrow()
        start("order-pick")
        // The variable is reassigned to the second purchase's picker.
        var picker = Robolectric.buildActivity(ChannelSelectActivity::class.java,
            nextStarted { it.component?.className == ChannelSelectActivity::class.java.name }).setup().get()
        val list = picker.findViewById<RecyclerView>(R.id.recycler_view)
        // The view is measured and laid out by hand at 1080 by 1920 so that RecyclerView binds its
        // view holders; without this, findViewHolderForAdapterPosition would find none.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        assertEquals(2, list.adapter!!.itemCount)
        // Position 1 is the second channel, Wallet, with id 2.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        picker.findViewById<View>(R.id.pay_now).performClick()
        payPage("order-pick")
        // The chosen channel becomes the current channel.
        assertEquals(2L, ASDKManager.channelHolder.currentChannelInfo?.id)
        returnFromBrowser("?status=canceled")
        // The result is only awaited here, so the next start does not overlap this purchase.
        finished()

        env.products().getOrThrow()
        start("order-close")
        picker = Robolectric.buildActivity(ChannelSelectActivity::class.java,
            nextStarted { it.component?.className == ChannelSelectActivity::class.java.name }).setup().get()
        // Closing the picker fails the purchase with NoAvailablePaymentChannelException and
        // finishes the picker.
        picker.findViewById<View>(R.id.close).performClick()
        assertSame(NoAvailablePaymentChannelException, finished().exceptionOrNull())
        assertTrue(picker.isFinishing)
    }

    @Test
    fun halfScreenCloseRunsThePluginScriptAndItsResultChecksTheOrder() {
        // The remote config names the plugin config on the game's CDN; the next start reads it.
        val https = HttpsCdn().also { cdn = it }
        // This script is served over plain http from the backend, so it can show that a non-https
        // script is skipped.
        val plain = "${env.backend.baseUrl}/plugins/loaded.js"
        https.files["/plugins/config.json"] =
            """[{"hosts":["127.0.0.1"],"stateMap":{"beforeBack":"${https.baseUrl}/plugins/back.js","onPageLoaded":"$plain"}}]"""
        // back.js returns 'succeed', the same value the test later feeds back through the
        // JavaScript callback.
        https.files["/plugins/back.js"] = "function handle(noHistory) { return 'succeed'; }"
        env.backend.files["/plugins/loaded.js"] = "function handle() { return 'succeed'; }"
        env.backend.remoteConfig["webChannelPluginConfig"] = "${https.baseUrl}/plugins/config.json"
        // With this channel setting the pay page opens in PayWebViewHalfScreenActivity rather than
        // in the browser, as asserted below.
        initWith(AsdkBackend.Channel(1L, "Web", WebChannel::class.java.name, mapOf("useInnerBrowser" to "2")))
        // This waits until the remote config has delivered the plugin config URL.
        env.waitFor { RainbowConfigUtils["webChannelPluginConfig"]?.takeIf { it.isNotEmpty() } }
        // The SDK is reset and initialised again, so this second start reads the plugin config.
        AsdkTestEnv.resetSdk()
        env.init()

        start("order-half")
        val page = Robolectric.buildActivity(PayWebViewHalfScreenActivity::class.java,
            nextStarted { it.component?.className == PayWebViewHalfScreenActivity::class.java.name }).setup().get()
        val web = shadowOf(findWebView(page.window.decorView)!!)
        // This is polled until the WebView has loaded a URL.
        env.waitFor { web.lastLoadedUrl }
        assertEquals("${env.backend.baseUrl}/pay?order_id=order-half", web.lastLoadedUrl)
        // The page loads once its scripts are fetched; one listed over plain http is neither fetched nor kept.
        assertFalse(WebChannelPluginManager.getCacheFile(plain).exists())
        env.backend.markPaid("order-half")
        // The close button triggers the beforeBack script, which is invoked as handle(true).
        page.findViewById<View>(IdRes.close_button).performClick()
        env.waitFor { web.lastEvaluatedJavascript?.takeIf { it.endsWith("handle(true)") } }
        // The test answers the evaluation itself, with a JSON-quoted string, which is the form in
        // which WebView returns script results.
        web.lastEvaluatedJavascriptCallback.onReceiveValue("\"succeed\"")
        // DialogActivity intents without data are skipped to reach the one carrying the callback
        // link.
        val back = nextStarted { it.component?.className == DialogActivity::class.java.name && it.data != null }
        assertEquals("${env.app.packageName}.asdkcallback://common?status=succeed", back.dataString)
        Robolectric.buildActivity(DialogActivity::class.java, back).setup()
        assertEquals("order-half", finished().getOrThrow())
    }

    /**
     * A depth-first search through the view tree that returns the first WebView it finds, or null.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }

    @Test
    fun endedPaymentOffersNoRetryAndAHostGoneDuringTheCheckFailsIt() {
        initWith(AsdkBackend.Channel(1L, "Web", WebChannel::class.java.name))
        start("order-c")
        payPage("order-c")
        returnFromBrowser("?status=canceled")
        // The return ended the payment: the page it opened resumes with no retry dialog.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(finished().exceptionOrNull() is PaymentCanceledException)

        start("order-gone")
        payPage("order-gone")
        // The order is not paid, so a succeed status leads into the check, which shows a
        // ProgressDialog.
        val host = returnFromBrowser("?status=succeed").get()
        env.waitFor { ShadowAlertDialog.getLatestAlertDialog() as? ProgressDialog }
        // Finishing the host while the check is running fails the purchase with
        // PayFailedException.
        host.finish()
        assertTrue(finished().exceptionOrNull() is PayFailedException)
    }

    @Test
    fun adyenPayUrlTakesTheHalfScreenPageForItsPaymentAlone() {
        initWith(AsdkBackend.Channel(1L, "Web", WebChannel::class.java.name))
        env.products().getOrThrow()
        val web = ASDKManager.channelHolder.getChannel(1L) as WebChannel
        // pay is called on the channel directly rather than through purchaseProduct. The callbacks
        // are empty because only the page it launches is checked, and the session JSON among the
        // Payment fields is what sends it to the half-screen page.
        web.pay(env.app, Payment(1L, "order-adyen", "gems100", "", "", "", "{\"session\":\"s1\"}", null), object : PaymentCallback {
            override fun onSuccess(purchase: Purchase) {}
            override fun onFailed(throwable: Throwable) {}
        })
        assertEquals(PayWebViewHalfScreenActivity::class.java.name, shadowOf(env.app).nextStartedActivity.component?.className)
        // The next payment opens its pay page in the browser again, as init configured.
        start("order-next")
        // A browser intent has no component, so null shows that the next pay page did not go to
        // the half-screen activity.
        assertEquals(null, nextStarted { it.data?.path == "/pay" }.component)
    }

    @Test
    fun pickerWithBadExtrasReportsTheFirstChannel() {
        var picked: Int? = null
        // This static state on ChannelSelectActivity is set before the activity is built.
        ChannelSelectActivity.closeRequested = false
        ChannelSelectActivity.onChannelSelected = { picked = it }
        // key_channels holds malformed JSON.
        Robolectric.buildActivity(ChannelSelectActivity::class.java, Intent().putExtra("key_channels", "[{")).setup()
        // The selection callback reports index 0 even though the extra could not be parsed.
        assertEquals(0, picked)
    }
}
