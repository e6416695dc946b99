package com.renrinex.android.asdk.core.manager

import android.content.Context
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.GzipRequestInterceptor
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.utils.EncryptedRequestBuilder
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Sends the SDK's server methods (init_asdk, get_pay_list, get_product, create_order, verify,
 * query_order, get_open_info, login, get_config): the JSON of the request is encoded by
 * EncryptedRequestBuilder and POSTed, gzipped, to "<host>/app/<method>". A host that cannot be
 * reached is switched for the next one of HostManager; the answer goes to the callback as it is.
 */
object NetManager {
    private val logger = LoggerFactory.getLogger("NetManagerLog")

    private val JSON_TYPE = "application/json; charset=utf-8".toMediaType()

    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(GzipRequestInterceptor())
            .build()
    }

    @JvmStatic
    fun request(context: Context, method: String, json: String, callback: NetCallback) {
        HostManager.load(context)
        val type = if (method == "init_asdk") HostManager.TYPE_INIT else HostManager.TYPE_ASDK
        send(method, json, type, HostManager.getHost(type, true), 1, null, callback)
    }

    private fun send(
        method: String,
        json: String,
        type: String,
        host: String?,
        retry: Int,
        lastError: IOException?,
        callback: NetCallback
    ) {
        if (host.isNullOrEmpty()) {
            callback.onFailure(lastError ?: IOException("no host for method $method"))
            return
        }
        val request = try {
            val body = EncryptedRequestBuilder.buildEncryptedRequest(json, method).toString()
            val builder = newRequestBuilder("$host/app/$method")
            buildParams(method).forEach { (name, value) -> builder.header(name, value) }
            builder.post(body.toRequestBody(JSON_TYPE)).build()
        } catch (e: Throwable) {
            logger.error("method: $method, build request failed. $e", e)
            callback.onFailure(e as? IOException ?: IOException("build request failed: $method", e))
            return
        }
        logger.debug("method: $method, url: ${request.url}, retry: $retry")
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logger.debug("method: $method, host $host failed: $e")
                HostManager.switchHost(host, type, retry)
                send(method, json, type, HostManager.getHost(type, false), retry + 1, e, callback)
            }

            override fun onResponse(call: Call, response: Response) {
                callback.onResponse(call, response)
            }
        })
    }

    /**
     * Logs the status of an answer before its body is read. The backend sends no device-id data
     * back, so there is nothing else to take over from it.
     */
    @JvmStatic
    fun optimizeQimei(response: Response) {
        logger.debug("response of ${response.request.url}: ${response.code}")
    }

    /**
     * A request to [url] with the headers every call carries: app id, package, SDK version and
     * APK channel.
     */
    @JvmStatic
    fun newRequestBuilder(url: String): Request.Builder {
        val app = ASDKManager.app
        return Request.Builder()
            .url(url)
            .header("asdk-app-id", runCatching { ASDKManager.getAppId() }.getOrDefault(""))
            .header("asdk-package", app.packageName)
            .header("asdk-version", ClientUtils.getVersion())
            .header("asdk-channel", runCatching { ClientUtils.readChannel() }.getOrDefault(""))
    }

    /**
     * The per-call headers: the method, the time in seconds and the signature of both with the key
     * init_asdk gave (empty before that).
     */
    @JvmStatic
    fun buildParams(method: String): Map<String, String> {
        val ts = (System.currentTimeMillis() / 1000L).toString()
        return linkedMapOf(
            "asdk-method" to method,
            "asdk-ts" to ts,
            "asdk-sign" to ASDKManager.sign(method + ts)
        )
    }
}
