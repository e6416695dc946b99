/*
 * Sends the get_config request and resumes a suspended coroutine with the parsed GetConfigRsp or
 * an error. run encodes the request to JSON and hands it to NetManager.request with a
 * GetConfigCallback. A transport failure resumes with the IOException, while any response is
 * posted as a GetConfigResponseHandler to the JNI handler. That handler checks the HTTP status and
 * the envelope retcode, Base64-decodes the data field into a map, passes its value and iv through
 * NetCore and decodes the outcome. Each failing step returns right after resuming or passing the
 * error to ErrorReporter.resumeWithError, so later steps never see its input.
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
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

internal class GetConfigTask(
  private val request: GetConfigReq,
  private val context: Context,
  private val continuation: CancellableContinuation<GetConfigRsp>
) : Runnable {

  override fun run() {
    val logger = LoggerFactory.getLogger("sendRequestLog")
    logger.debug("method: $METHOD, thread: ${Thread.currentThread()} ")
    // Encoded with the shared JsonUtils.json instance; NetManager.request receives only the method
    // name and this string, not the request object.
    val data = JsonUtils.json.encodeToString(request)
    NetManager.request(context, METHOD, data, GetConfigCallback(logger, continuation))
  }

  class GetConfigCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<GetConfigRsp>
  ) : NetCallback {
    /**
     * Called when no response arrives. The IOException itself becomes the coroutine's failure, and
     * the isActive check skips a coroutine that is no longer active.
     */
    override fun onFailure(exception: IOException) {
      logger.debug("method: $METHOD, onFailure: ${exception.message}")

      if (continuation.isActive) {
        continuation.resumeWith(Result.failure(exception))
      }
    }

    override fun onResponse(call: Call, response: Response) {
      // The unread response is not touched on this callback's thread; the posted handler decides
      // whether to close it or read it.
      HandlerManager.getJniHandler().post(GetConfigResponseHandler(continuation, response, logger, METHOD))
    }
  }

  class GetConfigResponseHandler(
    private val continuation: CancellableContinuation<GetConfigRsp>,
    private val response: Response,
    private val logger: Logger,
    private val methodName: String
  ) : Runnable {

    override fun run() {
      // The continuation may be cancelled or already resumed before this posted runnable runs; the
      // response is then closed unread.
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

      // Runs with the 200 response before its body is consumed by string().
      NetManager.optimizeQimei(response)

      // 获取响应数据
      val responseData = try {
        response.body?.string()
      } catch (e: IOException) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      if (responseData == null) {
        logger.debug("method: $methodName, onFailure: string is null")

        val error = ASDKNetworkException.createWithHttpMessage(methodName, response.code, response.message)
        continuation.resumeWith(Result.failure(error))
        return
      }

      // 解析json

      val apiRsp = try {
        JsonUtils.json.decodeFromString<ApiRsp>(responseData)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      if (apiRsp.retcode != 0) {
        logger.debug("method: $methodName, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")

        continuation.resumeWith(Result.failure(ASDKNetworkException.createWithErrmsg(methodName, apiRsp.retcode, apiRsp.errmsg)))
        return
      }

      val decodeData = try {
        // android.util.Base64 signals malformed input with IllegalArgumentException, the only
        // exception caught here.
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

      // A missing key yields null, and toString on null gives the text "null", which then reaches
      // NetCore as the iv or value.
      val iv = map["iv"].toString()

      val value = map["value"].toString()
      // The init variant is used only when methodName equals "init_asdk". After NetCore returns,
      // every U+0007 character is removed before the text is decoded as GetConfigRsp.
      val result = if (methodName == "init_asdk") {
        NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
      } else {
        NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
      }
      val configRsp = try {
        JsonUtils.json.decodeFromString<GetConfigRsp>(result)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }
      // 成功，执行成功方法
      continuation.resumeWith(Result.success(configRsp))
    }
  }

  companion object {
    private const val METHOD = "get_config"
  }
}
