/*
 * Sends login analytics. reportLoginResult builds an event map from the error and login details.
 * reportEvent logs that map and posts it through DtReportApi as a custom event.
 */
package com.renrinex.android.asdk.core.login

import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.report.putErrorInfo
import com.renrinex.android.asdk.core.report.datong.DtReportApi

object LoginReporter {
    val logger = LoggerFactory.getLogger("loginLog|LoginReportLog")

    fun reportLoginResult(loginId: String, loginMethod: LoginMethod, error: Throwable?, openId: String) {
        // A LinkedHashMap keeps insertion order, so the error fields come first, then package,
        // login id, method id and user id.
        val map: MutableMap<String, Any> = LinkedHashMap<String, Any>().putErrorInfo(error)
        map["package_name"] = ASDKManager.app.packageName
        map["login_id"] = loginId
        map["login_method_name"] = loginMethod.method_id
        map["login_user_id"] = openId
        // The method_id is sent under login_method_name, and openId is sent as login_user_id.
        reportEvent("epoch_login_result", map)
    }

    fun reportEvent(eid: String, map: Map<String, Any>) {
        logger.debug("登录上报: [$eid], " + map)
        DtReportApi.postCustomEvent(eid, map)
    }
}
