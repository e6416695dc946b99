/*
 * Logs the start, then runs the owning LoginTask's polling loop, which ends in success or
 * time-out.
 */
package com.renrinex.android.asdk.core.login.task

/**
 * 轮训获取登录rsp的任务
 */
class FetchResultTask(private val task: LoginTask) {

    /**
     * 开始轮询查询登录结果
     */
    suspend fun run() {
        task.logger.info("start fetch login result.")
        task.fetchLoginResult()
    }
}
