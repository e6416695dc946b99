/*
 * Hosts a payment web page in a half-screen activity and turns what the page does into callback
 * URIs for DialogActivity. onCreate sizes the window by orientation and wires the clients. It then
 * loads the intent's data URL, first running a matched config's preload on an IO coroutine when
 * there is one. WebViewClientImpl routes navigation: callback-prefixed http(s) links are rebuilt
 * from their "next" parameter, the package's ".asdkcallback" scheme goes to DialogActivity, and
 * other schemes open externally. Status strings from the page's before-back hook, sent by back or
 * close, become succeed, canceled or status-less callbacks. Each of these callback starts is
 * followed by clearing DialogActivity.closePending.
 */
package com.renrinex.android.asdk.channel.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import com.tencent.qqlive.module.jsapi.webclient.sys.InjectedChromeClient
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.tencent.qqlive.module.jsapi.webview.JsBridge
import com.renrinex.android.asdk.channel.web.jsbridge.ApWebViewFeatureWrapper
import com.renrinex.android.asdk.core.DialogActivity
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.LayoutIds
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.thread.HandlerManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import unnamed.WebEventBridge

@Suppress("ReplaceGetOrSet")
class PayWebViewHalfScreenActivity : Activity() {

    /**
     * Resolved on first access and then cached, so it must not be read before setContentView in
     * onCreate; the other lazy views below follow the same rule.
     */
    private val webView: CustomWebView by lazy {
        findViewById(IdRes.web_view)
    }

    private val closeButton: View by lazy {
        findViewById(IdRes.close_button)
    }

    private val root: ConstraintLayout  by lazy {
        findViewById(IdRes.root)
    }

    private val progressBar: View by lazy {
        findViewById(IdRes.progress_bar)
    }

    /**
     * Set only in portrait by updateLayoutForOrientation and read by the insets listener. In
     * landscape it keeps the last portrait value.
     */
    private var topPadding = 0

    /**
     * The bar stays visible until the first onReceivedTitle; while it is visible, back cancels
     * without asking the page.
     */
    private val isProgressBarHidden: Boolean
        get() = progressBar.visibility != View.VISIBLE

    /**
     * Created in onCreate, handed to the chrome client, and sent lifecycle events from onPause and
     * onResume.
     */
    private var jsBridge: WebEventBridge? = null

    /**
     * Starts DialogActivity with a canceled-status callback URI; this method itself does not call
     * finish().
     */
    private fun finishWithCanceled() {
        val data = Uri.parse("${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback://common?status=canceled")
        val intent = Intent(this, DialogActivity::class.java)
        intent.data = data
        startActivity(intent)
        DialogActivity.closePending = false
    }

    /**
     * 处理回调 URL，判断 scheme 是否为回调 scheme 并执行跳转
     * @return true 表示已处理（不需要继续 WebView 加载），false 表示未处理
     */
    private fun handleCallbackUri(uri: Uri): Boolean {
        // Only the scheme is compared; host, path and query reach DialogActivity unchanged. Unlike
        // the status paths, this one also finishes the activity.
        if (uri.scheme == "${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback") {
            val intent = Intent(this, DialogActivity::class.java)
            intent.data = uri
            startActivity(intent)
            DialogActivity.closePending = false
            finish()
            return true
        }
        return false
    }

    /**
     * 处理支付状态 JSON 字符串（"succeed" / "canceled"）
     * @return true 表示已处理，false 表示未识别
     */
    internal fun handleResultJson(value: String): Boolean {
        // Values are matched in JSON-encoded form with their quotes, as delivered by the page
        // hook, so a bare succeed string does not match. The succeed path does not finish this
        // activity.
        when (value) {
            "\"succeed\"" -> {
                val data = Uri.parse("${WebChannel.DEBUG_PACKAGE_NAME_NAME ?: packageName}.asdkcallback://common?status=succeed")
                val intent = Intent(this, DialogActivity::class.java)
                intent.data = data
                startActivity(intent)
                DialogActivity.closePending = false
                return true
            }
            "\"canceled\"" -> {
                finishWithCanceled()
                return true
            }
            else -> return false
        }
    }

    override fun onBackPressed() {
        // Back while the page is still loading cancels at once.
        if (!isProgressBarHidden) {
            finishWithCanceled()
            return
        }

        // With history, the page's before-back hook runs first and decides between a result,
        // self-handling and goBack.
        if (webView.canGoBack()) {
            // A recognized status is dispatched, and "true" means the page handled back itself.
            // Any other value calls goBack on the WebView.
            WebChannelPluginManager.handleBeforeBack(webView, hasNoHistory = false) { value ->
                if (!handleResultJson(value) && value != "true") {
                    webView.goBack()
                }
            }
        } else {
            // With no history, the hook's value goes to dispatchResult, so an unrecognized value
            // other than "true" still sends a status-less callback.
            WebChannelPluginManager.handleBeforeBack(webView, hasNoHistory = true) { value ->
                dispatchResult(this, value)
            }
        }
    }

    private inner class WebViewClientImpl : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // Runs after every finished page, giving the state script a handler bound to this
            // activity.
            WebChannelPluginManager.runStateScript(
                webView,
                "onPageLoaded",
                null,
                HalfScreenUrlHandler(this@PayWebViewHalfScreenActivity)
            )
        }

        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?,
        ): Boolean {
            if (request == null) {
                return false
            }
            LOG.debug("======shouldOverrideUrlLoading==2===" + request.url)
            val uri = request.url ?: return false
            val scheme = uri.scheme ?: return false
            if (scheme == "https" || scheme == "http") {
                // A link is a callback only when its full string starts with one of the configured
                // prefixes.
                if (WebChannelPluginManager.callbackUrls.any { uri.toString().startsWith(it) }) {
                    val nextUrl = uri.getQueryParameter("next")
                    val nextResult = if (nextUrl != null) {
                        // Every parameter but "next" is appended to next in decoded form, without
                        // re-encoding. For next X with a=1 and b=2 this gives X?a=1&b=2, or
                        // X&a=1&b=2 when X already holds a '?'. With no other parameters it gives
                        // X followed by a bare '?'.
                        val nextQuery: String = uri.queryParameterNames
                            .filter { it != "next" }
                            .map { "$it=${uri.getQueryParameter(it)}" }
                            .let { params -> params.joinToString("&") }

                        when {
                            nextUrl.contains("?") -> "$nextUrl&$nextQuery"
                            else -> "$nextUrl?$nextQuery"
                        }
                    } else {
                        null
                    }

                    // If the rebuilt URL is not a callback-scheme URI, handling falls through to
                    // the ordinary http(s) path below.
                    if (tryHandleUrl(nextResult)) return true
                }

                // 有额外请求头时带上请求头重新加载
                val extraHeaders = WebEventBridge.extraHeaders
                // Shared headers cause the URL to be reloaded with them and the original
                // navigation to be cancelled. The close button is not updated on this path.
                if (extraHeaders.isNotEmpty()) {
                    webView.loadUrl(request.url.toString(), extraHeaders)
                    return true
                }
                // A plain navigation refreshes the close button from the target's config and lets
                // the WebView load it.
                updateCloseButton(uri.toString())
                return false
            }
            // Every non-http(s) outcome returns true, including failed starts such as no app
            // handling the intent, so the WebView never tries to load these schemes.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            try {
                if (handleCallbackUri(uri)) {
                    return true
                }
                // For this one scheme prefix, the web view is hidden two seconds after the
                // external hand-off.
                if (request.url.toString().startsWith("weixin://wap")) {
                    HandlerManager.getMainHandler()
                        .postDelayed({ hideWebView() }, 2000L)
                }
                // NEW_TASK starts the external handler outside this activity's task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                try {
                    startActivity(intent)
                    return true
                } catch (e: Exception) {
                    e.printStackTrace()
                    return true
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return true
            }
        }
    }

    /**
     * 尝试将 URL 解析为 Uri 并交给 [handleCallbackUri] 处理
     */
    private fun tryHandleUrl(url: String?) = try {
        val next: Uri? = if (url != null) Uri.parse(url) else null
        if (next == null) false else handleCallbackUri(next)
    } catch (e: Exception) {
        false
    }

    fun updateCloseButton(nextUrl: String?) {
        // The button defaults to visible for a null or empty URL, for parse failure and when no
        // config matches. It is hidden only when the matched config sets hideCloseButton to true.
        if (nextUrl == null || nextUrl.isEmpty()) {
            closeButton.visibility = View.VISIBLE
            return
        }

        val uri = try {
            Uri.parse(nextUrl)
        } catch (t: Throwable) {
            null
        }
        val configKey = uri?.let { WebChannelPluginManager.findConfigKey(it) }
        val hideCloseButton = configKey?.let { WebChannelPluginManager.findConfig(it) }?.hideCloseButton == true
        closeButton.visibility = if (hideCloseButton) View.GONE else View.VISIBLE
    }

    private fun hideWebView() {
        webView.visibility = View.GONE
    }

    private inner class InjectingChromeClient(
        context: Context,
        api: WebEventBridge
    ) : InjectedChromeClient(context, api) {
        var dtInjected: Boolean = false
        /**
         * The asset is read at most once per client and reused on every later injection.
         */
        private var cachedScript: String? = null  // 缓存脚本内容
        private var dtLastUrl: String? = null

        private val TAG = "InjectDT"
        /**
         * Hosts match by substring, so any host containing either entry, subdomains included, gets
         * the script.
         */
        private val injectHosts = arrayOf("pureapk.woa.com", "pureapk.com") // 需要注入的页面域名
        private fun logInjectSucceeded(message: String?) {
            LogUtil.logInfo(TAG, "inject succeed")
        }
        override fun attachWebView(bridge: JsBridge?) {
            // The bridge is wrapped before the base client sees it; a null bridge stays null.
            super.attachWebView(bridge?.let(::ApWebViewFeatureWrapper))
        }

        private fun injectScriptIfNeeded(view: WebView) {

            // dtInjected limits injection to one attempt per page load. It is reset when the URL
            // changes, at progress 25 or below, and at 100.
            if (dtInjected) {
                return // 已注入，直接跳过
            }
            // A null URL makes Uri.parse throw, which is caught and logged below. A URL without a
            // host returns before the flag is set.
            val url = view.url
            try {
                val pureUrl = Uri.parse(url)
                val host = pureUrl.host ?: return
                val shouldInject = injectHosts.any { host.contains(it)}
                if (shouldInject) {
                    LogUtil.logInfo(TAG, "try inject dt sdk into $url")
                    if (cachedScript == null) {
                        val inputStream = view.context.assets.open("jsapi/dt.min.js")
                        cachedScript  = inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
                    }
                    view.evaluateJavascript(cachedScript!!) { str ->
                        logInjectSucceeded(str)
                    }
                }
                // Set even when the host does not match, so non-matching pages are not parsed
                // again until a reset. A failure such as a missing asset skips this line, so the
                // next progress callback retries.
                dtInjected = true
            } catch (e: Exception) {
                // Injection failures are only logged; page loading continues.
                LogUtil.logWarn(TAG, "inject failed,url=${url}, e=$e")
            }
        }

        /**
         * For one URL reporting 10, 50, 80 and 100, the flag is cleared at 10 and the script is
         * injected at 50. At 80 and 100 it is skipped, and 100 clears the flag again, giving one
         * injection per load. A URL change above 25 clears the flag, so a redirected page is
         * injected too.
         */
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            super.onProgressChanged(view, newProgress)

            if (newProgress > 25) {
                if (dtLastUrl == null || dtLastUrl != view!!.url) {
                    dtInjected = false
                    dtLastUrl = view!!.url
                }

                injectScriptIfNeeded(view!!)

                if (newProgress == 100) {
                    dtInjected = false
                }
            } else {
                dtInjected = false
            }
        }

        override fun onReceivedTitle(view: WebView?, title: String?) {
            super.onReceivedTitle(view, title)
            // The title arriving marks the page as loaded, so this refreshes the close button for
            // the current URL and ends the progress-driven cancel on back.
            updateCloseButton(view?.url)
            progressBar.visibility = View.GONE
            LOG.debug("onReceivedTitle: $title")
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The window size is recomputed on each configuration change delivered to this activity.
        updateLayoutForOrientation()
    }

    private fun updateLayoutForOrientation() {
        val isLandscape = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

        val (width, _) = if (isLandscape) {
            // 横屏：宽度为屏幕宽度的2/3
            val screenWidth = resources.displayMetrics.widthPixels
            // Division happens before multiplying, so a width of 1000 gives 333 * 2 = 666, and
            // 2400 gives 1600. Landscape also drops the top padding.
            val landscapeWidth = (screenWidth / 3) * 2
            root.setPadding(0, 0, 0, 0)
            Pair(landscapeWidth, WindowManager.LayoutParams.MATCH_PARENT)
        } else {
            // 竖屏：宽度匹配父容器，高度为屏幕高度的2/3
            val screenHeight = resources.displayMetrics.heightPixels
            // A height of 2400 gives 800, so the content starts a third of the way down and fills
            // the lower two-thirds of a full-size window.
            topPadding = screenHeight / 3
            root.setPadding(0, topPadding, 0, 0)
            Pair(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        }

        val params = window.attributes
        params.width = width
        // The second value of the pair is ignored; height is always MATCH_PARENT.
        params.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = params
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        WebView.setWebContentsDebuggingEnabled(false)
        window.statusBarColor = Color.WHITE
        // 设置浅色状态栏（深色图标）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window?.decorView?.let { it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
        }

        // Must come before any lazy view is read.
        setContentView(LayoutIds.activity_pay_web_view_half_screen)

        jsBridge = WebEventBridge()
        WebEventBridge.extraHeaders.clear()  // 每次创建清空,否则会是上次的值
        webView.settings.run {
            enableFileAccess()
            enableJavaScript()
            enableFileAccessFromFileUrls()
            enableContentAccess()
        }
        // Both clients are set before any load, so the first navigation is already intercepted.
        webView.setWebViewClient(WebViewClientImpl())
        webView.setWebChromeClient(InjectingChromeClient(this, jsBridge!!))

        if (getIntent() != null && null != getIntent().getData()) {
            // Only the starting URL is checked; DOM storage then stays enabled for every later
            // page in this WebView.
            if (matchesWhitelist(getIntent().getData().toString())) {
                webView.settings.enableDomStorage()
            }
        }

        val url = getIntent()?.data
        if (url == null) {
            // Without a data URL nothing is loaded and the listeners and layout below are skipped.
            finish()
            return
        }

        closeButton.setOnClickListener {
            // Closing asks the page first, just like back with no history.
            WebChannelPluginManager.handleBeforeBack(webView, hasNoHistory = true) { value ->
                dispatchResult(this, value)
            }
        }

        // 为根布局设置窗口insets监听器
        window.decorView.setOnApplyWindowInsetsListener { v, insets ->
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait only. The top padding shrinks by the bottom system inset and is clamped
                // at zero, so 800 with an inset of 120 gives 680, and an inset of 900 gives 0.
                val bottomInset = insets.systemWindowInsetBottom
                root.setPadding(0, Math.max(0, topPadding-bottomInset), 0, 0)
            }
            insets
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window?.decorView?.let { it.systemUiVisibility = it.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR }
        }
        // Runs after the insets listener is registered so topPadding is set before insets are
        // applied.
        updateLayoutForOrientation()

        val loadPage = { webView.loadUrl(url.toString()) }
        val pageUrl = url.toString()
        val pageUri = try {
            Uri.parse(pageUrl)
        } catch (t: Throwable) {
            // An unparsable URL is loaded as is, without a config lookup.
            loadPage()
            return
        }
        val configKey = WebChannelPluginManager.findConfigKey(pageUri)
        if (configKey == null) {
            loadPage()
        } else {
            val config = WebChannelPluginManager.findConfig(configKey)
            if (config == null) {
                loadPage()
            } else {
                // 有匹配配置时先在后台预加载，再加载页面
                CoroutineScope(Dispatchers.IO).launch {
                    WebChannelPluginManager.preload(config)
                    withContext(Dispatchers.Main) {
                        loadPage()
                    }
                }
            }
        }
    }

    private fun dispatchResult(activity: PayWebViewHalfScreenActivity, value: String) {
        if (!activity.handleResultJson(value) && value != "true") {
            // Without a recognized status and without "true", a callback with no query is sent so
            // DialogActivity still learns that the page closed.
            val data = Uri.parse((WebChannel.DEBUG_PACKAGE_NAME_NAME ?: activity.packageName) + ".asdkcallback://common")
            val intent = Intent(activity, DialogActivity::class.java)
            intent.data = data
            activity.startActivity(intent)
            DialogActivity.closePending = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        if (this.webView != null) {
            this.webView.onPause()
            // pauseTimers pauses timers for all WebViews in the process, not just this one;
            // onResume resumes them.
            this.webView.pauseTimers()
        }
        // The bridge is notified after the WebView is paused.
        jsBridge?.sendEvent("onPause")
    }

    override fun onResume() {
        super.onResume()
        if (this.webView != null) {
            this.webView.onResume()
            this.webView.resumeTimers()
        }
        jsBridge?.sendEvent("onResume")
    }

    companion object {
        private val LOG = LoggerFactory.getLogger("PayWebViewHalfScreenActivity")

        /**
         * 检查 URL 是否匹配白名单配置。
         * 从 Rainbow 配置 `useWebDomStorageEnabled` 读取白名单，
         * 以 ';' 分割后进行 startsWith 前缀匹配（忽略大小写）。
         */
        fun matchesWhitelist(target: String): Boolean {
            // 取到配置，按;分割，转为list，判断target是否以list里的任一字符串开头
            val whitelistConfig: String? = RainbowConfigUtils["useWebDomStorageEnabled"]

            // An unset config acts as an empty string. A value of "a; ;B " gives entries a and B,
            // and blank entries are dropped. Matching ignores case, so any target starting with A
            // or b matches, and an empty list never matches.
            val whitelistEntries: List<String> = (whitelistConfig ?: "").split(';').map { it.trim() }.filter { it.length > 0 }
            if (whitelistEntries.isNotEmpty()) {
                for (entry in whitelistEntries) {
                    if (target.startsWith(entry, true)) {
                        return true
                    }
                }
                return false
            }
            return false
        }

    }


}
