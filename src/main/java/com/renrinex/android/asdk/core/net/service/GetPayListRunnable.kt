/*
 * Serializes a GetPayListReq to JSON and sends it through NetManager.request as the get_pay_list
 * method, handing the continuation to a GetPayListCallback built with the same logger. The
 * sendRequestLog logger records which thread ran the send.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation

internal class GetPayListRunnable(private val req: GetPayListReq, private val context: Context, private val continuation: CancellableContinuation<GetPayListRsp>) : Runnable {

    override fun run() {
        val sendRequestLog = LoggerFactory.getLogger("sendRequestLog")
        sendRequestLog.debug("method: get_pay_list, thread: ${Thread.currentThread()} ")
        val params = JsonUtils.json.encodeToString(GetPayListReq.serializer(), req)
        NetManager.request(
            context,
            "get_pay_list",
            params,
            GetPayListCallback(sendRequestLog, continuation)
        )
    }

}
