/*
 * Opens the login page for a web-based method after adding this task's details to the method's URL
 * as query parameters. The parameters are the package name, app id, request id (the login id),
 * signature hash, provider and display language. QueryPairFormatter formats each pair, and the
 * pairs are joined with &. TYPE_WEBVIEW methods open inside the app in PayWebViewActivity. Any
 * other type goes to whichever app handles ACTION_VIEW for the URL.
 */
package com.renrinex.android.asdk.core.login.task.webview

import android.content.Intent
import android.net.Uri

import com.renrinex.android.asdk.base.LoginListener
import com.renrinex.android.asdk.channel.web.PayWebViewActivity
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginActivity
import com.renrinex.android.asdk.core.login.task.LoginTask
import com.renrinex.android.asdk.core.manager.LanguageTags
import com.renrinex.android.asdk.core.manager.LocaleUtils
import com.renrinex.android.asdk.core.net.entity.LoginMethod
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import com.renrinex.android.asdk.core.utils.QueryPairFormatter

import java.net.URI

class WebViewLoginTask(
    loginId: String,
    loginMethod: LoginMethod,
    listener: LoginListener
) : LoginTask(loginId, loginMethod, listener) {


    private val webViewLogger: Logger = LoggerFactory.getLogger("loginLog|WebViewLoginTaskLog")
    override fun logActivity(activity: LoginActivity) {
        super.logActivity(activity)
        val context = ASDKManager.app
        val url = loginMethod.url
        val params = listOf(
            "package_name" to context.packageName,
            "app_id" to ASDKManager.getAppId(),
            "request_id" to loginId,
            "app_sign" to AppSignatureUtils.getSignatureHash(),
            "provider" to loginMethod.method_id,
            "language" to LanguageTags.getLanguageCode(LocaleUtils.getDisplayLocale())
        ).joinToString("&", transform = QueryPairFormatter)
        val newUrl = if (URI(url).query == null) "$url?$params" else "$url&$params"

        webViewLogger.debug("oldUrl: ${loginMethod.url}")
        webViewLogger.debug("newUrl: $newUrl")

        if (loginMethod.type == LoginMethod.TYPE_WEBVIEW){
            val uri = Uri.parse(newUrl)
            val intent = Intent(context, PayWebViewActivity::class.java)
            intent.data = uri
            intent.putExtra("login_id", loginId)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } else {
            // No login_id extra is sent on this path. The id reaches the page only as request_id
            // in the URL.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(newUrl))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
