/*
 * Receives the network outcome of a create_order request sent by CreateOrderTask. A transport
 * failure is logged and passed as the IOException straight to the waiting coroutine, if it is
 * still active. Every HTTP response, whatever its status, is handed unread to
 * CreateOrderResponseHandler on the handler from HandlerManager.getJniHandler(), which does all
 * status checks and decoding.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.thread.HandlerManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Response

import java.io.IOException

internal class CreateOrderCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<CreateOrderRsp>
) : NetCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: create_order, onFailure: ${e.message}")

        // isActive is false once the caller is cancelled or the continuation has been resumed, so
        // no resume is attempted in those cases.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // The body is not read on the callback's thread; reading it, or closing the response,
        // becomes the response handler's job.
        HandlerManager.getJniHandler().post(
            CreateOrderResponseHandler(
                continuation,
                response,
                logger,
                "create_order"
            )
        )
    }
}
