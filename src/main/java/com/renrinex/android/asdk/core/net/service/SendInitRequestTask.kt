/*
 * Runnable that serializes an SDKInitReq to JSON and sends it as the init_asdk request through
 * NetManager.request. The suspended caller's continuation goes to an SdkInitCallback, which is
 * where the coroutine gets resumed; run() itself never resumes it.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation

class SendInitRequestTask(
    private val data: SDKInitReq,
    private val context: Context,
    private val continuation: CancellableContinuation<SDKInitRsp>
) : Runnable {

    override fun run() {
        val logger = LoggerFactory.getLogger("sendRequestLog")
        logger.debug("method: init_asdk, thread: ${Thread.currentThread()} ")

        val param = JsonUtils.json.encodeToString(SDKInitReq.serializer(), data)

        NetManager.request(
            context,
            "init_asdk",
            param,
            SdkInitCallback(logger, continuation)
        )
    }
}
