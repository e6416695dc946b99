/*
 * Wraps a caller's LoginListener so that every outcome also updates shared login state. The new
 * LoginState is recorded first, then the wrapped listener is called, then
 * LoginManager.currentLoginTask is cleared and the current dialog is closed.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.DialogActivity

class LoginListenerProxy(
    private val listener: LoginListener
): LoginListener {
    override fun onFailed(loginId: String, error: Throwable) {
        LoginManager.logger.info("登录失败, ${error.message}")
        LoginManager.getLoginStateHolder().state = LoginState.LoginFail(loginId, error)
        listener.onFailed(loginId, error)
        // Cleared only after the wrapped listener returns, so the field is still set while that
        // listener runs.
        LoginManager.currentLoginTask = null
        DialogActivity.closeCurrent()
    }

    override fun onSucceed(loginId: String, userInfo: LoginUserInfo) {
        // An openId equal to the text "null" is treated as a failed parse and routed through
        // onFailed. State, task and dialog are then cleaned up as for any other failure.
        if (userInfo.openId == "null") {
            onFailed(loginId, Throwable("userInfo_parse_error:${userInfo}"))
            return
        }
        LoginManager.logger.info("登录成功, user: $userInfo")
        LoginManager.getLoginStateHolder().state = LoginState.LoginSuccess(loginId, userInfo)
        listener.onSucceed(loginId, userInfo)
        LoginManager.currentLoginTask = null
        DialogActivity.closeCurrent()
    }
}
