/*
 * Turns the network reply to SDK initialization into a resumed coroutine carrying the parsed
 * SDKInitRsp. SdkInitCallback implements NetCallback: onFailure resumes with the IOException, and
 * onResponse posts an SdkInitResponseHandler to the JNI handler. The handler validates the HTTP
 * status and the ApiRsp retcode, Base64-decodes the data into an iv and value map, unpacks it
 * through NetCore and decodes SDKInitRsp.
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
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

/**
 * SDK初始化
 * @property logger Logger
 * @property continuation CancellableContinuation<SDKInitRsp>
 */
internal class SdkInitCallback(private val logger: Logger, private val continuation: CancellableContinuation<SDKInitRsp>) :
  NetCallback {
  /**
   * A transport failure becomes the coroutine's failure as the plain IOException, and only while
   * the continuation is still active.
   */
  override fun onFailure(exception: IOException) {
    logger.debug("method: $METHOD, onFailure: ${exception.message}")

    if (continuation.isActive) {
      continuation.resumeWith(Result.failure(exception))
    }
  }

  override fun onResponse(call: Call, response: Response) {
    // METHOD is "init_asdk" here, so every handler posted from this callback takes the
    // getInitGZipResponseString branch below.
    HandlerManager.getJniHandler().post(SdkInitResponseHandler(continuation, response, logger, METHOD))
  }

  class SdkInitResponseHandler(
    private val continuation: CancellableContinuation<SDKInitRsp>,
    private val response: Response,
    private val logger: Logger,
    private val methodName: String
  ) : Runnable {

    override fun run() {
      // The continuation may be cancelled or already resumed before this posted runnable runs;
      // then the response is only closed.
      if (continuation.isActive.not()) {
        response.close()
        return
      }
      // 判断响应是否成功
      if (response.code != 200) {
        logger.debug("method: $methodName, onFailure: ${response.code}, onFailure: ${response.message}")

        // Any code other than 200 closes the unread response first; e.g. 503 fails with
        // createWithHttpMessage(methodName, 503, message).
        response.close()
        continuation.resumeWith(Result.failure(ASDKNetworkException.createWithHttpMessage(methodName, response.code, response.message)))
        return
      }

      // Receives the response once the status is known to be 200 and before its body is consumed.
      NetManager.optimizeQimei(response)

      // 获取响应数据
      val responseData = try {
        // Read failures are passed to ErrorReporter.resumeWithError rather than resumed here.
        response.body?.string()
      } catch (e: IOException) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      // A 200 with no body fails through createWithHttpMessage with code 200.
      if (responseData == null) {
        logger.debug("method: $methodName, onFailure: string is null")

        val error = ASDKNetworkException.createWithHttpMessage(methodName, response.code, response.message)
        continuation.resumeWith(Result.failure(error))
        return
      }

      // 解析json

      val apiRsp = try {
        // The Throwable catch covers every error type decodeFromString can throw, so any decoding
        // error goes to ErrorReporter.
        JsonUtils.json.decodeFromString<ApiRsp>(responseData)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      // retcode 0 is success; anything else fails with createWithErrmsg and errmsg.
      if (apiRsp.retcode != 0) {
        logger.debug("method: $methodName, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")

        continuation.resumeWith(Result.failure(ASDKNetworkException.createWithErrmsg(methodName, apiRsp.retcode, apiRsp.errmsg)))
        return
      }

      val decodeData = try {
        // Only IllegalArgumentException, raised by android.util.Base64 on malformed input, is
        // caught; the bytes are read as UTF-8 JSON.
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

      // A missing iv or value key reaches NetCore as the text "null", from Kotlin's toString on a
      // null value.
      val iv = map["iv"].toString()

      val value = map["value"].toString()
      val result = if (methodName == "init_asdk") {
        // U+0007 characters are removed from NetCore's output before it is decoded as SDKInitRsp.
        NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
      } else {
        NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
      }
      val sdkInitRsp = try {
        JsonUtils.json.decodeFromString<SDKInitRsp>(result)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }
      // 成功，执行成功方法
      continuation.resumeWith(Result.success(sdkInitRsp))
    }
  }

  companion object {
    private const val METHOD = "init_asdk"
  }
}
