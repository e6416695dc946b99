/*
 * Signs in through the HMS account service, trying silent sign-in first and then the interactive
 * screen. logActivity runs the base handling and then startSignIn. startSignIn builds params that
 * ask for email, ID token and authorization code, and keeps them and the service in fields. A
 * silent success hands the account to LoginManager on an IO coroutine. An ApiException opens the
 * sign-in screen through the LoginActivity under REQUEST_CODE_SIGN_IN, so that result arrives in
 * the activity and not here. Any other failure is reported to the listener on the main thread.
 */
package com.renrinex.android.asdk.core.login.task.hwlogin

import com.huawei.hms.common.ApiException
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.support.account.request.AccountAuthParams
import com.huawei.hms.support.account.request.AccountAuthParamsHelper
import com.huawei.hms.support.account.service.AccountAuthService
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HwLoginTask(loginId: String, loginMethod: LoginMethod, listener: LoginListener) : LoginTask(loginId, loginMethod, listener) {

    private val hwLoginLogger: Logger = LoggerFactory.getLogger("loginLog|HwLoginTask")
    private var authService: AccountAuthService? = null
    private var authParams: AccountAuthParams? = null

    override fun logActivity(activity: LoginActivity) {
        super.logActivity(activity)
        startSignIn(activity)
    }

    fun startSignIn(activity: LoginActivity) {

        hwLoginLogger.info("---start--hwlogin---:$loginId")

        authParams = AccountAuthParamsHelper(AccountAuthParams.DEFAULT_AUTH_REQUEST_PARAM).setEmail()
            .setIdToken().setAuthorizationCode().createParams()
        authService = AccountAuthManager.getService(ASDKManager.app, authParams)

        // Both listeners below attach to this one task. Each handles one outcome.
        val task = authService!!.silentSignIn()

        task.addOnSuccessListener { authAccount ->
            hwLoginLogger.info("----hwlogin----Success-----:$loginId")
            CoroutineScope(Dispatchers.IO).launch {
                LoginManager.loginWithAuthAccount(activity, authAccount, loginId, listener)
            }
        }

        task.addOnFailureListener {
            hwLoginLogger.info("----hwlogin----fail-----:$it")
            if (it is ApiException) {
                hwLoginLogger.info("----hwlogin----fail--1---:$it")
                // The same authService is reused here, so the interactive screen gets the params
                // built above.
                val signInIntent = authService!!.signInIntent
                signInIntent.putExtra("intent.extra.isfullscreen", true)
                activity.startActivityForResult(signInIntent, LoginActivity.REQUEST_CODE_SIGN_IN)
            } else {
                // A failure that is not an ApiException ends the flow here, with no retry.
                CoroutineScope(Dispatchers.Main).launch {
                    hwLoginLogger.info("----hwlogin----fail--2---:$it")
                    listener.onFailed(loginId, it)
                }
            }
        }
    }
}
