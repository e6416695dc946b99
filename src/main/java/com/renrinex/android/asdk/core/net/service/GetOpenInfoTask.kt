/*
 * Fetches open info. run posts a get_open_info request whose JSON body comes from GetOpenInfoReq,
 * and the caller's coroutine is resumed with a GetOpenInfoRsp or an exception. GetOpenInfoCallback
 * receives the network outcome: failures resume at once, and responses are posted to
 * HandlerManager's JNI handler as a GetOpenInfoResponseHandler. The handler unwraps the reply in
 * layers: HTTP status, then the ApiRsp envelope with its retcode, then Base64 data holding an iv
 * and value map, then NetCore unpacking, and finally GetOpenInfoRsp decoding. The continuation and
 * logger are passed from the task to the callback and on to the handler.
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
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

internal class GetOpenInfoTask(
  private val request: GetOpenInfoReq,
  private val context: Context,
  private val continuation: CancellableContinuation<GetOpenInfoRsp>
) : Runnable {

  override fun run() {
    val logger = LoggerFactory.getLogger("sendRequestLog")
    // Logs the thread run executes on; the response work later moves to the JNI handler regardless
    // of this thread.
    logger.debug("method: $METHOD, thread: ${Thread.currentThread()} ")
    val data = JsonUtils.json.encodeToString(request)
    NetManager.request(context, METHOD, data, GetOpenInfoCallback(logger, continuation))
  }

  class GetOpenInfoCallback(private val logger: Logger, private val continuation: CancellableContinuation<GetOpenInfoRsp>) :
    NetCallback {
    /**
     * Resumes with the raw IOException rather than an ASDKNetworkException; a coroutine no longer
     * active is left alone.
     */
    override fun onFailure(exception: IOException) {
      logger.debug("method: $METHOD, onFailure: ${exception.message}")

      if (continuation.isActive) {
        continuation.resumeWith(Result.failure(exception))
      }
    }

    override fun onResponse(call: Call, response: Response) {
      // Posting keeps the parsing, the NetCore work and the resume on the JNI handler; the
      // response is not closed here.
      HandlerManager.getJniHandler().post(GetOpenInfoResponseHandler(continuation, response, logger, METHOD))
    }
  }

  class GetOpenInfoResponseHandler(
    private val continuation: CancellableContinuation<GetOpenInfoRsp>,
    private val response: Response,
    private val logger: Logger,
    private val methodName: String
  ) : Runnable {

    override fun run() {
      // By the time this runs, the continuation may already be cancelled or resumed; nothing is
      // processed then, and the response is closed.
      if (continuation.isActive.not()) {
        response.close()
        return
      }
      // 判断响应是否成功
      if (response.code != 200) {
        logger.debug("method: $methodName, onFailure: ${response.code}, onFailure: ${response.message}")

        response.close()
        continuation.resumeWith(Result.failure(ASDKNetworkException.createWithHttpMessage(methodName, response.code, response.message)))
        return
      }

      NetManager.optimizeQimei(response)

      // 获取响应数据
      val responseData = try {
        // string() reads the whole body into memory. An IOException while reading is passed to
        // ErrorReporter.resumeWithError instead of resuming here.
        response.body?.string()
      } catch (e: IOException) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      // An empty body on a 200 is reported through createWithHttpMessage with code 200.
      if (responseData == null) {
        logger.debug("method: $methodName, onFailure: string is null")

        val error = ASDKNetworkException.createWithHttpMessage(methodName, response.code, response.message)
        continuation.resumeWith(Result.failure(error))
        return
      }

      // 解析json

      val apiRsp = try {
        // Every Throwable is caught, so any decoding error, whatever its type, goes to
        // ErrorReporter.
        JsonUtils.json.decodeFromString<ApiRsp>(responseData)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      // Only retcode 0 counts as success; other codes become createWithErrmsg carrying errmsg.
      if (apiRsp.retcode != 0) {
        logger.debug("method: $methodName, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")

        continuation.resumeWith(Result.failure(ASDKNetworkException.createWithErrmsg(methodName, apiRsp.retcode, apiRsp.errmsg)))
        return
      }

      val decodeData = try {
        // DEFAULT flags decode standard Base64. The bytes are read as UTF-8 and must form the JSON
        // map with iv and value, or decodeMap's error is caught below.
        Base64.decode(apiRsp.data, Base64.DEFAULT).toString(Charsets.UTF_8)
      } catch (e: IllegalArgumentException) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }
      val map = try {
        JsonUtils.decodeMap(decodeData)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      // Both lookups turn a missing key into the four-letter text "null" through Kotlin's nullable
      // toString.
      val iv = map["iv"].toString()

      val value = map["value"].toString()
      // methodName decides the NetCore entry point; for "get_open_info" the general
      // getGZipResponseString runs. Every U+0007 character is then stripped from its result before
      // decoding.
      val result = if (methodName == "init_asdk") {
        NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
      } else {
        NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
      }
      val openInfoRsp = try {
        JsonUtils.json.decodeFromString<GetOpenInfoRsp>(result)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }
      // 成功，执行成功方法
      continuation.resumeWith(Result.success(openInfoRsp))
    }
  }

  companion object {
    private const val METHOD = "get_open_info"
  }
}
