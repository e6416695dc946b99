/*
 * Validates and decodes one HTTP response into a GetPayListRsp for the suspended getPayList
 * caller, using the same step order as CreateOrderResponseHandler with only the final type
 * changed. Several conditions must hold before NetCore produces the JSON text for GetPayListRsp: a
 * 200 status, a non-null readable body, an ApiRsp envelope with a retcode of 0, Base64-decodable
 * data, and an inner map with iv and value. The first failing step passes its error to the
 * continuation, directly or through ErrorReporter.resumeWithError, and ends run().
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64

import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.channel.rustore.ErrorReporter
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.utils.JsonUtils

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString

import okhttp3.Response

import java.io.IOException

// 单独的Runnable类处理响应
internal class GetPayListResponseHandler(
    private val continuation: CancellableContinuation<GetPayListRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
) : Runnable {
    override fun run() {
        // A cancelled caller means the response is closed without reading the body.
        if (!continuation.isActive) {
            response.close()
            return
        }
        // A non-200 code, for example 500 or 204, becomes an ASDKNetworkException with the HTTP
        // code and message, and the unread response is closed.
        if (response.code != 200) {
            logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
            continuation.resumeWithException(
                ASDKNetworkException.createWithHttpMessage(
                    method,
                    response.code,
                    response.message
                )
            )
            response.close()
            return
        }

        // This runs only for 200 responses and before the body is consumed.
        NetManager.optimizeQimei(response)

        // A null body becomes an HTTP-style exception with code 200, while an IOException during
        // the read goes through ErrorReporter instead.
        val data = try {
            response.body?.string()
        } catch (e: IOException) {
            ErrorReporter.resumeWithError(e, continuation)
            return
        } ?: run {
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

        runCatching {
            JsonUtils.json.decodeFromString<ApiRsp>(data)
        }.onFailure { e ->
            ErrorReporter.resumeWithError(e, continuation)
            return
        }.onSuccess { rsp ->
            if (rsp.retcode != 0) {
                // The server's own code overrides the HTTP status, and a retcode of 0 is the only
                // success value.
                logger.debug("method: $method, onFailure: ${rsp.retcode} msg: ${rsp.errmsg}")
                continuation.resumeWithException(ASDKNetworkException.createWithErrmsg(method, rsp.retcode, rsp.errmsg))
                return
            }
            val decodedBytes = try {
                // The data field is Base64 text, and bad characters or bad padding throw
                // IllegalArgumentException, which is routed to ErrorReporter.
                Base64.decode(rsp.data, Base64.DEFAULT)
            } catch (e: IllegalArgumentException) {
                ErrorReporter.resumeWithError(e, continuation)
                return
            }
            // Malformed UTF-8 sequences are replaced rather than thrown, so such errors surface at
            // the map decode below.
            val decodedText = String(decodedBytes, Charsets.UTF_8)

            val map = runCatching {
                JsonUtils.decodeMap(decodedText)
            }.onFailure { e ->
                ErrorReporter.resumeWithError(e, continuation)
                // These lambdas are inline, so this return leaves run(), and a failed map decode
                // never reaches the iv and value reads.
                return
            }.getOrNull()

            // A missing key yields the string "null", not an error.
            val iv = "${map?.get("iv")}"
            val value = "${map?.get("value")}"

            val rspData = if (method == "init_asdk") {
                NetCore.getInitGZipResponseString(value, iv)
            } else {
                NetCore.getGZipResponseString(value, iv)
            }.replace("\u0007", "")

            // The body was already closed by string(), so a successful decode only has to resume
            // the caller with the value.
            runCatching {
                JsonUtils.json.decodeFromString<GetPayListRsp>(rspData)
            }.onFailure { e ->
                ErrorReporter.resumeWithError(e, continuation)
                return
            }.onSuccess {
                continuation.resume(it)
            }
        }
    }
}
