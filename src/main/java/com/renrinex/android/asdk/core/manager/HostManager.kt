package com.renrinex.android.asdk.core.manager

import android.content.Context
import android.content.pm.PackageManager
import com.renrinex.android.asdk.core.log.LoggerFactory
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The hosts of the backend, one list per use: init_asdk ("init"), the other SDK methods ("asdk")
 * and the event reports ("report"). init_asdk appends the hosts the server names. A failed host is
 * switched for the next one of its list; when none is left, getHost answers null.
 *
 * A host set by the system property or the application meta-data named [HOST_SETTING] (for
 * example http://127.0.0.1:8080) comes first in every list; the built-in host follows.
 */
object HostManager {
    const val HOST_SETTING = "asdk.host"
    const val TYPE_INIT = "init"
    const val TYPE_ASDK = "asdk"
    const val TYPE_REPORT = "report"

    private const val DEFAULT_HOST = "https://api.sdk-platform.example"

    private val logger = LoggerFactory.getLogger("HostManagerLog")

    @JvmField
    val initHostList: MutableList<String> = CopyOnWriteArrayList(listOf(DEFAULT_HOST))

    @JvmField
    val asdkHostList: MutableList<String> = CopyOnWriteArrayList(listOf(DEFAULT_HOST))

    @JvmField
    val reportHostList: MutableList<String> = CopyOnWriteArrayList(listOf(DEFAULT_HOST))

    private val currentIndex = ConcurrentHashMap<String, Int>()

    @Volatile
    private var settingHost: String? = null

    @Volatile
    private var metaDataRead = false

    init {
        System.getProperty(HOST_SETTING)?.let { putFirst(it) }
    }

    /**
     * Puts the host setting first: the system property, else the app's meta-data (read once).
     */
    @JvmStatic
    fun load(context: Context) {
        val property = System.getProperty(HOST_SETTING)
        if (!property.isNullOrBlank()) {
            putFirst(property)
            return
        }
        if (metaDataRead) {
            return
        }
        metaDataRead = true
        val host = try {
            context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                .metaData?.getString(HOST_SETTING)
        } catch (e: Exception) {
            logger.warn("read host meta-data failed. $e")
            null
        }
        host?.let { putFirst(it) }
    }

    private fun putFirst(setting: String) {
        val host = setting.trim().trimEnd('/')
        if (host.isEmpty() || host == settingHost) {
            return
        }
        settingHost = host
        for (list in listOf(initHostList, asdkHostList, reportHostList)) {
            list.remove(host)
            list.add(0, host)
        }
        logger.info("host from setting: $host")
    }

    private fun hostList(type: String): MutableList<String> = when (type) {
        TYPE_INIT -> initHostList
        TYPE_REPORT -> reportHostList
        else -> asdkHostList
    }

    /**
     * The host to use for [type]; [first] starts over at the head of the list. Null once every
     * host of the list has failed.
     */
    @JvmStatic
    fun getHost(type: String, first: Boolean): String? {
        if (first) {
            currentIndex[type] = 0
        }
        return hostList(type).getOrNull(currentIndex[type] ?: 0)
    }

    /**
     * [host] failed on attempt [retry]: the next host of the list takes its place.
     */
    @JvmStatic
    fun switchHost(host: String?, type: String, retry: Int) {
        val list = hostList(type)
        val failed = list.indexOf(host)
        val next = if (failed >= 0) failed + 1 else retry
        currentIndex[type] = next
        logger.info("switch $type host from $host to ${list.getOrNull(next)}, retry: $retry")
    }
}
