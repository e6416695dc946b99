/*
 * Shows a web page inside a full-screen activity. onCreate makes the status bar transparent and
 * lets content draw behind it. initWebView then builds a WebView in code, places it 92dp below the
 * top of the container and loads a fixed page with the display language appended as a query
 * parameter. ExternalLinkClient keeps http and https navigation inside the WebView and hands every
 * other scheme to the system, and the close button just finishes the activity.
 */
package com.renrinex.android.asdk.core.login

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import com.renrinex.android.asdk.core.IdRes
import com.renrinex.android.asdk.core.LayoutIds
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.LanguageTags
import com.renrinex.android.asdk.core.manager.LocaleUtils
import com.renrinex.android.asdk.core.utils.QueryPairFormatter
import java.net.URI

class FindAccountActivity : Activity() {
    companion object {
        private val LOGGER = LoggerFactory.getLogger("loginLog|FindAccountActivityLog")
    }

    private var webView: WebView? = null

    private var contentLayout: RelativeLayout? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LOGGER.debug("onCreate")
        setContentView(LayoutIds.activityFindAccount)
        // Together these calls make the status bar transparent with content laid out beneath it.
        // The second systemUiVisibility write replaces the first and adds the light-status-bar
        // flag, so the bar's icons are drawn dark.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flags: Int = window.decorView.systemUiVisibility
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.decorView.systemUiVisibility = flags
        window.statusBarColor = Color.TRANSPARENT
        window.decorView.systemUiVisibility = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen's decor areas.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        initWebView()
    }

    private fun initWebView() {
        contentLayout = findViewById(IdRes.findAccountContainer)
        // The WebView is created from the application context and added to the container in code,
        // not declared in the layout.
        webView = WebView(applicationContext)

        val webSettings = webView!!.settings
        // JavaScript, file access and content access are all switched on for pages shown here.
        webSettings.allowFileAccess = true
        webSettings.javaScriptEnabled = true
        webSettings.allowFileAccessFromFileURLs = true
        webSettings.allowContentAccess = true
        webView!!.webViewClient = ExternalLinkClient()
        val rl = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT
        )
        // Converts 92dp to pixels with rounding. At density 2.0, 2.0 * 92 + 0.5 = 184.5, which
        // truncates to 184 px; at density 2.75 the result is 253.5, so 253 px.
        rl.topMargin = (resources.displayMetrics.density * 92 + 0.5f).toInt()
        webView!!.layoutParams = rl
        contentLayout!!.addView(webView)

        // Only one pair is formatted, so the joined query contains no "&". The pair's text comes
        // from QueryPairFormatter.
        val params = listOf("language" to LanguageTags.getLanguageCode(LocaleUtils.getDisplayLocale()))
        var query = params.joinToString("&", transform = QueryPairFormatter)
        var url = "https://login.studio.example/contact-us"
        val uri = URI(url)
        // The query is appended with "?" when the URL has no query yet, and with "&" otherwise.
        // The fixed address here has no query, so the "?" branch is taken.
        url = if (uri.query == null) {
            "$url?$query"
        } else {
            "$url&$query"
        }

        LOGGER.debug("uri: $url")
        webView!!.loadUrl(url)
        // Closing only finishes this activity; nothing is reported back.
        findViewById<View>(IdRes.close_button).setOnClickListener { finish() }
    }

    /**
     * For each navigation request, decides whether the WebView loads the URL itself (return false)
     * or the request is consumed here (return true).
     */
    private inner class ExternalLinkClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            Log.d("","==shouldOverrideUrlLoading==${request?.url}")

            // A request with no URL or no scheme returns false, leaving the WebView to handle it.
            val requestUrl = request?.url ?: return false
            val scheme = requestUrl.scheme ?: return false
            if (scheme == "https" || scheme == "http") {
                return false
            }

            // Any other scheme, such as mailto or tel, is sent to the system as an ACTION_VIEW
            // intent in a new task.
            val intent = Intent(Intent.ACTION_VIEW, requestUrl)
            return try {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                Log.d("","==shouldOverrideUrlLoading=exception=${e.message}")
                // The request counts as handled even when no activity could open it, so the
                // WebView never tries to load the unsupported scheme itself.
                true
            }
        }
    }

}
