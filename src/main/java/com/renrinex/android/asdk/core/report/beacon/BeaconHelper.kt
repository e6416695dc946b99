package com.renrinex.android.asdk.core.report.beacon

import android.text.TextUtils
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.report.datong.DtReportApi
import java.util.UUID

/**
 * Starts Beacon reporting: the device's qimei ids, the upload adapter and its report config.
 */
object BeaconHelper {
    private val logger = LoggerFactory.getLogger("BeaconHelperLog")

    /**
     * The qimei ids are made once per install (there is no Qimei SDK in this build) and kept by
     * QimeiManager. A later call keeps the adapter and reloads its config.
     */
    @JvmStatic
    fun init() {
        val qimeiManager = QimeiManager.getInstance()
        var qimei = qimeiManager.getQimeiCache()
        if (TextUtils.isEmpty(qimei)) {
            qimei = UUID.randomUUID().toString().replace("-", "")
        }
        var qimei36 = qimeiManager.getQimei36Cache()
        if (TextUtils.isEmpty(qimei36)) {
            qimei36 = UUID.randomUUID().toString()
        }
        qimeiManager.init(qimei, qimei36!!)
        DtReportApi.updateDeviceParams()

        val reporter = BeaconReporter.getInstance()
        if (reporter.netAdapter == null) {
            // The adapter's companion loads the report config on first use.
            reporter.netAdapter = BeaconHttpAdapter()
        } else {
            BeaconHttpAdapter.refreshConfig()
        }
        logger.info("beacon ready, qimei36: {}", qimei36)
        reporter.flush()
    }
}
