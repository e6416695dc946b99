/*
 * Turns one HTTP response into either a CreateOrderRsp or an exception for the waiting coroutine.
 * The checks run in a fixed order: the caller is still active, the HTTP status is 200, the body is
 * readable, and the outer ApiRsp JSON has a retcode of 0. Then the data must decode from Base64,
 * the inner JSON map supplies iv and value to a NetCore call, and the result must decode as
 * CreateOrderRsp. The first failing step hands its error to the continuation, either directly or
 * through ErrorReporter.resumeWithError, and returns at once, so later steps never see partial
 * data.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64

import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.channel.rustore.ErrorReporter
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.utils.JsonUtils

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString

import okhttp3.Response

import java.io.IOException

// 单独的Runnable类处理响应
internal class CreateOrderResponseHandler(
    private val continuation: CancellableContinuation<CreateOrderRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
) : Runnable {
    override fun run() {
        // If the caller was cancelled, the response is closed and the body is never read.
        if (!continuation.isActive) {
            response.close()
            return
        }

        // Only exactly 200 counts as success. A 201 or 204 also takes this path and is reported
        // with its HTTP code and message.
        if (response.code != 200) {
            logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
            continuation.resumeWithException(
                ASDKNetworkException.createWithHttpMessage(
                    method,
                    response.code,
                    response.message
                )
            )
            // The body is never read on this path, so the response is closed here explicitly.
            response.close()
            return
        }

        // This receives the whole response after the status check and before the body is read, so
        // it only ever sees 200 responses.
        NetManager.optimizeQimei(response)

        // OkHttp's string() reads the entire body into memory and closes it. An IOException during
        // the read goes to ErrorReporter, and a null body falls through to the run block below.
        val data = try {
            response.body?.string()
        } catch (e: IOException) {
            ErrorReporter.resumeWithError(e, continuation)
            return
        } ?: run {
            // A missing body is reported like an HTTP error, but it carries code 200 and the
            // response message.
            logger.debug("method: $method, onFailure: string is null")
            continuation.resumeWithException(
                ASDKNetworkException.createWithHttpMessage(
                    method,
                    response.code,
                    response.message
                )
            )
            return
        }

        // The outer envelope decides success through retcode and errmsg, and its data field holds
        // the payload as Base64 text.
        runCatching {
            JsonUtils.json.decodeFromString<ApiRsp>(data)
        }.onFailure { e ->
            ErrorReporter.resumeWithError(e, continuation)
            return
        }
            .onSuccess { rsp ->
                if (rsp.retcode != 0) {
                    // Any nonzero retcode, positive or negative, is a server-side failure that
                    // carries the server's errmsg, even though the HTTP status was 200.
                    logger.debug("method: $method, onFailure: ${rsp.retcode} msg: ${rsp.errmsg}")
                    continuation.resumeWithException(
                        ASDKNetworkException.createWithErrmsg(
                            method,
                            rsp.retcode,
                            rsp.errmsg
                        )
                    )
                    return
                }
                val decodedBytes = try {
                    // Base64.DEFAULT tolerates line breaks. Bad characters or bad padding throw
                    // IllegalArgumentException, which is caught below.
                    Base64.decode(rsp.data, Base64.DEFAULT)
                } catch (e: IllegalArgumentException) {
                    ErrorReporter.resumeWithError(e, continuation)
                    return
                }
                // Malformed UTF-8 sequences are replaced rather than thrown, so bad bytes only
                // show up as a failure in the map decode below.
                val decodedText = String(decodedBytes, Charsets.UTF_8)
                val map = runCatching {
                    JsonUtils.decodeMap(decodedText)
                }.onFailure { e ->
                    ErrorReporter.resumeWithError(e, continuation)
                    // runCatching and onFailure are inline, so this return leaves run() itself;
                    // without it, execution would continue with a null map.
                    return
                }.getOrNull()

                // If the map lacks the iv or value key, string interpolation turns the null into
                // the text "null", and that text is what NetCore receives.
                val iv = "${map?.get("iv")}"
                val value = "${map?.get("value")}"
                val rspData = if (method == "init_asdk") {
                    NetCore.getInitGZipResponseString(value, iv)
                } else {
                    NetCore.getGZipResponseString(value, iv)
                }.replace("\u0007", "")

                // Decoding the inner JSON is the last check, and only a successful decode resumes
                // the caller with a value.
                runCatching {
                    JsonUtils.json.decodeFromString<CreateOrderRsp>(rspData)
                }.onFailure { e ->
                    ErrorReporter.resumeWithError(e, continuation)
                    return
                }.onSuccess {
                    continuation.resume(it)
                }
            }
    }
}
