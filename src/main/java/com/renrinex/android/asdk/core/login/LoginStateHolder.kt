package com.renrinex.android.asdk.core.login

class LoginStateHolder {
    /**
     * Starts idle and is replaced with LoggingState when a login method is clicked.
     */
    var state: LoginState = LoginState.IdleState
}
