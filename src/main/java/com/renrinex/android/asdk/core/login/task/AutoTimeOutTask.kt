/*
 * Fails the owning LoginTask with an auto time-out exception once a one-minute coroutine delay has
 * passed.
 */
package com.renrinex.android.asdk.core.login.task

import com.renrinex.android.asdk.base.LoginAutoTimeOutException

import kotlinx.coroutines.delay

/**
 * 自动超时任务
 */
class AutoTimeOutTask(private val task: LoginTask) {

    /**
     * 等待一分钟后，以自动超时异常结束登录任务
     */
    suspend fun run() {
        delay(60000L)
        task.failWith(LoginAutoTimeOutException())
    }
}
