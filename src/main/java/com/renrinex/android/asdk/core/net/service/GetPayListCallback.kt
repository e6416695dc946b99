/*
 * Carries the result of a get_pay_list request back toward the suspended getPayList caller. An
 * IOException from the transport is logged and passed straight to the continuation while it is
 * still active. Every HTTP response, whatever its status, is reposted unread to
 * GetPayListResponseHandler on the handler from HandlerManager.getJniHandler(), which validates
 * and decodes it.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.log.Logger
import com.renrinex.android.asdk.core.net.NetCallback
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.thread.HandlerManager

import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Response

import java.io.IOException

internal class GetPayListCallback(
    private val logger: Logger,
    private val continuation: CancellableContinuation<GetPayListRsp>
) : NetCallback {
    override fun onFailure(e: IOException) {
        logger.debug("method: get_pay_list, onFailure: ${e.message}")

        // A cancelled or already resumed continuation is not active, so the IOException is only
        // logged in that case.
        if (continuation.isActive) {
            continuation.resumeWithException(e)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Reposting moves body reading and decoding off the network callback's thread and onto the
        // handler from HandlerManager.getJniHandler().
        HandlerManager.getJniHandler().post(
            GetPayListResponseHandler(
                continuation,
                response,
                logger,
                "get_pay_list"
            )
        )
    }
}
