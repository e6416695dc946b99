/*
 * Runnable that encodes a QueryOrderReq as JSON and sends it as the query_order request through
 * NetManager.request. The continuation goes to a QueryOrderCallback, which fails it on transport
 * errors or passes the response on to QueryOrderResponseTask; run() itself never resumes it.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context
import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.utils.JsonUtils
import kotlinx.coroutines.CancellableContinuation

internal class SendQueryOrderRequestTask(
    private val data: QueryOrderReq,
    private val context: Context,
    private val continuation: CancellableContinuation<QueryOrderRsp>
): Runnable {

    override fun run() {
        val logger = LoggerFactory.getLogger("sendRequestLog")
        logger.debug("method: query_order, thread: ${Thread.currentThread()} ")

        val param = JsonUtils.json.encodeToString(QueryOrderReq.serializer(), data)

        NetManager.request(
            context,
            "query_order",
            param,
            QueryOrderCallback(logger, continuation)
        )
    }
}
