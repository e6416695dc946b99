/*
 * Runs the verify request. VerifyRunnable serializes a VerifyReq and sends it via
 * NetManager.request, and VerifyCallback completes the waiting coroutine. An IOException resumes
 * the continuation directly. A response is posted to the JNI handler, where VerifyResponseRunnable
 * checks the status, reads the body and checks the ApiRsp retcode. It then decodes the Base64 data
 * into iv and value, lets NetCore produce JSON and parses a VerifyRsp. Every branch either resumes
 * once and returns, or, after cancellation, closes the response without resuming.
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
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.VerifyRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

internal class VerifyRunnable constructor(
    private val req: VerifyReq,
    private val context: Context,
    private val continuation: CancellableContinuation<VerifyRsp>
) :
    Runnable {

    override fun run() {
        val sendRequestLog = LoggerFactory.getLogger("sendRequestLog")
        sendRequestLog.debug("method: verify, thread: ${Thread.currentThread()} ")
        // The request is encoded with its generated serializer into the params string that
        // NetManager.request sends under the method name verify.
        val params = JsonUtils.json.encodeToString(VerifyReq.serializer(), req)
        NetManager.request(
            context,
            "verify",
            params,
            VerifyCallback(sendRequestLog, continuation)
        )
    }

    class VerifyCallback(
        private val logger: Logger,
        private val continuation: CancellableContinuation<VerifyRsp>
    ) : NetCallback {

        override fun onFailure(e: IOException) {
            logger.debug("method: verify, onFailure: ${e.message}")
            // Only an active continuation is resumed, because resuming one twice throws and a
            // cancelled one has no caller waiting.
            if (continuation.isActive) {
                continuation.resumeWithException(e)
            }
        }

        override fun onResponse(call: Call, response: Response) {
            // The callback thread only posts; reading, decoding and the resume all happen on the
            // JNI handler thread.
            HandlerManager.getJniHandler().post(
                VerifyResponseRunnable(
                    continuation,
                    response,
                    logger,
                    "verify"
                )
            )
        }

        class VerifyResponseRunnable(
            private val continuation: CancellableContinuation<VerifyRsp>,
            private val response: Response,
            private val logger: Logger,
            private val method: String
        ) : Runnable {

            override fun run() {
                // This check runs on the handler thread, so a cancellation that lands between the
                // network reply and this point still closes the response without resuming.
                if (!continuation.isActive) {
                    response.close()
                    return
                }
                // A non-200 status, for example 403, becomes createWithHttpMessage("verify", 403,
                // message), and the response is closed because its body is never read.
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
                // This is called only for 200 responses and before the body is consumed.
                NetManager.optimizeQimei(response)
                // The non-local return from onFailure exits run, so getOrThrow never throws here;
                // string() reads and closes the body.
                val responseString: String? = runCatching { response.body?.string() }.onFailure {
                    ErrorReporter.resumeWithError(it, continuation)
                    return
                }.getOrThrow()
                // This branch is reached only with code 200, so the error carries 200 and the
                // response message.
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
                    // If iv or value is absent, the text "null" is what gets passed to NetCore.
                    val iv = map["iv"].toString()
                    val value = map["value"].toString()
                    val result = if (method == "init_asdk") {
                        NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
                    } else {
                        NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
                    }

                    runCatching {
                        JsonUtils.json.decodeFromString(VerifyRsp.serializer(), result)
                    }.onFailure {
                        ErrorReporter.resumeWithError(it, continuation)
                        return
                    }.onSuccess {
                        // The parsed VerifyRsp becomes the suspended caller's result.
                        continuation.resume(it)
                    }
                }
            }
        }
    }
}
