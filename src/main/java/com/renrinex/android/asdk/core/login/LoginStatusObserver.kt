/*
 * Reacts to the app moving between foreground and background during a login. When a login task is
 * current and its method is neither webview nor Huawei, such as TYPE_APP, it asks LoginManager to
 * fetch the login result. A null current task is treated as a finished login, so nothing is
 * fetched.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.LoginMethod

class LoginStatusObserver : ASDKAppLifecycleManager.StateListener {

    override fun onStateChanged(isForeground: Boolean) {
        LoginManager.logger.info("login statusChange: isForeground:$isForeground, loggingTask:${LoginManager.currentLoginTask}")
        if (LoginManager.currentLoginTask == null) {
            LoginManager.logger.info("登录成功/登录失败,无需轮询")
            return
        }
        if (LoginManager.currentLoginTask!!.loginMethod.type != LoginMethod.TYPE_WEBVIEW && LoginManager.currentLoginTask!!.loginMethod.type != LoginMethod.TYPE_HUAWEI) {
            LoginManager.startFetchLoginResult()
        }

    }
}
