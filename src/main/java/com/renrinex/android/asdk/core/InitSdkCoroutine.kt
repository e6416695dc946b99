/*
 * Runs SDK startup as an extension of ASDKManager. It fetches the init response, merges server
 * hosts into HostManager, posts startup report events, loads login methods, hands the encryption
 * signatures to NetCore and then creates pay channels. A failed request, a response without
 * encryption, or a failed NetCore context check each store initError, pass false and stop. The pay
 * channel step reports the final result through the callback. Rainbow and web plugin config
 * loading run after that call is made, whatever the callback receives. It shares state with other
 * code through initJob, initError, signKey, packageNames, the HostManager host lists and the
 * WebChannelPluginManager caches.
 */
package com.renrinex.android.asdk.core

import android.content.Context
import android.content.res.AssetManager
import android.text.TextUtils

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.InitContextCheckException
import com.renrinex.android.asdk.core.login.LoginManager
import com.renrinex.android.asdk.core.login.LoginMethodComparator
import com.renrinex.android.asdk.core.manager.HostManager
import com.renrinex.android.asdk.core.report.ReportContext
import com.renrinex.android.asdk.core.report.ReportEvents
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import com.renrinex.android.asdk.channel.web.WebChannelPluginManager
import com.renrinex.android.asdk.core.utils.JsonUtils

import java.io.FileInputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString

/**
 * Every failure path stores initError and passes false to callback; true comes only from the pay
 * channel fetch result.
 */
internal suspend fun ASDKManager.initSdk(callback: ((Boolean) -> Unit)?, config: SDKInitConfig) {
    // Device info is refreshed before the request is built.
    ASDKManager.refreshDeviceInfo()
    val rsp = try {
        getService().getSdkInit().also {
            ReportEvents.reportAsdkInit(null)
        }
    } catch (ex: Throwable) {
        log.error("init error. $ex")
        ReportEvents.reportAsdkInit(ex)
        initError = ex
        null
    }
    // A null rsp means the request threw, and its exception is already stored in initError.
    if (rsp == null || rsp.encryption == null) {
        initJob = null
        // A failed request keeps its own error; only an answer without encryption gets this one.
        if (rsp != null) initError = Exception("app info empty")
        log.error("init error. result empty.")
        rsp?.loginMethodList
        callback?.invoke(false)
        return
    }
    log.info("init method success.")
    // The list is replaced rather than merged, and a null list from the server leaves it empty.
    packageNames.clear()
    packageNames.addAll(rsp.packageNames ?: emptyList())
    HostManager.run {
        // Server hosts are appended only if not already present. A null or empty list only logs an
        // error, and the existing hosts are kept.
        rsp.hosts?.biz?.takeIf { it.isNotEmpty() }?.run {
            forEach {
                if (!asdkHostList.contains(it)) {
                    asdkHostList.add(it);
                }
            }
        } ?: log.error("biz host is null.");
        rsp.hosts?.beaconReport?.takeIf { it.isNotEmpty() }?.run {
            forEach {
                if (!reportHostList.contains(it)) {
                    reportHostList.add(it);
                }
            }
        } ?: log.error("report host is null.");
        log.debug("1: $initHostList 2: $asdkHostList 3: $reportHostList")
    }
    val prefs = ReportContext.app.getSharedPreferences("app_asdk_sp", Context.MODE_PRIVATE)
    val params = mutableMapOf<String, String>().apply {
        // The flag reads false until first written, so a fresh install reports "1" and every later
        // start reports "0". commit writes the flag synchronously before the event is posted.
        val isFirst = !prefs.getBoolean("first_in", false)
        prefs.edit().putBoolean("first_in", true).commit()
        put("is_first_active", if (isFirst) "1" else "0")
    }
    DtReportApi.postCustomEvent("start_up",params)
    DtReportApi.postCustomEvent("turn_foreground",mutableMapOf())
    val loginList = rsp.loginMethodList
    // A null or empty list from the server keeps the previously loaded login methods. Otherwise
    // they are replaced, in the order given by LoginMethodComparator.
    if (!loginList.isNullOrEmpty()) {
        val loginMethods = LoginManager.loginMethods
        loginMethods.clear()
        loginMethods.addAll(loginList.sortedWith(LoginMethodComparator()))
        LoginManager.logger.info("init loginMethods-size:${loginList.size}")
    }
    LoginManager.logger.debug("----loginMethods--size---" + LoginManager.loginMethods.size)
    for (m in LoginManager.loginMethods) {
        LoginManager.logger.info(m.toString())

    }
    log.info("init loginMethodList.${rsp.loginMethodList}")
    // The earlier null check already returned on a missing encryption block, so the non-null
    // assertion holds here.
    signKey = rsp.encryption!!.privateKey
    rsp.encryption?.run {
        try {
            // NetCore reports a problem by returning a non-empty string, and an empty or null
            // result counts as success.
            val error = NetCore.initContext(app, apkSign.lowercase() ?: "", debugApkSign.lowercase() ?: "")
            if (!TextUtils.isEmpty(error)) {
                log.warn("init context error.")
                InitContextCheckException(error).let {
                    ReportEvents.reportInitContext(it)
                    initError = ASDKNotInitializedException(error)
                }
                initJob = null
                callback?.invoke(false)
                return
            }
            ReportEvents.reportInitContext(null)
        } catch (ex: Throwable) {
            log.warn("init context error. detail: $ex")
            ReportEvents.reportInitContext(ex)
            initError = ex
            callback?.invoke(false)
            return
        }
        log.info("init context success...")
    }
    // The callback gets the channel result either way. Only on true does afterInitContextSuccess
    // run and initJob get cleared. In debug mode, device IDs are also logged on the IO dispatcher
    // without blocking init.
    ASDKManager.fetchAndCreatePayChannel(config) {
        if (it) {
            afterInitContextSuccess(config)
            initJob = null
            log.info("init all success...")
            ASDKManager.config?.let { config ->
                if (config.isDebug)
                    CoroutineScope(Dispatchers.IO).launch {
                        DeviceIdsLogger.log(ASDKManager.app)
                    }
            }

        }
        callback?.invoke(it)
    }
    setupRainbowConfig()

    // Saved plugin config is loaded first, so it stays in place if the fresh read below fails.
    WebChannelPluginManager.loadSavedConfig()
    try {
        // The use block closes the stream, and a null stream skips the whole block.
        WebChannelPluginManager.openResourceStream(WebChannelPluginManager.configUrl)?.use { stream ->
            val text = stream.readBytes().toString(Charsets.UTF_8)
            // Keep a local copy when the config did not come from assets or a local file
            if (stream !is AssetManager.AssetInputStream && stream !is FileInputStream) {
                with(WebChannelPluginManager.getCacheFile(WebChannelPluginManager.configUrl)) {
                    // A failed cache write is swallowed, so parsing still goes ahead.
                    runCatching {
                        parentFile?.mkdirs()
                        writeText(text)
                    }
                }
            }
            // configCache is rebuilt from the decoded list and keyed by host. If two plugins list
            // the same host, the later plugin wins.
            WebChannelPluginManager.run {
                pluginConfigs = JsonUtils.json.decodeFromString(text)
                configCache.clear()
                pluginConfigs?.forEach { plugin ->
                    plugin.hosts.forEach {
                        configCache[it] = plugin
                    }
                }
            }
        }
    } catch (e: Throwable) {
        // Config read or parse errors are only printed and never change the init result.
        e.printStackTrace()
    }

}
