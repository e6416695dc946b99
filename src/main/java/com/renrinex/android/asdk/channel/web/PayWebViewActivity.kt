/*
 * Opens the URL from the launching intent's data in a CustomWebView that is wired to a
 * WebEventBridge. When the URL's domain key is listed in WebCookieUtils.cookieDomains, onCreate
 * first clears the cookies named in cookieSet and then sets id, language, version and channel
 * cookies for that domain before the page loads. PayWebViewClient keeps http(s) navigation inside
 * the view, reloading it with the bridge's extra headers when there are any, and sends other
 * schemes either to DialogActivity or to an external app. PayWebChromeClient injects a bundled
 * script on listed hosts and copies the page title into the toolbar. closePage starts a
 * login-result fetch when a login_id extra was given.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.widget.Toolbar
import com.huawei.hms.framework.common.Logger
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.tencent.qqlive.module.jsapi.webview.JsBridge
import com.renrinex.android.asdk.channel.web.jsbridge.ApWebViewFeatureWrapper
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.DrawableIds
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.LayoutIds
import com.renrinex.android.asdk.core.client.ClientUtils
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.manager.LanguageTags
import com.renrinex.android.asdk.core.manager.LocaleUtils
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.utils.AppSignatureUtils
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import unnamed.WebEventBridge

class PayWebViewActivity : Activity() {
    var url: String? = null
    /**
     * Both views must first be read after setContentView in onCreate, because findViewById finds
     * nothing before the layout is set.
     */
    val toolbarLazy: Lazy<Toolbar> = lazy { findViewById<Toolbar>(IdRes.toolbar) }
    val webViewLazy: Lazy<CustomWebView> = lazy { findViewById<CustomWebView>(IdRes.web_view) }
    val webView: CustomWebView
        get() = webViewLazy.value
    val toolbar: Toolbar
        get() = toolbarLazy.value
    /**
     * Created in onCreate and shared with the chrome client; onPause and onResume send lifecycle
     * events to the page through it.
     */
    var jsBridge: WebEventBridge? = null
    /**
     * Empty unless the intent carries a login_id extra. A non-empty value makes closePage call
     * LoginManager.startFetchLoginResult before finishing.
     */
    var loginId = ""
    fun closePage() {
        if (loginId.isNotEmpty()) {
            LoginManager.startFetchLoginResult()
        }
        finish()
    }

    /**
     * Back first steps through the WebView's history and closes the page only when no history is
     * left.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            closePage()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = Color.WHITE
        // The light-status-bar flag gives dark icons on the white bar and exists only from API 23
        // (M). It is OR-ed in so that other visibility flags are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window?.run {
                decorView?.run {
                    systemUiVisibility = systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                }
            }
        }
        setContentView(LayoutIds.activityPayWebView)
        jsBridge = WebEventBridge()
        // extraHeaders is read through the type rather than an instance, so it is cleared here so
        // that headers left by an earlier page are not added to this page's navigations.
        WebEventBridge.extraHeaders.clear()
        webView.settings.apply {
            enableFileAccess()
            enableJavaScript()
            enableFileAccessFromFileUrls()
            enableContentAccess()
        }
        webView.setWebViewClient(PayWebViewClient())
        webView.setWebChromeClient(PayWebChromeClient(this, jsBridge!!))
        // DOM storage is enabled only for URLs that pass
        // PayWebViewHalfScreenActivity.matchesWhitelist.
        if (intent?.data != null && PayWebViewHalfScreenActivity.matchesWhitelist(intent?.data.toString())) {
            webView.settings.enableDomStorage()
        }
        url = intent?.data?.toString()
        loginId = intent.getStringExtra("login_id") ?: ""
        val pageUrl = url
        // With no data URI there is nothing to load, so the activity finishes before cookies or
        // the toolbar are set up.
        if (pageUrl == null) {
            finish()
            return
        }
        val cookieNames = WebCookieUtils.cookieSet
        try {
            if (!TextUtils.isEmpty(pageUrl)) {
                // toHttpUrlOrNull gives null for anything but a well-formed http or https URL, so
                // other URLs load without cookies.
                val httpUrl: HttpUrl? = pageUrl.toHttpUrlOrNull()
                if (httpUrl != null) {
                    val key = WebCookieUtils.domainKey(httpUrl)
                    if (WebCookieUtils.cookieDomains.contains(key)) {
                        // The listed cookies are cleared first, so a cookie whose value is
                        // unavailable below, such as a null client id, is left unset rather than
                        // keeping an old value.
                        WebCookieUtils.removeCookies(this, pageUrl, cookieNames)
                        // Falls back from getQimei36Cache to getQimeiCache. If both return null,
                        // app_client_id is only logged and not set.
                        var clientId: String? = QimeiManager.getInstance().getQimei36Cache()
                        if (null == clientId) {
                            Logger.e("syncCookie", "qimei36 == null")
                            clientId = QimeiManager.getInstance().getQimeiCache()
                        }
                        if (clientId == null) {
                            Logger.e("syncCookie", "qimei == null")
                        } else {
                            WebCookieUtils.setCookie(
                                this,
                                pageUrl,
                                WebCookieUtils.buildCookie("app_client_id", clientId, key)
                                    .toString()
                            )
                        }
                        val androidId: String? = AppSignatureUtils.getAndroidId(this)
                        if (androidId == null) {
                            Logger.e("syncCookie", "androidID == null")
                        } else {
                            WebCookieUtils.setCookie(
                                this,
                                pageUrl,
                                WebCookieUtils.buildCookie("android_client_id", androidId, key)
                                    .toString()
                            )
                        }
                        // The remaining cookies are set without null checks, all on the same
                        // domain key as the ones above.
                        WebCookieUtils.setCookie(
                            this,
                            pageUrl,
                            WebCookieUtils.buildCookie(
                                "app_lang",
                                LanguageTags.getLanguageCode(LocaleUtils.getDisplayLocale()),
                                key
                            ).toString()
                        )
                        WebCookieUtils.setCookie(
                            this,
                            pageUrl,
                            WebCookieUtils.buildCookie(
                                "app_client_version",
                                ClientUtils.getVersion(),
                                key
                            ).toString()
                        )
                        WebCookieUtils.setCookie(
                            this,
                            pageUrl,
                            WebCookieUtils.buildCookie(
                                "app_cirsi",
                                QimeiManager.riskSafeDeviceId,
                                key
                            ).toString()
                        )
                        WebCookieUtils.setCookie(
                            this,
                            pageUrl,
                            WebCookieUtils.buildCookie(
                                "app_cirdi",
                                QimeiManager.originDeviceId,
                                key
                            ).toString()
                        )
                        WebCookieUtils.setCookie(
                            this,
                            pageUrl,
                            WebCookieUtils.buildCookie(
                                "from_channel_id",
                                ClientUtils.readChannel(),
                                key
                            ).toString()
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // Any failure while setting cookies is printed and ignored, and the page still loads
            // below.
            e.printStackTrace()
        }

        // url equals pageUrl here, because the null case has already returned.
        webView.loadUrl(url.toString())
        toolbar.run {
            setNavigationIcon(DrawableIds.navigationIcon)
            // The navigation button closes through closePage, the same path back takes once the
            // history is empty.
            setNavigationOnClickListener {
                closePage()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * The WebView's work and JavaScript timers stop with the activity. pauseTimers applies to
     * every WebView in the process, which is why onResume resumes them.
     */
    override fun onPause() {
        super.onPause()
        if (webView != null) {
            webView.onPause()
            webView.pauseTimers()
        }
        jsBridge?.sendEvent("onPause")
    }

    override fun onResume() {
        super.onResume()
        if (webView != null) {
            webView.onResume()
            webView.resumeTimers()
        }
        jsBridge?.sendEvent("onResume")
    }

    inner class PayWebViewClient : WebViewClient() {
        /**
         * Returning false lets the WebView load the request itself, and returning true cancels it.
         * Requests with no URL or no scheme fall through to false.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (request == null) {
                return false
            }
            logger.debug("======shouldOverrideUrlLoading==1===${request.url}")
            val url = request.url ?: return false
            val scheme = url.scheme ?: return false
            if ("https" == scheme || "http" == scheme) {
                // Reload with the extra headers collected by the JS bridge, if any
                val headMap = WebEventBridge.extraHeaders
                // The header check happens on every http(s) navigation. When headers are present,
                // the reload made here comes back through this method again.
                return if (headMap.isNotEmpty()) {
                    webView.loadUrl(request.url.toString(), headMap)
                    true
                } else {
                    false
                }
            } else {
                // Non-web schemes never load in the view. The app's own
                // "<packageName>.asdkcallback" scheme opens DialogActivity and closes this page,
                // and any other scheme is offered to an external app as ACTION_VIEW.
                val intent = Intent(Intent.ACTION_VIEW, url)
                try {
                    if (url.scheme == "$packageName.asdkcallback") {
                        DialogActivity.launch(this@PayWebViewActivity, url)
                        this@PayWebViewActivity.finish()
                        return true
                    }
                    // For URLs with this prefix, the WebView is hidden on the main thread two
                    // seconds after the external app is started.
                    if (request.url.toString().startsWith("weixin://wap")) {
                        HandlerManager.getMainHandler().postDelayed({
                            webView.visibility = View.GONE
                        }, 2000)
                    }
                    // NEW_TASK starts the external app in a task of its own.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Returns true even when startActivity throws because no app handles the scheme,
                // so the WebView never tries to load the URL itself.
                return true
            }
        }
    }

    inner class PayWebChromeClient(context: Context, api: WebEventBridge) : InjectedChromeClient(context, api) {

        override fun attachWebView(bridge: JsBridge?) {
            // Each non-null bridge is wrapped in ApWebViewFeatureWrapper before the base class
            // attaches it, and a null bridge stays null.
            super.attachWebView(bridge?.let(::ApWebViewFeatureWrapper))
        }

        private val hostWhitelist = arrayOf(
            "shop.corp.example",
            "shop.example"
        )

        private val tag = "InjectDT"

        /**
         * dtInjected limits injection to once per page load, dtScript caches the asset text, and
         * dtLastUrl detects a change of URL between progress callbacks.
         */
        private var dtInjected = false

        private var dtScript: String? = null

        private var dtLastUrl: String? = null

        /**
         * A host matches a whitelist entry, ignoring case, when it is equal to the entry or ends
         * with a dot followed by the entry: "pay.shop.example" matches "shop.example", but
         * "myshop.example" does not.
         */
        fun injectDtScript(view: WebView) {
            if (dtInjected) {
                return
            }

            val url = view.url
            try {
                // A URL without a host returns before the flag is set, so the next progress
                // callback tries again.
                val host = Uri.parse(url).host ?: return
                val match = hostWhitelist.any {
                    host.equals(it, ignoreCase = true) || host.endsWith(".$it", ignoreCase = true)
                }
                if (match) {
                    LogUtil.logInfo(tag, "try inject dt sdk into $url")

                    if (dtScript == null) {
                        // The asset is read on the first matching page and reused for later
                        // injections.
                        dtScript = String(view.context.assets.open("jsapi/dt.min.js").readBytes())
                    }
                    view.evaluateJavascript(dtScript!!) { LogUtil.logInfo(tag, "inject succeed") }
                }
                // The flag is set even when the host does not match, so an unlisted page is
                // checked once instead of on every progress tick.
                dtInjected = true
            } catch (e: Exception) {
                LogUtil.logWarn(tag, "inject failed,url=$url, e=$e")
            }
        }

        /**
         * For one load: at 10 the flag is cleared, at 30 the new URL is recorded and the script is
         * injected, at 60 and 100 nothing happens because the flag is set, and after 100 the flag
         * is cleared for the next load. If the URL changes while the page is loading, the script
         * is injected again.
         */
        override fun onProgressChanged(view: WebView, progress: Int) {
            super.onProgressChanged(view, progress)

            if (progress <= 25) {
                dtInjected = false
            } else {
                if (dtLastUrl == null || dtLastUrl != view.url) {
                    dtInjected = false
                    dtLastUrl = view.url
                }
                injectDtScript(view)
                if (progress == 100) {
                    dtInjected = false
                }
            }
        }

        /**
         * The toolbar shows the page's title, which can be null.
         */
        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            toolbar.title = title
            logger.debug("onReceivedTitle: $title")
        }
    }

    companion object {
        /**
         * Shared by the activity and both inner client classes.
         */
        private val logger = LoggerFactory.getLogger("PayWebViewActivityLog")
    }
}
