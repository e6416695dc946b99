/*
 * Keeps the SDK's login configuration and login state in one singleton. The first access to the
 * object registers a lifecycle observer. loginWithAuthAccount sends the Huawei account's openId
 * and authorization code to the ASDK login service, then on the main thread closes the login
 * activity and reports success or failure to the listener. getLoginMethods filters the
 * server-supplied methods by installed app version and falls back to a local list.
 * startFetchLoginResult works only while the state is Logging: it shows DialogActivity and
 * restarts polling and timeout jobs on currentLoginTask.
 */
package com.renrinex.android.asdk.core.login

import com.huawei.hms.support.account.result.AuthAccount
import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.base.LoginUserInfo
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.task.AutoTimeOutTask
import com.renrinex.android.asdk.core.login.task.FetchResultTask
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.manager.ASDKAppLifecycleManager
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object LoginManager {
    internal val logger = LoggerFactory.getLogger("loginLog|LoginManagerLog")
    /**
     * Created on first use, through getLoginStateHolder or startFetchLoginResult; both return or
     * read this one instance.
     */
    private val stateHolder: LoginStateHolder by lazy {
        LoginStateHolder()
    }

    /**
     * Unfiltered source list; callers should read it through getLoginMethods, which applies the
     * version check.
     */
    internal var loginMethods = ArrayList<LoginMethod>()
    var currentLoginTask: LoginTask? = null
    val pendingCache = mutableMapOf<Any, Any>()

    /**
     * Runs once, on first access to LoginManager, so the observer is in place before any member is
     * used.
     */
    init {
        ASDKAppLifecycleManager.addListener(LoginStatusObserver())
    }

    /**
     * 通过华为登录返回的帐号信息进行登录
     **/
    @JvmStatic
    suspend fun loginWithAuthAccount(
        activity: LoginActivity,
        authAccount: AuthAccount,
        loginId: String,
        listener: LoginListener
    ) {
        // Only non-secret fields are printed; the access token and server auth code are masked
        // with literals.
        logger.info("display name:${authAccount.displayName}")
        logger.info("photo uri string:${authAccount.avatarUriString}")
        logger.info("photo uri:${authAccount.avatarUri}")
        logger.info("email:${authAccount.email}")
        logger.info("openid:${authAccount.openId}")
        logger.info("unionid:${authAccount.unionId}")
        logger.info("getAccessToken:***")
        logger.info("getCountryCode:${authAccount.countryCode}")
        logger.info("getServiceCountryCode:${authAccount.serviceCountryCode}")
        logger.info("getGender:${authAccount.gender}")
        logger.info("serverAuthCode:***")
        logger.info("carrierId:${authAccount.carrierId}")

        // The exception is kept instead of rethrown, so every path below reaches the listener.
        var loginResult: LoginRsp? = null
        var error: Throwable? = null
        try {
            val loginReq = LoginReq(
                authAccount.openId,
                authAccount.authorizationCode,
                3,
                ""
            )

            // 网络请求登录接口获取最终的渠道侧登录凭证
            loginResult = ASDKManager.getService().login(loginReq)
        } catch (e: Throwable) {
            logger.debug("loginResult: fetch error, reason: ${e.message}")
            error = e
        }

        logger.debug("loginResult_final : $loginResult")
        // Checks run in order: exception, null response, nonzero retcode, then missing user. Only
        // retcode 0 with a user succeeds. Each branch finishes the activity before calling the
        // listener, on Main. Example: retcode 1001 with errmsg "x" fails with
        // "loginResult.retcode:1001, msg:x".
        if (null != error) {
            CoroutineScope(Dispatchers.Main).launch {
                activity.finish()
                listener.onFailed(loginId, error)
            }
        } else if (null == loginResult) {
            CoroutineScope(Dispatchers.Main).launch {
                activity.finish()
                listener.onFailed(loginId, Throwable("loginResult is null"))
            }
        } else if (0 != loginResult.retcode) {
            CoroutineScope(Dispatchers.Main).launch {
                activity.finish()
                listener.onFailed(loginId, Throwable("loginResult.retcode:${loginResult.retcode}, msg:${loginResult.errmsg}"))
            }
        } else if (null == loginResult.user) {
            CoroutineScope(Dispatchers.Main).launch {
                activity.finish()
                listener.onFailed(loginId, Throwable("loginResult.user:is empty"))
            }
        } else { // 最终登录成功回调
            CoroutineScope(Dispatchers.Main).launch {
                activity.finish()
                // The branch condition already excluded a null user, so the !! cannot throw here.
                // The token comes from the server response, but unionId comes from the Huawei
                // account.
                val loginUserInfo = loginResult.user.let {

                    LoginUserInfo(
                        it!!.openId,
                        loginResult.token,
                        authAccount.unionId,
                        it.name,
                        it.logo,
                        it.email,
                        it.phone
                    )
                }
                listener.onSucceed(loginId, loginUserInfo)
            }
        }
    }



    /**
     * 根据应用包名,版本号等 进行过滤
     * 如果过滤不到登录方式,则使用本地完全写死的登录方式
     **/
    fun getLoginMethods(): ArrayList<LoginMethod> {
        // This local list shadows the property; this.loginMethods is the source and keeps its
        // order.
        var loginMethods = ArrayList<LoginMethod>()
        for (loginMethod in this.loginMethods) {
            // Only app-type methods are gated by installed package and version_code; every other
            // type passes unchanged.
            if (loginMethod.type == LoginMethod.TYPE_APP) {
                val isSuitable = PackageVersionChecker.isPackageVersionAtLeast(
                    loginMethod.package_name,
                    loginMethod.version_code
                )
                if (!isSuitable) {
                    continue
                }
            }
            loginMethods.add(loginMethod)
        }
        // The list is empty when the server gave none or when the version check removed all of
        // them.
        if (loginMethods.size == 0) {
            logger.warn("未获取到登录方式，使用本地的登录方式")
            loginMethods = LoginMethod.getLocalLoginMethodList()
        }
        return loginMethods
    }


    fun startFetchLoginResult() {
        logger.info("----startFetchLoginResult----")
        // Without a Logging state there is no task to poll, so neither the dialog nor any jobs
        // start.
        if (stateHolder.state !is LoginState.Logging) {
            logger.info("轮询查询登录结果的时候,没有登录任务.")
            return
        }
        DialogActivity.launch(ASDKManager.app, null)

        val loginTask = currentLoginTask
        // A null task still leaves the dialog launched, but no jobs start.
        loginTask?.run {
            //关闭任务
            this.closeJobs()

            //开启任务
            fetchJob = CoroutineScope(Dispatchers.Default).launch { FetchResultTask(this@run).run() }
            this.logger.info("start time out listener.")
            timeOutJob = CoroutineScope(Dispatchers.Default).launch { AutoTimeOutTask(this@run).run() }
        }
    }

    /**
     * Returns the same lazily created holder that startFetchLoginResult checks.
     */
    fun getLoginStateHolder() = stateHolder

}
