package com.renrinex.android.asdk.core.report.datong

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.beacon.QimeiManager
import com.renrinex.android.asdk.core.report.putErrorInfo
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner
import java.util.concurrent.ConcurrentHashMap

/**
 * The SDK's report entry: custom events go to DaTong (VideoReportInner), which adds the public
 * params through DatongParamsProvider and hands them on to DatongEventReporter and Beacon.
 */
object DtReportApi {
    private val logger = LoggerFactory.getLogger("DTReportLog")
    private val publicParams = ConcurrentHashMap<String, String>()

    /**
     * A copy of the public params sent with every event.
     */
    val commonParams: Map<String, String>
        get() = HashMap(publicParams)

    /**
     * A null value is kept as "".
     */
    fun setPublicParam(key: String, value: Any?) {
        publicParams[key] = value?.toString() ?: ""
    }

    fun postCustomEvent(eventName: String, attr: Map<String, Any?>) {
        logger.debug("post event: {}, {}", eventName, attr)
        VideoReportInner.getInstance().reportEvent(eventName, attr)
    }

    /**
     * A request to a host of the given type failed.
     */
    fun reportUrlError(host: String?, type: String, throwable: Throwable?) {
        postCustomEvent(
            "report_url_error",
            mutableMapOf<String, Any>().putErrorInfo(throwable).apply {
                put("host", host ?: "")
                put("host_type", type)
            })
    }

    /**
     * The device ids of QimeiManager as public params.
     */
    fun updateDeviceParams() {
        val qimeiManager = QimeiManager.getInstance()
        setPublicParam("qimei", qimeiManager.getQimeiCache())
        setPublicParam("qimei36", qimeiManager.getQimei36Cache())
        setPublicParam("sdid", QimeiManager.riskSafeDeviceId)
        setPublicParam("cdid", QimeiManager.originDeviceId)
    }
}
