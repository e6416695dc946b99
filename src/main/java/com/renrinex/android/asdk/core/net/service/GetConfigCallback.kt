/*
 * Turns the outcome of the get_config request into a single resumption of a coroutine
 * continuation. A transport failure resumes it at once with the IOException. A received response
 * is posted to the JNI handler and processed there by GetConfigResponseRunnable. That runnable
 * checks the HTTP status, reads the body, decodes the ApiRsp envelope and checks retcode, then
 * Base64-decodes data into a map with iv and value. NetCore turns those into JSON, which is parsed
 * as GetConfigRsp. Each failing step resumes with an exception and returns, so the continuation is
 * resumed at most once.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.channel.rustore.ErrorReporter
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class GetConfigCallback(private val logger: Logger, private val continuation: CancellableContinuation<Any?>) : NetCallback {

    override fun onFailure(e: IOException) {
        logger.debug("method: get_config, onFailure: ${e.message}")
        // Resuming an already-resumed continuation throws IllegalStateException, and a cancelled
        // one has no caller waiting, so only an active continuation is resumed.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The Response is handed over unread, so the body read, all decoding and the resume run on
        // the JNI handler thread rather than the calling thread.
        HandlerManager.getJniHandler().post(GetConfigResponseRunnable(continuation, response, logger, "get_config"))
    }

    class GetConfigResponseRunnable(private val continuation: CancellableContinuation<Any?>, private val response: Response, private val logger: Logger, private val method: String) : Runnable {

        override fun run() {
            // After cancellation nothing will read the body, so the response is closed here to
            // release its connection.
            if (!continuation.isActive) {
                response.close()
                return
            }
            if (response.code != 200) {
                logger.debug(
                    "method: " + method + ", onFailure: " + response.code +
                            ", onFailure: " + response.message
                )
                continuation.resumeWithException(
                    ASDKNetworkException.createWithHttpMessage(method, response.code, response.message)
                )
                response.close()
                return
            }
            NetManager.optimizeQimei(response)
            // onFailure is inline, so its return leaves run itself and getOrThrow is reached only
            // on success; string() reads the whole body and closes it.
            val responseString: String? = runCatching { response.body?.string() }.onFailure {
                ErrorReporter.resumeWithError(it, continuation)
                return
            }.getOrThrow()
            if (responseString == null) {
                logger.debug("method: $method, onFailure: string is null")
                continuation.resumeWithException(
                    ASDKNetworkException.createWithHttpMessage(method, response.code, response.message)
                )
                return
            }

            runCatching {
                JsonUtils.json.decodeFromString(ApiRsp.serializer(), responseString)
            }.onFailure {
                ErrorReporter.resumeWithError(it, continuation)
                return
            }.onSuccess { apiRsp ->
                if (apiRsp.retcode != 0) {
                    logger.debug("method: $method, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
                    continuation.resumeWithException(
                        ASDKNetworkException.createWithErrmsg(method, apiRsp.retcode, apiRsp.errmsg)
                    )
                    return
                }
                // The decoded data holds "value" and "iv", which NetCore turns into the response JSON.
                val str = kotlin.runCatching { String(Base64.decode(apiRsp.data, Base64.DEFAULT)) }.onFailure {
                    ErrorReporter.resumeWithError(it, continuation)
                    return
                }.getOrThrow()
                val map = kotlin.runCatching {
                    JsonUtils.decodeMap(str)
                }.onFailure {
                    ErrorReporter.resumeWithError(it, continuation)
                    return
                }.getOrThrow()
                // A missing key gives null, and toString turns it into the text "null", which is
                // passed on to NetCore unchanged.
                val iv = map["iv"].toString()
                val value = map["value"].toString()
                val result = if (method == "init_asdk") {
                    NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
                } else {
                    NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
                }

                runCatching {
                    JsonUtils.json.decodeFromString(GetConfigRsp.serializer(), result)
                }.onFailure {
                    ErrorReporter.resumeWithError(it, continuation)
                    return
                }.onSuccess {
                    // On success the parsed GetConfigRsp becomes the value the suspended caller
                    // receives as Any?.
                    continuation.resume(it)
                }
            }
        }
    }
}
