/*
 * Turns a raw HTTP response into a QueryOrderRsp and resumes the waiting coroutine, stopping at
 * the first stage that goes wrong. The stages run in a fixed order: status check, body read, outer
 * ApiRsp JSON with its retcode, Base64 decoding of its data field, a JSON map holding value and
 * iv, a NetCore call that yields a JSON string, and QueryOrderRsp decoding. Each stage wrapped in
 * try resumes the continuation with the caught exception and returns, so later stages never run on
 * bad input.
 */
package com.renrinex.android.asdk.core.net.service

import android.util.Base64
import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.core.NetCore
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.ApiRsp
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class QueryOrderResponseTask(
    private val continuation: CancellableContinuation<QueryOrderRsp>,
    private val response: Response,
    private val logger: Logger,
    private val method: String
) : Runnable {

    override fun run() {
        // Cancelled or already resumed: nothing will read the result, so the response is only
        // released.
        if (!continuation.isActive) {
            response.close()
            return
        }

        // if server error goto onFailure;
        if (response.code != 200) {
            logger.debug("method: $method, onFailure: ${response.code}, onFailure: ${response.message}")
            response.close()
            // The error carries the method name, status code and status message; for example, a
            // 500 ends the call here without reading the body.
            val err = ASDKNetworkException.createWithHttpMessage(method, response.code, response.message)
            continuation.resumeWithException(err)
            return
        }
        NetManager.optimizeQimei(response)
        val originBody: String? = try {
            // OkHttp's string() reads the whole body and closes it, so this is the only read of
            // the body; a read error fails the call with that IOException.
            response.body?.string()
        } catch (e: IOException) {
            continuation.resumeWithException(e)
            return
        }
        // A missing body gets the same HTTP-style error as a bad status, even though the status
        // here was 200.
        if (originBody == null) {
            logger.debug("method: $method, onFailure: string is null")
            val err = ASDKNetworkException.createWithHttpMessage(method, response.code, response.message)
            continuation.resumeWithException(err)
            return
        }

        // get ApiRsp bean first;
        val apiRsp = try {
            JsonUtils.json.decodeFromString(ApiRsp.serializer(), originBody)
        } catch (e: Throwable) {
            continuation.resumeWithException(e)
            return
        }
        // Any retcode other than 0 fails the call with retcode and errmsg, and the data field is
        // never decoded.
        if (apiRsp.retcode != 0) {
            logger.debug("method: $method, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")
            val err = ASDKNetworkException.createWithErrmsg(method, apiRsp.retcode, apiRsp.errmsg)
            continuation.resumeWithException(err)
            return
        }

        // process data string later;
        val bytes = try {
            // Malformed Base64 in data makes decode throw IllegalArgumentException.
            Base64.decode(apiRsp.data, Base64.DEFAULT)
        } catch (e: IllegalArgumentException) {
            continuation.resumeWithException(e)
            return
        }
        // Kotlin's String(ByteArray) reads the bytes as UTF-8.
        val dataStr = String(bytes)
        val dataEncrypt = try {
            JsonUtils.decodeMap(dataStr)
        } catch (e: Throwable) {
            continuation.resumeWithException(e)
            return
        }
        // A missing iv or value entry becomes the text "null" here, because toString() also
        // accepts null.
        val iv = dataEncrypt["iv"].toString()
        val value = dataEncrypt["value"].toString()
        val data: String = if (method == "init_asdk") {
            NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
        } else {
            NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
        }

        val queryOrderRsp = try {
            JsonUtils.json.decodeFromString(QueryOrderRsp.serializer(), data)
        } catch (e: Throwable) {
            continuation.resumeWithException(e)
            return
        }

        continuation.resume(queryOrderRsp)
    }
}
