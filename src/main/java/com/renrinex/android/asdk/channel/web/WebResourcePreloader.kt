/*
 * Warms the script cache for one config. Each http(s) source in stateMap that has no cache file
 * yet is read through openResourceStream and written to the file named by getCacheFile, and then
 * onComplete runs on the main thread.
 */
package com.renrinex.android.asdk.channel.web

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ============================================================================
//  WebResourcePreloader — 后台预下载 stateMap 中引用的远程脚本
//  下载后写入缓存, 完成后在主线程回调
// ============================================================================
internal object WebResourcePreloader {

    suspend fun preload(config: WebChannelPluginManager.WebChannelPluginConfig, onComplete: () -> Unit) {
        for (src in config.stateMap.values) {
            if (!src.startsWith("https://") && !src.startsWith("http://")) continue
            val cacheFile = WebChannelPluginManager.getCacheFile(src)
            // Sources that are already cached are skipped without a network read.
            if (cacheFile.exists()) continue
            // Sources that fail to open are skipped; openResourceStream returns null for any
            // source that is not https.
            val stream = WebChannelPluginManager.openResourceStream(src) ?: continue
            try {
                stream.use {
                    val content = it.readBytes().toString(Charsets.UTF_8)
                    // 写入缓存文件
                    runCatching {
                        cacheFile.parentFile?.mkdirs()
                        cacheFile.writeText(content)
                    }
                }
            } catch (ignored: Throwable) {
            }
        }
        // Runs after the loop whatever each source's outcome, since read and write errors are
        // swallowed.
        withContext(Dispatchers.Main) {
            onComplete()
        }
    }
}
