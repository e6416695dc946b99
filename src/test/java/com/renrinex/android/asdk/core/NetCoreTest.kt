package com.renrinex.android.asdk.core

import android.app.Application
import android.content.pm.Signature
import android.util.Base64
import com.renrinex.android.asdk.backend.AsdkBackend
import com.renrinex.android.asdk.core.utils.EncryptedRequestBuilder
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
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/** The native wire codec, signature check and signing against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class NetCoreTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val cert = Signature(ByteArray(300) { (it * 7).toByte() })
    private val certSha1 = MessageDigest.getInstance("SHA1").digest(cert.toByteArray()).joinToString("") { "%02x".format(it) }

    @Before
    fun installCertificate() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures = arrayOf(cert)
    }

    /**
     * Sends a body built by EncryptedRequestBuilder, signed with [key] as NetManager signs, and
     * decodes the reply with NetCore, as the response handlers do.
     */
    private fun call(backend: AsdkBackend, method: String, json: String, key: String = ""): JSONObject {
        val body = EncryptedRequestBuilder.buildEncryptedRequest(json, method).toString().toByteArray()
        val conn = URL(backend.baseUrl + "/app/" + method).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.setRequestProperty("asdk-method", method)
        conn.setRequestProperty("asdk-ts", "1700000000")
        conn.setRequestProperty("asdk-sign", Base64.encodeToString(NetCore.sign((method + "1700000000").toByteArray(), key), Base64.NO_WRAP))
        conn.doOutput = true
        conn.outputStream.use { it.write(body) }
        val rsp = JSONObject(conn.inputStream.use { it.readBytes().decodeToString() })
        assertEquals(rsp.getString("errmsg"), 0, rsp.getInt("retcode"))
        val data = JSONObject(Base64.decode(rsp.getString("data"), Base64.DEFAULT).decodeToString())
        val text = if (method == "init_asdk") NetCore.getInitGZipResponseString(data.getString("value"), data.getString("iv"))
        else NetCore.getGZipResponseString(data.getString("value"), data.getString("iv"))
        return JSONObject(text)
    }

    private fun initContext(encryption: JSONObject) =
        NetCore.initContext(app, encryption.getString("apk_sign").lowercase(), encryption.getString("debug_apk_sign").lowercase())

    @Test
    fun listedSignatureOpensSessionAndSignatureVerifies() {
        AsdkBackend("app-1", "ab".repeat(20), certSha1.uppercase()).use { backend ->
            backend.addProduct("gems100", "100 gems", "99.00")
            val init = call(backend, "init_asdk", """{"app_id":"app-1"}""")
            assertEquals(backend.baseUrl, init.getJSONObject("hosts").getJSONArray("biz").getString(0))
            val encryption = init.getJSONObject("encryption")
            assertEquals("", initContext(encryption))

            val products = call(backend, "get_product", """{"prod_id":["gems100"],"pay_channel_id":0}""", encryption.getString("private_key"))
            assertEquals("99.00", products.getJSONObject("products").getJSONObject("gems100").getString("price"))

            val data = "order=1&amount=99.00".toByteArray()
            val signature = NetCore.sign(data, encryption.getString("private_key"))
            assertTrue(java.security.Signature.getInstance("SHA256withRSA").run {
                initVerify(backend.publicKey)
                update(data)
                verify(signature)
            })
        }
    }

    @Test
    fun unlistedSignatureIsRefused() {
        AsdkBackend("app-1", "ab".repeat(20), "cd".repeat(20)).use { backend ->
            val encryption = call(backend, "init_asdk", """{"app_id":"app-1"}""").getJSONObject("encryption")
            assertNotEquals("", initContext(encryption))
            assertEquals("", NetCore.getGZipRequestString("{}".toByteArray(), ByteArray(16)))
        }
    }
}
