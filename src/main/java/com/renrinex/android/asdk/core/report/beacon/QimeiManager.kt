/*
 * Caches the qimei and qimei36 identifiers in memory and in preferences. When qimei36 is
 * non-empty, it also sets up the native security bridge and reports the safe device id. init
 * stores each id only when it is non-empty and differs from the cached one, and publishes qimei36
 * as the "back_qimei" public parameter. It then configures AppInfo, connects security events to
 * EventHub, reads both native device ids, and reports the safe id. The companion holds a lazily
 * created singleton, the two device ids as static fields, and the safe ids already reported, so a
 * repeat report is skipped.
 */
package com.renrinex.android.asdk.core.report.beacon

import android.text.TextUtils
import com.dallevex.security.SecurityCore
import com.dallevex.security.hydeviceid.NativeBridge
import com.dallevex.security.unifyid.DeviceInfo.AppInfo
import com.dallevex.events.EventDispatcher
import com.dallevex.events.EventHub
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.log.LogUtil
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import com.renrinex.android.asdk.core.utils.PreferenceUtils

class QimeiManager {
    private var qimeiSnapshot = ""
    private var qimeiCache: String? = null

    /**
     * Returns the value to cache. newValue is written to preferences under key and returned when
     * it is non-empty and differs from oldValue; otherwise oldValue is returned. For example, old
     * "x" with new "" keeps "x", while old "x" with new "y" stores and returns "y".
     */
    fun saveQimei(key: String?, oldValue: String?, newValue: String?): String? {
        if (!TextUtils.isEmpty(newValue) && (TextUtils.isEmpty(oldValue) || oldValue != newValue)) {
            LogUtil.logDebug(
                "QimeiManagerLog",
                "save qimei to setting:" + key + " from " + oldValue + " to " + newValue,
            )
            PreferenceUtils.putString(ASDKManager.app, key, newValue!!)
            return newValue
        }
        return oldValue
    }

    fun init(qimei: String?, qimei36: String) {
        // The getters read preferences on first use, so the comparison is against the stored id
        // even right after process start.
        qimeiCache = saveQimei(KEY_QIMEI_CACHE, this.getQimeiCache(), qimei)
        qimei36Cache = saveQimei(KEY_QIMEI_36_CACHE, this.getQimei36Cache(), qimei36)
        DtReportApi.setPublicParam("back_qimei", qimei36Cache ?: "")


        // Native setup and the device-id reads happen only for a non-empty qimei36, which also
        // becomes the AppInfo extra value.
        if (!TextUtils.isEmpty(qimei36)) {
            AppInfo.extraTag = ""

            AppInfo.extraValue = qimei36
            AppInfo.appId = "1024"

            if (NativeBridge.nativeModuleLoaded) {
                NativeBridge.init()
            }
            SecurityCore.getInstance().listeners
                .add(EventDispatcher(EventHub.instance))

            //默认设备id
            originDeviceId =
                if (NativeBridge.nativeModuleLoaded) NativeBridge.getCDIDNative() else ""

            //安全设备id
            riskSafeDeviceId =
                if (NativeBridge.nativeModuleLoaded) NativeBridge.getSDIDNative() else ""

            LogUtil.logDebug(
                "QimeiManagerLog", "OriginDeviceId: " + originDeviceId +
                        " ,RiskSafeDeviceId: " + riskSafeDeviceId
            )
            reportRiskSafeDeviceId()

            // This listener, like the EventDispatcher above, is added again on each init call with
            // a non-empty qimei36.
            EventHub.instance.listeners.add(RiskDeviceUpdater())
        }
    }

    /**
     * Loads from preferences on first use. If that read yields null, the field stays null and the
     * next call reads preferences again.
     */
    fun getQimei36Cache(): String? {
        if (qimei36Cache != null) {
            return qimei36Cache
        }
        qimei36Cache = PreferenceUtils.getString(ASDKManager.app, KEY_QIMEI_36_CACHE)
        return qimei36Cache
    }

    private var qimei36Cache: String? = null

    fun getQimeiCache(): String? {
        if (qimeiCache != null) {
            return qimeiCache
        }
        qimeiCache = PreferenceUtils.getString(ASDKManager.app, KEY_QIMEI_CACHE)
        return qimeiCache
    }

    companion object {
        const val KEY_QIMEI_CACHE: String = "key_qimei_cache"
        const val KEY_QIMEI_36_CACHE:
                String = "key_qimei_36_cache"


        @Volatile
        private var instance: QimeiManager? = null


        @JvmField
        var riskSafeDeviceId = ""

        @JvmField
        var originDeviceId = ""

        @JvmStatic
        fun getInstance(): QimeiManager {
            if (instance == null) {
                synchronized(
                    QimeiManager::class.java
                ) {
                    if (instance == null) {
                        instance = QimeiManager()
                    }
                }
            }
            return instance!!
        }

        /**
         * Keys are the safe device ids already posted; only their presence is checked.
         */
        val reportedSafeDeviceIds: MutableMap<String?, Boolean?> = HashMap()

        /**
         * Posts an AccountRiskRequest event with sdid and deviceid. It is skipped when the safe id
         * is empty or already recorded, and the id is recorded before the post.
         */
        @JvmStatic
        fun reportRiskSafeDeviceId() {
            val map: MutableMap<String, String?> = HashMap()

            if (TextUtils.isEmpty(riskSafeDeviceId)) {
                return
            }

            if (reportedSafeDeviceIds.containsKey(riskSafeDeviceId)) {
                //已上报过
                return
            }

            reportedSafeDeviceIds.put(riskSafeDeviceId, true)

            map["sdid"] = riskSafeDeviceId
            map["deviceid"] = originDeviceId
            DtReportApi.postCustomEvent("AccountRiskRequest", map)
            LogUtil.logInfo(
                "QimeiManagerLog", ("GetRiskID---notifySafeDeviceId----report---risk_sd_id:"
                        + riskSafeDeviceId)
            )
        }
    }
}
