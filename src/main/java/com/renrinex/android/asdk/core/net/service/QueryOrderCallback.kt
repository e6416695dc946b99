/*
 * Bridges a NetCallback to a suspended query_order call. Transport failures resume the coroutine
 * with the IOException. Every HTTP response, even a non-200 one, is posted as a
 * QueryOrderResponseTask to the handler from HandlerManager.getJniHandler() for parsing.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.thread.HandlerManager
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Response
import java.io.IOException
import kotlin.coroutines.resumeWithException

class QueryOrderCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<QueryOrderRsp>
) : NetCallback {

    override fun onFailure(e: IOException) {
        logger.debug("method: query_order, onFailure: ${e.message}")
        // A continuation may be resumed only once, so a cancelled or already finished call is left
        // alone.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        HandlerManager.getJniHandler().post(QueryOrderResponseTask(continuation, response, logger, "query_order"))
    }
}
