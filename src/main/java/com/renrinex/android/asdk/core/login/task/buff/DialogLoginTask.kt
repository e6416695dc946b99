/*
 * Carries out the login step in DialogActivity once the base LoginTask has handled the
 * LoginActivity. The intent extras carry the LoginMethod's package and scheme, the app id, the
 * signature hash and this task's login id. After the launch, the pending-close flag is cleared.
 */
package com.renrinex.android.asdk.core.login.task.buff

import android.content.Intent

import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.utils.AppSignatureUtils

class DialogLoginTask(loginId: String, loginMethod: LoginMethod, listener: LoginListener) : LoginTask(loginId, loginMethod, listener) {
    override fun logActivity(activity: LoginActivity) {
        super.logActivity(activity)
        val context = ASDKManager.app
        val intent = Intent(context, DialogActivity::class.java)
        // This flag lets startActivity work from ASDKManager.app, which is used here instead of
        // the LoginActivity that is passed in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // DialogActivity reads these keys. key_login_app and key_login_scheme come from the
        // LoginMethod and are not checked here.
        intent.putExtra("key_is_login", true)
        intent.putExtra("key_login_app", loginMethod.package_name)
        intent.putExtra("key_login_scheme", loginMethod.url)
        intent.putExtra("key_login_app_id", ASDKManager.getAppId())
        intent.putExtra("key_login_app_sign", AppSignatureUtils.getSignatureHash())
        intent.putExtra("login_id", loginId)
        context.startActivity(intent)
        // startActivity only queues the launch, so this reset lands before DialogActivity runs and
        // an earlier closeCurrent does not close it.
        DialogActivity.closePending = false
    }
}
