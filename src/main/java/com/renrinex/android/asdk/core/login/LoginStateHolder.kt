package com.renrinex.android.asdk.core.login

class LoginStateHolder {
    /**
     * Starts idle and is replaced with Logging when a login method is clicked.
     */
    var state: LoginState = LoginState.IdleState
}
