/*
 * Reports the SDK version string, the device ABIs and the install channel. readChannel keeps its
 * first result in cachedChannel and returns it on later calls. To get that result, a debuggable
 * build first tries a channel saved in preferences. Otherwise the channel is read from the
 * installed APK through ApkChannelReader, which must already be initialized.
 */
package com.renrinex.android.asdk.core.client

import android.content.pm.PackageManager
import android.os.Build
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.utils.DebugUtils
import com.renrinex.android.asdk.core.utils.PreferenceUtils
import com.renrinex.android.channel.ApkChannelReader
import com.renrinex.android.channel.ChannelInfo
import java.io.File

/**
 * @Description 客户端信息工具类
 */
object ClientUtils {
    @JvmStatic
    fun getVersion(): String {
        // The three values are joined with underscores, giving 1.0.8_10008_8.
        val sdkManagerBuildVersion = 8
        val versionName = "1.0.8"
        val versionCode = 10008
        return "${versionName}_${versionCode}_${sdkManagerBuildVersion}"
    }

    /**
     * 支持的abi
     */
    @JvmStatic
    fun getSupportedAbis(): Array<String> {
        // Before API 21 only the primary and secondary ABI fields exist, so those two are returned
        // instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            Build.SUPPORTED_ABIS
        else
            arrayOf(Build.CPU_ABI, Build.CPU_ABI2)
    }

    // 渠道缓存
    @JvmField
    var cachedChannel: String? = null

    /**
     * 读取渠道号
     */
    @JvmStatic
    fun readChannel(): String {
        // Once cachedChannel is set, neither preferences nor the APK are read again.
        cachedChannel?.let {
            return it
        }
        val app = ASDKManager.app

        // In a debuggable build, a non-empty debug_apk_channel preference wins; a null or empty
        // preference, or a non-debuggable build, falls through to the run block.
        val channel: String? = DebugUtils.isDebuggable().takeIf { it }?.let {
            PreferenceUtils.getString(ASDKManager.app, "debug_apk_channel")
        }.takeIf {
            !it.isNullOrEmpty()
        } ?: run {
            //非debug模式下，或者debug渠道为空，则读取apk渠道号
            val packageName = app.packageName
            // Any failure looking up the app info yields an empty path, and that makes the channel
            // empty.
            val sourceDir = try {
                val pMgr = app.packageManager
                val info = pMgr.getApplicationInfo(
                    packageName,
                    PackageManager.MATCH_UNINSTALLED_PACKAGES
                )
                info.sourceDir
            } catch (e: Exception) {
                e.printStackTrace()
                ""
            }
            if (sourceDir.isNotEmpty()) {
                val file = File(sourceDir)
                if (file.exists()) {
                    // This check sits outside the try below, so an uninitialized reader throws out
                    // of readChannel instead of returning an empty channel.
                    if (!ApkChannelReader.initialized) {
                        throw RuntimeException("checkInit|PackChannelApk.init() uninitialized")
                    }
                    var channelInfo = ChannelInfo()
                    try {
                        if (!file.exists() || !file.isFile) {
                            throw Exception(
                                String.format(
                                    "getApkChannel|apk=%s,Does not exist or is not a file",
                                    file.absolutePath
                                )
                            )
                        }
                        // The V2 reading is tried first and V1 only when V2 reports not found; an
                        // exception is only logged and leaves channelInfo at its last assigned
                        // value.
                        channelInfo = ApkChannelReader.readV2Channel(file)
                        // 首选方式读取失败时改用备用方式
                        if (!channelInfo.found) {
                            channelInfo = ApkChannelReader.readV1Channel(file)
                        }
                    } catch (e: Throwable) {
                        ApkChannelReader.logger.info(
                            String.format("getApkChannel|apk=%s|%s", file.absolutePath, e.message)
                        )
                    }
                    channelInfo.channel ?: ""
                } else {
                    ""
                }
            } else {
                ""
            }
        }

        LogUtil.logDebug("ClientUtilsLog", "readChanel: $channel")
        // channel is non-null on every path, so even an empty result is cached and later calls
        // return it without reading again.
        channel?.let {
            cachedChannel = it
        }

        // In a debuggable build, a null or empty cache is normalized to an empty string.
        if (cachedChannel.isNullOrEmpty() && DebugUtils.isDebuggable()) {
            cachedChannel = ""
        }
        return cachedChannel ?: ""
    }
}
