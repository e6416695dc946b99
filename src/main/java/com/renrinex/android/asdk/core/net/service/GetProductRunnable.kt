/*
 * Sends a get_product request and completes a coroutine continuation with either the parsed
 * GetProductRsp or an exception. GetProductRunnable encodes the request and hands it to
 * NetManager.request with a GetProductCallback. Transport failures resume at once, while responses
 * are posted to the JNI handler for GetProductResponseRunnable. That runnable walks a fixed chain:
 * HTTP status, body text, ApiRsp envelope, retcode, Base64 data, the iv/value map, NetCore
 * decoding, then GetProductRsp parsing. The first failing step resumes with an exception and
 * returns, so the continuation is resumed at most once.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.channel.rustore.ErrorReporter
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class GetProductRunnable(private val req: GetProductReq, private val context: Context, private val continuation: CancellableContinuation<GetProductRsp>) : Runnable {

    override fun run() {
        // The same logger is passed to the callback, so send and response lines appear under the
        // one sendRequestLog name.
        val sendRequestLog = LoggerFactory.getLogger("sendRequestLog")
        sendRequestLog.debug("method: get_product, thread: ${Thread.currentThread()} ")
        val params = JsonUtils.json.encodeToString(GetProductReq.serializer(), req)
        NetManager.request(
            context,
            "get_product",
            params,
            GetProductCallback(sendRequestLog, continuation)
        )
    }

    class GetProductCallback(private val logger: Logger, private val continuation: CancellableContinuation<GetProductRsp>) : NetCallback {

        override fun onFailure(e: IOException) {
            logger.debug("method: get_product, onFailure: ${e.message}")
            // This guards against resuming a cancelled or already-resumed continuation, since a
            // second resume would throw.
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // The unread Response goes to the JNI handler thread, which does all parsing and
            // resumes the continuation.
            HandlerManager.getJniHandler().post(GetProductResponseRunnable(continuation, response, logger, "get_product"))
        }

        class GetProductResponseRunnable(
            private val continuation: CancellableContinuation<GetProductRsp>,
            private val response: Response,
            private val logger: Logger,
            private val method: String
        ) : Runnable {

            override fun run() {
                // A cancelled caller will never read the body, so the response is closed to free
                // the connection.
                if (!continuation.isActive) {
                    response.close()
                    return
                }
                // Any status other than 200, such as 404 or 500, fails with that code and message.
                // The body is never read, so the response is closed here.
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
                // The return inside onFailure leaves run, so getOrThrow is reached only on
                // success; string() reads the whole body and closes it.
                val responseString: String? = runCatching { response.body?.string() }.onFailure {
                    ErrorReporter.resumeWithError(it, continuation)
                    return
                }.getOrThrow()
                // A null body fails with createWithHttpMessage using code 200, because non-200 responses
                // returned earlier.
                if (responseString == null) {
                    logger.debug("method: $method, onFailure: string is null")
                    continuation.resumeWithException(
                        ASDKNetworkException.createWithHttpMessage(method, response.code, response.message)
                    )
                    return
                }

                // A parse failure of the envelope goes to ErrorReporter.resumeWithError along with
                // the continuation, as does every later decoding failure.
                runCatching {
                    JsonUtils.json.decodeFromString(ApiRsp.serializer(), responseString)
                }.onFailure {
                    ErrorReporter.resumeWithError(it, continuation)
                    return
                }.onSuccess { apiRsp ->
                    if (apiRsp.retcode != 0) {
                        // A retcode of 0 is the only success value. Anything else becomes a
                        // createWithErrmsg error carrying errmsg.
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
                    // A missing key is null, and toString makes it the text "null" rather than
                    // failing at this point.
                    val iv = map["iv"].toString()
                    val value = map["value"].toString()
                    val result = if (method == "init_asdk") {
                        NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
                    } else {
                        NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
                    }

                    runCatching {
                        JsonUtils.json.decodeFromString(GetProductRsp.serializer(), result)
                    }.onFailure {
                        ErrorReporter.resumeWithError(it, continuation)
                        return
                    }.onSuccess {
                        continuation.resume(it)
                    }
                }
            }
        }
    }
}
