package com.renrinex.android.asdk.testing

import android.app.Application
import android.content.pm.Signature
import android.os.Looper
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.channel.web.WebChannel
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.core.manager.HostManager
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.security.MessageDigest
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * A game process under Robolectric talking to the backend stand-in: the app is signed with [cert]
 * (declared as an installed app's would be), asdk.host points at the stand-in, which accepts the
 * certificate only when [signatureListed]. Channels and products are set on [backend] before
 * [init]. Close it after the test.
 */
class AsdkTestEnv(val appId: String = "app-1", signatureListed: Boolean = true) : Closeable {
    val app: Application = RuntimeEnvironment.getApplication()
    val cert = Signature(ByteArray(300) { (it * 7).toByte() })
    val certSha1: String = MessageDigest.getInstance("SHA1").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }
    val backend = AsdkBackend(appId, if (signatureListed) certSha1 else "cd".repeat(20))

    init {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).run {
            signatures = arrayOf(cert)
            // An installed app's manifest names its version; the SDK sends it with every request.
            versionName = "1.0"
        }
        System.setProperty(HostManager.HOST_SETTING, backend.baseUrl)
        resetSdk()
    }

    fun addWebChannel(id: Long = 1L) =
        backend.channels.add(AsdkBackend.Channel(id, "Web", WebChannel::class.java.name))

    /** Calls ASDKManager.init as a game does and waits until init has ended (either way). */
    fun init(debug: Boolean = true) {
        ASDKManager.init(app, SDKInitConfig.Builder(appId).setDebug(debug).build())
        // Init may hand work to the main thread, which is this one: turn its looper meanwhile.
        val job = ASDKManager.initJob
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30)
        while (job != null && !job.isCompleted) {
            check(System.nanoTime() < end) { "init did not end in 30 s" }
            idleMain()
            Thread.sleep(10)
        }
        idleMain()
    }

    /** getProducts' result: the products, or the error the listener got. */
    fun products(ids: List<String> = emptyList()): Result<List<com.renrinex.android.asdk.core.net.entity.Product>> =
        await { done ->
            ASDKManager.getProducts(ids, object : ValueGetListener<List<com.renrinex.android.asdk.core.net.entity.Product>> {
                override fun onSucceed(value: List<com.renrinex.android.asdk.core.net.entity.Product>) = done(Result.success(value))
                override fun onFailed(error: Throwable) = done(Result.failure(error))
            })
        }

    /** A listener that hands the purchase result to [done]. */
    fun purchaseListener(done: (Result<String>) -> Unit) = object : PublicPurchaseListener {
        override fun onSucceed(orderId: String) = done(Result.success(orderId))
        override fun onFailed(error: Throwable) = done(Result.failure(error))
    }

    /**
     * Runs [start] and turns the main looper until it hands a result over; fails the test on
     * timeout or when the result did not arrive on the main thread.
     */
    fun <T> await(timeoutSeconds: Long = 20, start: (done: (Result<T>) -> Unit) -> Unit): Result<T> {
        var result: Result<T>? = null
        var onMain = true
        start { result = it; onMain = onMain && Looper.myLooper() == Looper.getMainLooper() }
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds)
        while (result == null) {
            check(System.nanoTime() < end) { "no result in $timeoutSeconds s" }
            idleMain()
            Thread.sleep(10)
        }
        check(onMain) { "result not delivered on the main thread" }
        return result!!
    }

    fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

    /** Turns the main clock on until [done] gives a value; IO work runs meanwhile on its own threads. */
    fun <T> waitFor(done: () -> T?): T {
        repeat(1500) {
            done()?.let { return it }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    override fun close() {
        backend.close()
    }

    companion object {
        /** ASDKManager is a process-wide object; Robolectric keeps it between tests of a class. */
        @JvmStatic
        fun resetSdk() {
            ASDKManager.isInitSuccess = false
            ASDKManager.initError = null
            ASDKManager.initJob = null
            ASDKManager.currentPurchaseOrderId = ""
            ASDKManager.setProducts(null)
            ASDKManager.channelHolder.run {
                channels.clear()
                payChannelInfos.clear()
                currentChannelInfo = null
                isStoreChannel = false
            }
        }
    }
}
