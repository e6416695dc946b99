/*
 * Runs ASDKManager.login end to end on Robolectric. The SDK is initialised against an AsdkBackend
 * with the login options listed, login starts LoginActivity, and the test builds that activity and
 * clicks a method. setUp gives the app a fixed certificate and version, starts a backend that
 * lists the certificate's SHA-1, and puts the backend's URL in the asdk.host system property. The
 * listener stores either the failure or the user info in result, and await polls the main looper
 * until it is set. The tests cover the web-view page, Huawei sign-in, closing the picker, how
 * store-app options are shown, and a store app that answers with an error.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.huawei.hms.support.account.result.AuthAccount
import com.huawei.hms.support.account.service.AccountSignInActivity
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.base.CancelLoginException
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginTimeOutException
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.channel.web.PayWebViewActivity
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.SDKInitConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** ASDKManager.login against the backend stand-in: the picker, the web-view and Huawei methods. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val cert = Signature(ByteArray(300) { (it * 7).toByte() })
    private val certSha1 = MessageDigest.getInstance("SHA1").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }
    private lateinit var backend: AsdkBackend
    /**
     * Holds either a Throwable or a LoginUserInfo from the listener. It is never reset, so each
     * test waits on one login result.
     */
    private var result: Any? = null

    private val listener = object : LoginListener {
        override fun onFailed(id: String, throwable: Throwable) { result = throwable }
        override fun onSucceed(id: String, userInfo: LoginUserInfo) { result = userInfo }
    }

    @Before
    fun setUp() {
        // The certificate becomes the app's signature, so the backend that lists certSha1 accepts
        // this app.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).apply {
            signatures = arrayOf(cert)
            versionName = "1.0"
        }
        backend = AsdkBackend("app-login", "ab".repeat(20), certSha1)
        // The backend's base URL is passed to the SDK through the asdk.host system property.
        System.setProperty("asdk.host", backend.baseUrl)
    }

    @After
    fun tearDown() = backend.close()

    /** Inits the SDK with these login methods and opens the picker through ASDKManager.login. */
    private fun openPicker(vararg options: AsdkBackend.LoginOption): Activity {
        // Options accumulate on the backend across calls within one test, which
        // pickerKeepsInstalledAppsSortedAndFallsBackToLocalList relies on.
        backend.loginOptions.addAll(options)
        ASDKManager.init(app, SDKInitConfig.Builder("app-login").build())
        // Joining the init job makes login run only after init has finished.
        runBlocking { ASDKManager.initJob?.join() }
        ASDKManager.login(app, listener)
        // The started intent is checked to be LoginActivity and is then replayed into an activity
        // built here.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LoginActivity::class.java, intent).setup().get()
    }

    private fun methods(picker: Activity): RecyclerView = picker.findViewById<RecyclerView>(IdRes.loginMethodList).apply {
        // measure(0, 0) passes UNSPECIFIED for both dimensions, and layout then fixes the size at
        // 1080 by 1920 so that getChildAt finds the children.
        measure(0, 0)
        layout(0, 0, 1080, 1920)
    }

    private fun await(): Any {
        // The login gets up to 15 seconds, and the main looper is idled every 50 ms so that posted
        // callbacks run.
        val end = System.currentTimeMillis() + 15000
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        // If no result arrived within that time, an AssertionError is thrown.
        return result ?: throw AssertionError("no login result")
    }

    /** Picks the web-view method; the page opened is returned (the user has not signed in yet). */
    private fun startWebLogin(): Intent {
        // The only option listed becomes child 0 of the list.
        methods(openPicker(AsdkBackend.LoginOption(1, "account", "Account"))).getChildAt(0).performClick()
        val page = shadowOf(app).nextStartedActivity
        assertEquals(PayWebViewActivity::class.java.name, page.component!!.className)
        return page
    }

    private fun closePage(page: Intent) =
        Robolectric.buildActivity(PayWebViewActivity::class.java, page).setup().get().closePage()

    @Test
    fun webViewLoginSucceedsOnceThePageSignedIn() {
        val page = startWebLogin()
        (URL(page.data.toString()).openConnection() as HttpURLConnection).inputStream.use { it.readBytes() }
        // Closing the page makes the login look for its result.
        closePage(page)
        val user = await() as LoginUserInfo
        assertTrue(user.openId.isNotEmpty())
    }

    @Test
    fun webViewLoginTimesOutWithoutSignIn() {
        closePage(startWebLogin())
        // Without the request that webViewLoginSucceedsOnceThePageSignedIn makes, closing the page
        // ends in LoginTimeOutException.
        assertTrue(await() is LoginTimeOutException)
    }

    @Test
    fun huaweiLoginExchangesTheSignedInAccount() {
        val picker = openPicker(AsdkBackend.LoginOption(4, "huawei", "HUAWEI ID"))
        methods(picker).getChildAt(0).performClick()
        // The looper is idled, then the thread sleeps 300 ms and idles it again, so the sign-in
        // screen gets started.
        await(0)
        val signIn = shadowOf(picker).nextStartedActivityForResult
        assertEquals(AccountSignInActivity::class.java.name, signIn.intent.component!!.className)
        val screen = Robolectric.buildActivity(AccountSignInActivity::class.java, signIn.intent).setup().get()
        val answer = shadowOf(screen).resultIntent
        // The sign-in screen's result code and intent are delivered back to the picker as an
        // activity result.
        shadowOf(picker).receiveResult(signIn.intent, shadowOf(screen).resultCode, answer)
        val user = await() as LoginUserInfo
        // The unionId comes from the signed-in account carried in that intent.
        assertEquals(AuthAccount.fromIntent(answer)!!.unionId, user.unionId)
        assertTrue(user.openId.isNotEmpty())
    }

    /**
     * Sleeps for ms plus 300 between two idles, for work that runs after a delay rather than on a
     * result.
     */
    private fun await(ms: Long) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(ms + 300)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun closingThePickerCancels() {
        // No options are passed, so the picker shows only its local list.
        val picker = openPicker()
        picker.findViewById<TextView>(IdRes.close_button).performClick()
        assertTrue(await() is CancelLoginException)
    }

    @Test
    fun pickerKeepsInstalledAppsSortedAndFallsBackToLocalList() {
        // This store option is tied to com.example.store with 5 as its last argument. Below,
        // version 4 of that package keeps it hidden and version 5 shows it.
        val store = AsdkBackend.LoginOption(3, "b-store", "Store", "store://login", "com.example.store", 5)
        val titles = { picker: Activity ->
            methods(picker).let { list -> (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(IdRes.login_methods_text).text.toString() } }
        }
        // Because the store app is not installed, the picker falls back to its local list, Google
        // and VK.
        assertEquals(listOf("Google", "VK"), titles(openPicker(store)))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.store"; longVersionCode = 4 })
        // With the package installed at version 4, the store still does not show.
        assertEquals(listOf("Google", "VK"), titles(openPicker()))
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.store"; longVersionCode = 5 })
        backend.loginOptions.add(AsdkBackend.LoginOption(1, "a-web", "Web"))
        // With version 5 installed and a web option added, the local list is gone and the options
        // appear as Web then Store.
        assertEquals(listOf("Web", "Store"), titles(openPicker()))
    }

    @Test
    fun storeAppFailureReturningToTheLoadingScreenEndsTheLogin() {
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.store"; longVersionCode = 5 })
        methods(openPicker(AsdkBackend.LoginOption(3, "store", "Store", "store://login", "com.example.store", 5))).getChildAt(0).performClick()
        // The game came back to the foreground before the store app answered: the loading screen polls.
        LoginManager.startFetchLoginResult()
        // The loading DialogActivity is the one without key_is_login, and the login's other
        // DialogActivity intents are skipped.
        val loading = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == DialogActivity::class.java.name && !it.hasExtra("key_is_login") }
        // The store app's answer arrives as a new intent with the logincallback link and the
        // outlogin and UserInfo extras.
        Robolectric.buildActivity(DialogActivity::class.java, loading).setup().newIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse("${app.packageName}.logincallback://login")).putExtra("outlogin", "403").putExtra("UserInfo", "denied")
        )
        // The error message joins outlogin and UserInfo with a semicolon.
        assertEquals("403;denied", (await() as Throwable).message)
        await(3500) // past the polling's timeout, which gives no second result
        assertEquals("403;denied", (result as Throwable).message)
    }
}
