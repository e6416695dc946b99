package com.renrinex.android.asdk.core.report.datong

import com.tencent.qqlive.module.videoreport.ParamsProvider

/**
 * Gives DaTong the public params of DtReportApi for every event.
 */
class DatongParamsProvider : ParamsProvider {
    override fun getParams(): Map<*, *> = DtReportApi.commonParams
}
