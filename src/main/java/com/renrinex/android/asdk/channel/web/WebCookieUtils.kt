package com.renrinex.android.asdk.channel.web

import android.content.Context
import android.webkit.CookieManager
import okhttp3.Cookie
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Cookies that PayWebViewActivity hands to the pay pages of the SDK's own sites: the client id,
 * Android id, language, version, device ids and APK channel.
 */
object WebCookieUtils {

    /** 同步给网页的 cookie 名称 */
    val cookieSet: Set<String> = setOf(
        "app_client_id",
        "android_client_id",
        "app_lang",
        "app_client_version",
        "app_cirsi",
        "app_cirdi",
        "from_channel_id"
    )

    /** 接收 cookie 的站点 (按 domainKey 匹配) */
    val cookieDomains: Set<String> = setOf(
        "games-portal.example",
        "apkpure.com"
    )

    /**
     * The registrable domain of the url, for example "pay.apkpure.com" gives "apkpure.com"; the
     * host itself when it has none (an IP address or a bare public suffix).
     */
    fun domainKey(url: HttpUrl): String = url.topPrivateDomain() ?: url.host

    /**
     * Expires the named cookies for the url's domain, so stale values from an earlier session do
     * not outlive this one.
     */
    fun removeCookies(context: Context, url: String, names: Set<String>) {
        val httpUrl = url.toHttpUrlOrNull() ?: return
        val domain = domainKey(httpUrl)
        val manager = CookieManager.getInstance()
        for (name in names) {
            manager.setCookie(url, "$name=; Max-Age=0; Expires=Thu, 01 Jan 1970 00:00:00 GMT; domain=$domain; path=/")
        }
        manager.flush()
    }

    fun setCookie(context: Context, url: String, cookie: String) {
        val manager = CookieManager.getInstance()
        manager.setAcceptCookie(true)
        manager.setCookie(url, cookie)
        manager.flush()
    }

    /**
     * A cookie for the whole domain (path "/"); a null value is sent as empty.
     */
    fun buildCookie(name: String, value: String?, domain: String): Cookie =
        Cookie.Builder()
            .name(name)
            .value(value ?: "")
            .domain(domain)
            .path("/")
            .build()
}
