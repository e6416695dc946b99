/*
 * Keeps remote config in memory, with a SharedPreferences copy as fallback, and merges requests
 * that miss the cache into one shared full fetch. init() loads the stored copy into spCache on the
 * thread pool and starts the first fetch. requestConfig answers from configCache or queues a
 * listener through fetchConfig and fetchAllConfig. The fetching flag allows one fetch at a time,
 * and each queued listener is called once and then dropped. Success merges the result, notifies
 * and writes it to storage; failure merges the stored copy instead. Both paths then clear spCache.
 */
package com.renrinex.android.asdk.core.rainbow

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.service.ApiServiceImpl
import com.renrinex.android.asdk.core.report.beacon.BeaconHttpAdapter
import com.renrinex.android.asdk.core.thread.HandlerManager
import com.renrinex.android.asdk.core.thread.ThreadPoolHolder
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet

object RainbowConfigUtils {
    private val logger: Logger = LoggerFactory.getLogger("RainbowConfigUtilsLog")
    /**
     * ConcurrentHashMap rejects null values, so a null read from it means the key is absent.
     */
    internal val configCache: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    internal val spCache: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * True while a full fetch is in flight; read and written only under this object's lock.
     */
    private var fetching: Boolean = false
    /**
     * A copy-on-write set, so notifyListeners can remove each entry while iterating over a
     * snapshot.
     */
    private val listeners = CopyOnWriteArraySet<RainbowConfigListener>()

    /**
     * 直接从缓存获取
     */
    @JvmStatic
    operator fun get(key: String): String? {
        // Never triggers a fetch: configCache wins, then spCache, and a key found in neither
        // yields "" rather than null.
        return if (configCache.containsKey(key)) {
            configCache[key]
        } else {
            if (spCache.containsKey(key)) spCache[key] else ""
        }
    }

    /**
     * 监听配置更新，只监听一个Key的变化
     */
    @JvmStatic
    fun listen(key: String, listener: RiskDeviceListener) {
        requestKey(key, listener)
    }

    fun init() {
        ThreadPoolHolder.getInstance().execute(Runnable { reloadSpConfig() })
        fetchInitConfig()
    }

    @Synchronized
    internal fun requestConfig(keys: Array<String>?, listener: RainbowConfigListener?) {
        // A null or empty key array or a null listener is only logged; no callback follows.
        if (keys.isNullOrEmpty() || listener == null) {
            logger.info("keys is empty or  listener is null when request config")
            return
        }
        logger.debug("request config: ${describeKeys(keys)}, useCache: ${true}")

        val result: HashMap<String, String> = hashMapOf()
        val queryKeys = mutableListOf<String>()
        // 优先使用缓存
        for (key in keys) {
            val value = configCache[key]
            if (value != null) {
                result[key] = value
            } else {
                queryKeys.add(key)
            }
        }

        // 缓存完整，直接使用
        if (queryKeys.isEmpty()) {
            logger.debug("使用缓存-缓存完整: ${describeKeys(keys)} 时, 直接回调.")
            listener.onConfigResult(result)
            return
        }

        logger.debug("使用缓存-缓存缺失- ${describeKeys(keys)} 时, 缓存缺失:${queryKeys.joinToString()}, 再次请求")
        // Example: keys [a, b] with only a=1 cached give result {a=1} and queryKeys [b]. If the
        // fetch returns {b=2, c=3}, fetchConfig trims it to {b=2} and the listener receives {a=1,
        // b=2}. If b is still absent, the listener gets just {a=1}.
        fetchConfig(queryKeys.toTypedArray()) { networkResult ->
            result.putAll(networkResult)
            listener.onConfigResult(result)
        }
    }

    @Synchronized
    private fun fetchConfig(keys: Array<String>, listener: RainbowConfigListener) {
        // Passes on only the requested keys that the full result actually holds.
        val subsetListener = RainbowConfigListener { result ->
            val subset: HashMap<String, String> = HashMap()
            for (key in keys) {
                if (result.containsKey(key)) {
                    subset[key] = result[key]!!
                }
            }
            logger.debug("结果回调: ${describeKeys(keys)} 进行回调.")
            listener.onConfigResult(subset)
        }
        fetchAllConfig(subsetListener, "biz")
    }

    private fun fetchInitConfig() {
        val listener = RainbowConfigListener { result ->
            logger.info("init fetch done,size:${result.size}, cache:${configCache.size}, sp cache:${spCache.size}")
            logger.info("record config: ${configCache.size}, ${spCache.size}")
            BeaconHttpAdapter.refreshConfig()
        }
        fetchAllConfig(listener, "init")
    }

    @Synchronized
    private fun fetchAllConfig(listener: RainbowConfigListener, source: String) {
        // The listener is queued before the fetching check, so a caller arriving during a running
        // fetch is answered by that fetch instead of starting another.
        listeners.add(listener)
        if (fetching) {
            return
        }
        logger.debug("fetchAllConfig full fetch, source: ${source}")

        fetching = true
        // 请求所有配置
        val req = GetConfigReq()
        val apiServiceImpl = ApiServiceImpl(ASDKManager.app)
        apiServiceImpl.fetchConfig(req) { success, result ->
            if (!success) {
                logger.info("request all config succeed, but payload is empty")
                // On failure, spCache is loaded from storage if it is still empty and merged into
                // configCache, so waiting listeners get the last stored values.
                synchronized(this@RainbowConfigUtils) {
                    if (spCache.isEmpty()) {
                        reloadSpConfig()
                    }
                    // 从缓存中线读取, 没有再从 sp 里面读
                    if (spCache.isNotEmpty()) {
                        configCache.putAll(spCache)
                    }
                    fetching = false
                    notifyListeners()
                    spCache.clear()
                }
            } else {
                // 懒加载上报线程的 Handler
                val handler: Handler = synchronized(HandlerManager::class.java) {
                    if (HandlerManager.defaultReportHandler == null) {
                        HandlerManager.defaultReportHandler =
                            HandlerManager.createHandler(HandlerManager.HandlerType.DefaultReportHandler)
                    }
                    HandlerManager.defaultReportHandler!!
                }
                // Caching, notifying and the storage write run on the report handler's thread, not
                // on the thread that delivered this result.
                handler.post(Runnable { persistConfig(result) })
            }
        }
    }

    @Synchronized
    private fun notifyListeners() {
        logger.debug("拉到数据进行回调. 待通知监听器个数:${listeners.size}")
        for (listener in listeners) {
            // Each listener receives the live configCache map itself and is removed right after,
            // so it is called once per queueing.
            listener.onConfigResult(configCache)
            listeners.remove(listener)
        }
        logger.info("listeners size: ${listeners.size}")
    }

    @Synchronized
    fun describeKeys(keys: Array<String>): String {
        if (keys.isEmpty()) {
            return ""
        }
        val sb = StringBuilder()
        sb.append("key:(index|key) ")
        for (i in keys.indices) {
            sb.append(i)
            sb.append(":")
            sb.append(keys[i])
            sb.append(" ")
        }
        return sb.toString()
    }

    private fun requestKey(key: String, listener: RiskDeviceListener) {
        requestConfig(
            arrayOf(key)
        ) {
            val value = it[key]
            if (value == null) {
                listener.onConfigValue("")
            } else {
                listener.onConfigValue(value)
            }
        }
    }

    private fun persistConfig(result: Map<String, String>) {
        synchronized(this@RainbowConfigUtils) {
            // Runs on the report handler but takes this object's lock, so it cannot interleave
            // with requestConfig, fetchAllConfig or the failure path.
            configCache.putAll(result)
            fetching = false

            notifyListeners()
            logger.debug("the size written to sp: " + result.size)
            val json = JsonUtils.json.encodeToString(
                MapSerializer(String.serializer(), String.serializer()),
                result
            )
            logger.debug("向 sp 中写入的内容: $json")
            val sharedPreferences = ASDKManager.app.getSharedPreferences("rainbow_config", Context.MODE_PRIVATE)
            val editor = sharedPreferences.edit()
            // The whole map is stored as one JSON string under config_key in the private
            // rainbow_config file, which reloadSpConfig decodes; apply() writes to disk in the
            // background.
            editor.putString("config_key", json)
            editor.apply()

            logger.info("fetch full config succeed,refresh cache, value count: ${result.size}")
            spCache.clear()
        }
    }

    private fun reloadSpConfig() {
        val start = System.currentTimeMillis()
        val sharedPreferences = ASDKManager.app.getSharedPreferences("rainbow_config", Context.MODE_PRIVATE)
        val stConfig = sharedPreferences.getString("config_key", "")
        if (TextUtils.isEmpty(stConfig)) {
            logger.debug("sp from config is empty")
            return
        }
        val config = JsonUtils.decodeMap(stConfig!!)
        logger.debug(
            Thread.currentThread().name + " reStoreConfig cost: " + (System.currentTimeMillis() - start) + ", map: " + config
        )
        if (config.isNotEmpty()) {
            spCache.putAll(config)
        }
        logger.debug("recovered config size from sp: " + spCache.size)
    }
}
