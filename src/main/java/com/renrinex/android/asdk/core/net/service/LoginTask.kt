/*
 * Performs login. run serializes LoginReq and sends it as the login method through
 * NetManager.request, and the suspended caller gets back a LoginRsp or an exception through its
 * CancellableContinuation. LoginCallback resumes with the IOException on a transport failure and
 * otherwise posts a LoginResponseHandler to the JNI handler. There the reply passes five gates in
 * fixed order: HTTP 200, a decodable ApiRsp, retcode 0, Base64 data forming an iv/value map, and a
 * decodable LoginRsp after NetCore unpacking. The first gate that fails ends the run with its
 * error.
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
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import okhttp3.Call
import okhttp3.Response
import java.io.IOException

internal class LoginTask(
  private val request: LoginReq,
  private val context: Context,
  private val continuation: CancellableContinuation<LoginRsp>
) : Runnable {

  /**
   * The logger is created on each run under the name "sendRequestLog" and travels to the callback
   * and the response handler.
   */
  override fun run() {
    val logger = LoggerFactory.getLogger("sendRequestLog")
    logger.debug("method: $METHOD, thread: ${Thread.currentThread()} ")
    val data = JsonUtils.json.encodeToString(request)
    NetManager.request(context, METHOD, data, LoginCallback(logger, continuation))
  }

  class LoginCallback(private val logger: Logger, private val continuation: CancellableContinuation<LoginRsp>) : NetCallback {
    /**
     * The isActive guard means a cancelled login ignores a late transport failure instead of
     * resuming a finished coroutine.
     */
    override fun onFailure(exception: IOException) {
      logger.debug("method: $METHOD, onFailure: ${exception.message}")

      if (continuation.isActive) {
        continuation.resumeWith(Result.failure(exception))
      }
    }

    override fun onResponse(call: Call, response: Response) {
      // The response, continuation, logger and METHOD are handed on; all reading happens once the
      // post runs.
      HandlerManager.getJniHandler().post(LoginResponseHandler(continuation, response, logger, METHOD))
    }
  }

  class LoginResponseHandler(
    private val continuation: CancellableContinuation<LoginRsp>,
    private val response: Response,
    private val logger: Logger,
    private val methodName: String
  ) : Runnable {

    override fun run() {
      // Closes the response and skips all work if the continuation was cancelled or already resumed
      // before this runnable ran.
      if (continuation.isActive.not()) {
        response.close()
        return
      }
      // 判断响应是否成功
      if (response.code != 200) {
        logger.debug("method: $methodName, onFailure: ${response.code}, onFailure: ${response.message}")

        // Closing first releases the unread body; a 500, for example, resumes with
        // createWithHttpMessage(methodName, 500, message).
        response.close()
        continuation.resumeWith(Result.failure(ASDKNetworkException.createWithHttpMessage(methodName, response.code, response.message)))
        return
      }

      // Sees the response after the status check and before the body is read.
      NetManager.optimizeQimei(response)

      // 获取响应数据
      val responseData = try {
        response.body?.string()
      } catch (e: IOException) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }

      // A 200 whose body is null becomes createWithHttpMessage with code 200 and the response's
      // message.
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

      // Any retcode other than 0 fails with createWithErrmsg and the server's errmsg.
      if (apiRsp.retcode != 0) {
        logger.debug("method: $methodName, onFailure: ${apiRsp.retcode} msg: ${apiRsp.errmsg}")

        continuation.resumeWith(Result.failure(ASDKNetworkException.createWithErrmsg(methodName, apiRsp.retcode, apiRsp.errmsg)))
        return
      }

      val decodeData = try {
        // An IllegalArgumentException from malformed Base64 goes to ErrorReporter; other
        // exceptions from this line are not caught here.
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

      // If the map has no iv or value, Kotlin's toString on null supplies the text "null" instead
      // of failing.
      val iv = map["iv"].toString()

      val value = map["value"].toString()
      // The branch rests only on methodName; with "login" the general getGZipResponseString runs,
      // and U+0007 characters are cut from its text before LoginRsp decoding.
      val result = if (methodName == "init_asdk") {
        NetCore.getInitGZipResponseString(value, iv).replace("\u0007", "")
      } else {
        NetCore.getGZipResponseString(value, iv).replace("\u0007", "")
      }
      val loginRsp = try {
        JsonUtils.json.decodeFromString<LoginRsp>(result)
      } catch (e: Throwable) {
        ErrorReporter.resumeWithError(e, continuation)
        return
      }
      // 成功，执行成功方法
      continuation.resumeWith(Result.success(loginRsp))
    }
  }

  companion object {
    private const val METHOD = "login"
  }
}
