/*
 * Exercises NetCore's request signing, reply decoding and signature check directly against an
 * AsdkBackend over HTTP, and checks how the response callbacks handle bad bodies. Before each test
 * the app's package info gets one fixed certificate, and its SHA-1 hex, certSha1, is handed to the
 * backend when a test wants the signature listed. call builds an encrypted body, signs the method
 * together with a fixed timestamp, posts it, and decodes the base64 data envelope with NetCore,
 * using a separate decoder for init_asdk. The encryption block returned by init_asdk then feeds
 * initContext and supplies the private key for signing later calls.
 */
package com.renrinex.android.asdk.core

import android.app.Application
import android.content.pm.Signature
import android.util.Base64
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.service.CreateOrderCallback
import com.renrinex.android.asdk.core.net.service.GetConfigCallback
import com.renrinex.android.asdk.core.net.service.GetConfigTask
import com.renrinex.android.asdk.core.net.service.GetOpenInfoTask
import com.renrinex.android.asdk.core.net.service.GetPayListCallback
import com.renrinex.android.asdk.core.net.service.GetProductRunnable
import com.renrinex.android.asdk.core.net.service.LoginTask
import com.renrinex.android.asdk.core.net.service.QueryOrderCallback
import com.renrinex.android.asdk.core.net.service.SdkInitCallback
import com.renrinex.android.asdk.core.net.service.VerifyRunnable
import com.renrinex.android.asdk.core.utils.EncryptedRequestBuilder
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.asResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.buffer
import okio.source
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** The native wire codec, signature check and signing against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetCoreTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The bytes are computed from the index, so certSha1 is the same on every run.
     */
    private val cert = Signature(ByteArray(300) { (it * 7).toByte() })
    /**
     * The digest is written as lowercase hex with two characters per byte, so the 20-byte SHA-1
     * becomes 40 characters.
     */
    private val certSha1 = MessageDigest.getInstance("SHA1").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }

    @Before
    fun installCertificate() {
        // This replaces the package's signatures before each test, so the app reports this
        // certificate as its signature.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(cert)
    }

    /**
     * Sends a body built by EncryptedRequestBuilder, signed with [key] as NetManager signs, and
     * decodes the reply with NetCore, as the response handlers do.
     */
    private fun call(backend: AsdkBackend, method: String, json: String, key: String = ""): JSONObject {
        // EncryptedRequestBuilder wraps the JSON together with the method name, and the result is
        // sent as bytes.
        val body = EncryptedRequestBuilder.buildEncryptedRequest(json, method).toString().toByteArray()
        val conn = URL(backend.baseUrl + "/app/" + method).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("asdk-method", method)
        // The header and the signed text use the same fixed timestamp, and the signature covers
        // the method followed by it, for example init_asdk1700000000.
        conn.setRequestProperty("asdk-ts", "1700000000")
        // The default empty key is used for init_asdk, which runs before any private key exists.
        // NO_WRAP keeps the base64 on one header line.
        conn.setRequestProperty("asdk-sign", Base64.encodeToString(NetCore.sign((method + "1700000000").toByteArray(), key), Base64.NO_WRAP))
        conn.doOutput = true
        conn.outputStream.use { it.write(body) }
        val rsp = JSONObject(conn.inputStream.use { it.readBytes().decodeToString() })
        // The assertion fails, showing errmsg, unless retcode is 0.
        assertEquals(rsp.getString("errmsg"), 0, rsp.getInt("retcode"))
        // data is base64 of a JSON object that carries value and iv.
        val data = JSONObject(Base64.decode(rsp.getString("data"), Base64.DEFAULT).decodeToString())
        // init_asdk replies go through getInitGZipResponseString, and every other method's reply
        // goes through getGZipResponseString.
        val text = if (method == "init_asdk") NetCore.getInitGZipResponseString(data.getString("value"), data.getString("iv"))
        else NetCore.getGZipResponseString(data.getString("value"), data.getString("iv"))
        return JSONObject(text)
    }

    private fun initContext(encryption: JSONObject) =
        NetCore.initContext(app, encryption.getString("apk_sign").lowercase(), encryption.getString("debug_apk_sign").lowercase())

    @Test
    fun listedSignatureOpensSessionAndSignatureVerifies() {
        // The backend lists certSha1 in uppercase, and initContext receives it lowercased, so the
        // case of the listing does not matter.
        AsdkBackend("app-1", "ab".repeat(20), certSha1.uppercase()).use { backend ->
            backend.addProduct("gems100", "100 gems", "99.00")
            val init = call(backend, "init_asdk", """{"app_id":"app-1"}""")
            // The first biz host is the backend's own base URL.
            assertEquals(backend.baseUrl, init.getJSONObject("hosts").getJSONArray("biz").getString(0))
            val encryption = init.getJSONObject("encryption")
            assertEquals("", initContext(encryption))

            // This call is signed with the private key from the init reply, the same key that
            // NetCore.sign is checked with below.
            val products = call(backend, "get_product", """{"prod_id":["gems100"],"pay_channel_id":0}""", encryption.getString("private_key"))
            assertEquals("99.00", products.getJSONObject("products").getJSONObject("gems100").getString("price"))

            val data = "order=1&amount=99.00".toByteArray()
            val signature = NetCore.sign(data, encryption.getString("private_key"))
            // The backend's public key verifies the SHA256withRSA signature, which shows
            // NetCore.sign used the matching private key.
            assertTrue(java.security.Signature.getInstance("SHA256withRSA").run {
                initVerify(backend.publicKey)
                update(data)
                verify(signature)
            })
        }
    }

    @Test
    fun unlistedSignatureIsRefused() {
        // The listed hash differs from certSha1, so the app's signature is not listed.
        AsdkBackend("app-1", "ab".repeat(20), "cd".repeat(20)).use { backend ->
            val encryption = call(backend, "init_asdk", """{"app_id":"app-1"}""").getJSONObject("encryption")
            assertNotEquals("", initContext(encryption))
            // After the refusal, encoding a request yields an empty string.
            assertEquals("", NetCore.getGZipRequestString("{}".toByteArray(), ByteArray(16)))
        }
    }

    @Test
    fun undecodableDataOrABodyCutOffMidwayFailsEachCallInsteadOfLeavingItWaiting() {
        val logger = LoggerFactory.getLogger("NetCoreTest")
        // Nothing is sent to this address: onResponse is called directly with responses built
        // below.
        val request = Request.Builder().url("http://127.0.0.1/app/method").build()
        val call = OkHttpClient().newCall(request)
        // Each factory wraps a continuation in one of the response callbacks, and every callback
        // is run against both bodies.
        val callbacks = listOf<(CancellableContinuation<Any?>) -> NetCallback>(
            { SdkInitCallback(logger, it) }, { GetPayListCallback(logger, it) }, { GetProductRunnable.GetProductCallback(logger, it) },
            { CreateOrderCallback(logger, it) }, { VerifyRunnable.VerifyCallback(logger, it) }, { QueryOrderCallback(logger, it) },
            { GetOpenInfoTask.GetOpenInfoCallback(logger, it) }, { LoginTask.LoginCallback(logger, it) },
            { GetConfigTask.GetConfigCallback(logger, it) }, { GetConfigCallback(logger, it) }
        )
        for (callback in callbacks) {
            // Every read throws, just as a connection reset partway through the body would.
            val cutOff = object : InputStream() {
                override fun read(): Int = throw IOException("connection reset")
            }.source().buffer().asResponseBody()
            // The first body has retcode 0 but data "x" that cannot be decoded and must end in
            // IllegalArgumentException; the cut-off body must end in IOException.
            for ((body, expected) in listOf("""{"retcode":0,"errmsg":"","data":"x"}""".toResponseBody() to IllegalArgumentException::class.java, cutOff to IOException::class.java)) {
                val response = Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK").body(body).build()
                val error = runBlocking {
                    // If a callback never resumes the continuation, withTimeout(5_000) ends the
                    // wait with a timeout exception that matches neither expected type, so the
                    // test fails instead of hanging.
                    runCatching { withTimeout(5_000) { suspendCancellableCoroutine<Any?> { callback(it).onResponse(call, response) } } }.exceptionOrNull()
                }
                assertTrue("$error", expected.isInstance(error))
            }
        }
    }
}
