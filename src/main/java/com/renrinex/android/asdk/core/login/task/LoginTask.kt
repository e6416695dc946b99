/*
 * Tracks one login attempt by id, method and listener, with two coroutine jobs for polling and
 * auto time-out. fetchLoginResult polls the service up to three times and ends in success or
 * time-out, while failWith ends it with a given error. Each ending calls the listener on the main
 * dispatcher, then cancels whichever stored jobs are set.
 */
package com.renrinex.android.asdk.core.login.task

import com.renrinex.android.asdk.base.ASDKNetworkException
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginTimeOutException
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginReporter
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.OpenInfo
import com.renrinex.android.asdk.core.net.entity.UserInfo
import com.renrinex.android.asdk.core.net.entity.checkLegal

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * 登录任务，这里每个任务内定义了如果完成登录
 */
abstract class LoginTask(
    val loginId: String,
    val loginMethod: LoginMethod,
    val listener: LoginListener
) {

    companion object {
        /**
         * Ten one-second waits, of which fetchLoginResult uses only the first three, clamping
         * larger epochs to the last index.
         */
        private val retryDelays = Array(10) { 1000 }
    }

    internal val logger = LoggerFactory.getLogger("loginLog|LoginManagerLogTask")

    /**
     * closeJobs cancels these only when they are set here; null means there is nothing to stop.
     */
    var fetchJob: Job? = null
    var timeOutJob: Job? = null

    /**
     * Notifies the listener on the main thread before cancelling jobs; unlike onTimeOut, it sends
     * nothing to LoginReporter.
     */
    internal suspend fun failWith(error: Throwable) {
        withContext(Dispatchers.Main) {
            listener.onFailed(loginId, error)
        }
        closeJobs()
    }

    fun closeJobs() {
        if (fetchJob != null) {
            logger.info("close fetch login result..")
            fetchJob?.cancel()
        }

        if (timeOutJob != null) {
            logger.info("close time out listener.")
            timeOutJob?.cancel()
        }
    }


    /**
     * 开始执行任务
     */
    open fun logActivity(activity: LoginActivity) {
        logger.info("login $loginMethod, listener: ${listener.hashCode()}")
    }


    /**
     * 最多轮询3轮，如果能够查询到合法的登录结果，那么本次登录成功，否则按超时处理
     */
    internal suspend fun fetchLoginResult() {
        logger.info("begin fetch login result.")
        var result = false
        for (epoch in 0 until 3) {
            // For epoch 2, coerceAtMost(9) keeps index 2, giving a 1000 ms wait.
            val nextDelayTime = retryDelays[epoch.coerceAtMost(retryDelays.lastIndex)]
            logger.info("epoch: $epoch begin. nextDelayTime: $nextDelayTime")

            val rsp = try {
                ASDKManager.getService().getOpenInfo(GetOpenInfoReq(loginId))
            } catch (e: ASDKNetworkException) {
                logger.debug("epoch: $epoch fetch error, reason: ${e.method}")
                delay(nextDelayTime.toLong())
                continue
            }
            // Success needs retcode 0 and an openInfo that passes checkLegal; any other response
            // is logged and retried after the wait.
            if (rsp.retcode == 0 && rsp.openInfo.checkLegal()) {
                logger.info("login success.")
                onLoginSucceed(rsp.openInfo!!, rsp.userInfo)
                result = true
                break
            } else {
                logger.info("login no result, code: ${rsp.retcode}, msg: ${rsp.errmsg}, retry query after $nextDelayTime" + "ms")
            }

            delay(nextDelayTime.toLong())
        }
        logger.info("通过轮询是否找到结果: $result")
        // After three epochs without success, including runs where every request failed, the
        // attempt is reported as a time-out.
        if (!result) {
            onTimeOut()
        }
    }

    /**
     * Converts open and user info for the listener, stops both jobs, then reports the result,
     * using an empty openId when userInfo is null.
     */
    private suspend fun onLoginSucceed(openInfo: OpenInfo, userInfo: UserInfo?) {
        withContext(Dispatchers.Main) {
            listener.onSucceed(loginId, LoginUserInfo.convertFromOpenInfo(openInfo, userInfo))
        }
        closeJobs()
        // 登录结果埋点上报
        LoginReporter.reportLoginResult(loginId = loginId, loginMethod = loginMethod, error = null, openId = userInfo?.openId ?: "")
    }

    /**
     * Sends a fresh LoginTimeOutException to the listener and to LoginReporter.
     */
    private suspend fun onTimeOut() {
        withContext(Dispatchers.Main) {
            listener.onFailed(loginId, LoginTimeOutException())
        }
        closeJobs()
        // 登录结果埋点上报
        LoginReporter.reportLoginResult(loginId = loginId, loginMethod = loginMethod, error = LoginTimeOutException(), openId = "")
    }

    override fun toString(): String {
        return "login task, loginId: $loginId, type: $loginMethod, listener: ${listener.hashCode()}"
    }
}
