/*
 * Finds a per-host script for a web page and runs it in a CustomWebView. runStateScript takes the
 * page URL and reduces its host with extractDomain, then looks it up in configCache and picks the
 * script source from stateMap by state. It opens the source through openResourceStream, reads it
 * on the IO dispatcher, and evaluates it on the main thread followed by a handle(...) call. Remote
 * https scripts are cached in the app cache directory under the MD5 of their URL, and later opens
 * read that cache first. loadSavedConfig reads rainbow keys and then listens to them, so configUrl
 * and callbackUrls follow remote values.
 */
package com.renrinex.android.asdk.channel.web

import android.content.res.AssetManager
import android.net.Uri
import android.util.Log
import com.tencent.qqlive.module.jsapi.webview.CustomWebView
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.rainbow.RainbowConfigUtils
import com.renrinex.android.asdk.core.rainbow.RiskDeviceListener
import com.renrinex.android.asdk.core.utils.HexUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable
import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URL
import java.security.MessageDigest

// ============================================================================
//  WebChannelPluginManager — 单例管理类
//  * 默认使用应用内置配置 (file:///android_asset/scripts/config.json),
//             可由 rainbow 的 webChannelPluginConfig key 下发新的配置地址.
//  * 监听 RainbowConfigUtils 的 webChannelCallbackUrls key, 追加支付回调 URL.
//  * 按页面 host 找到配置, 按 state 执行对应脚本, 远程脚本写入缓存.
// ============================================================================
object WebChannelPluginManager: RiskDeviceListener {

    /**
     * Decoded from config JSON, and every field has a default, so missing keys still decode.
     * stateMap maps a state name such as beforeBack to a script source, which is either an
     * android_asset file URL or an https URL.
     */
    @Serializable
    class WebChannelPluginConfig(
        val hosts: List<String> = emptyList(),
        val stateMap: Map<String, String> = emptyMap(),
        val hideCloseButton: Boolean = false
    )

    /** config.json 地址, 可由 rainbow 覆盖 */
    internal var configUrl: String = "file:///android_asset/scripts/config.json"

    /** 插件配置列表 */
    internal var pluginConfigs: List<WebChannelPluginConfig>? = null

    /** host → 配置快速索引 */
    internal val configCache = HashMap<String, WebChannelPluginConfig>()

    /** 支付回调 URL 集合 */
    internal val callbackUrls = mutableSetOf(
        "https://open.example/asdk-pay-success-callback.html",
        "https://test-admin.example/asdk-pay-success-callback.html"
    )

    /**
     * Rainbow callback for webChannelPluginConfig; an empty value is ignored, so the previous
     * configUrl stays.
     */
    override fun onConfigValue(keyValue: String) {
        if (keyValue.isNotEmpty()) {
            configUrl = keyValue // 若有值, 更新配置地址
        }
    }

    fun extractDomain(uri: Uri): String? =
        (if(uri.host?.startsWith("www.") == true) uri.host?.removePrefix("www.") else uri.host)

    /**
     * 读取 rainbow 中的配置地址与回调 URL, 并注册变动监听
     */
    fun loadSavedConfig() {
        // 如果 rainbow 中有值, 则使用该配置地址
        RainbowConfigUtils["webChannelPluginConfig"]?.takeIf { it.isNotEmpty() }?.let {
            configUrl = it
        }
        // 注册 rainbow 远程配置 key 的变动监听
        RainbowConfigUtils.listen("webChannelPluginConfig", this)

        // Values are split on commas with no trimming, so a,b adds two entries while a, b keeps a
        // leading space on the second. Because this is a set, repeated URLs collapse.
        RainbowConfigUtils["webChannelCallbackUrls"]?.takeIf { it.isNotEmpty() }?.let {
            callbackUrls += it.split(",")
        }
        // The listener only adds URLs; a URL dropped from rainbow stays in the set.
        RainbowConfigUtils.listen("webChannelCallbackUrls") {
            if (it.isNotEmpty()) {
                callbackUrls += it.split(",")
            }
        }
    }

    /**
     * 按 stateMap 调取自定义脚本
     * @return true：已开始执行脚本, false：未找到可执行的脚本
     */
    fun runStateScript(webView: CustomWebView, state: String, value: String?, callback: (String) -> Unit): Boolean {
        // Every early exit calls the callback with false before returning false, so the caller's
        // callback also learns of the failure.
        val url = webView.url
        if (url == null) {
            callback("false")
            return false
        }
        val uri = try{ Uri.parse(url) } catch (e: Exception) {
            callback("false")
            return false
        } // 解析 URI
        val host = extractDomain(uri)
        if (host == null) {
            callback("false")
            return false
        }
        val config = findConfig(host)
        if (config == null) {
            callback("false")
            return false
        }
        val scriptUrl = config.stateMap[state]
        if (scriptUrl == null) {
            callback("false")
            return false
        }
        // The stream is opened on the calling thread before launching. An https source without a
        // cache file is fetched here, and if opening fails the method returns false at once.
        val stream = openResourceStream(scriptUrl)
        if (stream == null) {
            callback("false")
            return false
        }

        CoroutineScope(Dispatchers.IO).launch {
            try {
                // use closes the stream after reading, whatever the stream's source.
                val code = stream.use { it.readBytes().toString(Charsets.UTF_8) }
                // 如果是下载的远程脚本, 则写到文件缓存
                stream.takeIf { it !is FileInputStream && it !is AssetManager.AssetInputStream }?.let { input ->
                    getCacheFile(scriptUrl).let { file ->
                        runCatching {
                            // Only network streams reach this write, because cache hits are
                            // FileInputStream and assets are AssetInputStream. Write failures are
                            // swallowed so the script still runs.
                            file.parentFile?.mkdirs()
                            file.writeText(code)
                        }
                    }
                }
                withContext(Dispatchers.Main) {
                    // value is inserted raw as JavaScript, not quoted: value true gives the code,
                    // a newline and handle(true), while null gives handle().
                    val script = buildString {
                        append(code)
                        append("\n")
                        append("handle(")
                        append(value ?: "")
                        append(")")
                    }
                    // The result and the error both go to the same callback.
                    webView.evaluateJs(script, { callback(it) }, { callback(it) })
                }
            } catch (throwable: Throwable) {
                // Read and evaluation errors reach the callback as text, called from the IO
                // coroutine.
                callback(throwable.toString())
            }
        }
        // true only means the read was scheduled; the script result arrives later through the
        // callback.
        return true
    }

    /**
     * beforeBack 调取自定义脚本
     * @return true：已开始执行脚本, false：未找到可执行的脚本
     */
    fun handleBeforeBack(webView: CustomWebView, hasNoHistory: Boolean, callback: (String) -> Unit): Boolean {
        // hasNoHistory becomes the JS literal true or false passed to handle.
        return runStateScript(webView, "beforeBack", hasNoHistory.toString(), callback)
    }

    /** 查找页面对应的配置 key (域名), 没有配置时为 null */
    fun findConfigKey(uri: Uri): String? = extractDomain(uri)?.takeIf { configCache.containsKey(it) }

    /** 预下载配置中引用的远程脚本 */
    suspend fun preload(config: WebChannelPluginConfig) {
        // Passes an empty completion, so the caller just suspends until every source has been
        // tried.
        WebResourcePreloader.preload(config) {}
    }


    /** 根据 host 查配置 */
    fun findConfig(host: String): WebChannelPluginConfig? = configCache[host]

    /**
     * 根据 source URL 的 MD5 生成缓存文件
     */
    fun getCacheFile(source: String): File {
        // The MD5 of the UTF-8 URL gives a fixed 32-character name, so the same URL always maps to
        // the same flat file name.
        val instance: MessageDigest? = try {
            MessageDigest.getInstance("MD5")
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("apkpatch-MD5", "toMD5Byte, MessageDigest.getInstance crash!")
            null
        }
        val bytes: ByteArray? = if (instance == null) null else try {
            source.toByteArray(Charsets.UTF_8)
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
            Log.e("apkpatch-MD5", "toMD5Byte, source.getBytes crash!")
            null
        }
        val digest: ByteArray? = if (instance != null && bytes != null) instance.digest(bytes) else null
        val md5Hex = if (digest != null && digest.size == 16) {
            val chars = CharArray(32)
            var index = 0
            for (b in digest) {
                // toInt sign-extends, so the masks are needed. Byte -1 (0xFF) gives indices 15 and
                // 15, which is two chars per byte and 32 chars for 16 bytes.
                chars[index++] = HexUtils.HEX_CHARS[(b.toInt() ushr 4) and 0xf]
                chars[index++] = HexUtils.HEX_CHARS[b.toInt() and 0xf]
            }
            String(chars)
        } else {
            ""
        }
        return File(ASDKManager.app.cacheDir, "webChannelPlugin/$md5Hex")
    }

    fun openResourceStream(source: String): InputStream? {
        val context = ASDKManager.app
        // runCatching turns a missing asset, a network error or a malformed URL into null.
        return runCatching {
            when {
                source.startsWith("file:///android_asset/") -> context.assets.open(source.removePrefix("file:///android_asset/"))
                // Remote configs and scripts run in the page, so they come over https only; plain http gives null.
                source.startsWith("https://") -> {
                    // 如果存在缓存, 则读缓存文件, 否则从网络读取
                    getCacheFile(source).takeIf { it.exists() }?.inputStream() ?: URL(source).openStream()
                }
                else -> null
            }
        }.getOrNull()
    }
}
