/*
 * Login lifecycle states: idle, logging with its task, success with user info, or failure with a
 * nullable error.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.login.task.LoginTask

sealed class LoginState {
    object IdleState : LoginState()
    data class Logging(val loginTask: LoginTask) : LoginState()
    data class LoginSuccess(val loginId: String, val userInfo: LoginUserInfo) : LoginState()
    data class LoginFail(val loginId: String, val error: Throwable?) : LoginState()
}
