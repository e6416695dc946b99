/*
 * Runs on the handler from HandlerManager.getJniHandler() as the first step of a create_order
 * call. It encodes the CreateOrderReq to JSON with JsonUtils.json and passes it to
 * NetManager.request, together with the method name and a CreateOrderCallback that holds the
 * continuation. It never resumes the continuation itself; the callback and the response handler do
 * that.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context

import com.renrinex.android.asdk.core.log.LoggerFactory
import com.renrinex.android.asdk.core.manager.NetManager
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.utils.JsonUtils

import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.encodeToString

internal class CreateOrderTask(
    private val param: CreateOrderReq,
    private val context: Context,
    private val continuation: CancellableContinuation<CreateOrderRsp>
) : Runnable {
    override fun run() {
        // A logger is fetched on each run and shared with the callback, and through it with the
        // response handler, so every log line of one call goes to "sendRequestLog".
        val logger = LoggerFactory.getLogger("sendRequestLog")
        logger.debug("method: create_order, thread: ${Thread.currentThread()} ")

        // Encoding happens inside run(), on the handler's thread rather than the suspended
        // caller's thread.
        val data = JsonUtils.json.encodeToString(param)
        NetManager.request(
            context,
            "create_order",
            data,
            CreateOrderCallback(logger, continuation)
        )
    }
}
