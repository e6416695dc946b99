/*
 * Turns each SDK API call into a suspending function. The caller is suspended with
 * suspendCancellableCoroutine, and the request and continuation are wrapped in a task object that
 * is posted to the handler from HandlerManager.getJniHandler(). The coroutine resumes only when
 * that task chain resumes the continuation with a value or an exception; for create_order the
 * chain is CreateOrderTask, then CreateOrderCallback, then CreateOrderResponseHandler. The Context
 * given to the constructor is kept for the object's lifetime and passed to every task. fetchConfig
 * wraps the suspending getConfig for callers that use a RainbowCallback listener instead of
 * coroutines.
 */
package com.renrinex.android.asdk.core.net.service

import android.content.Context

import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
import com.renrinex.android.asdk.core.net.entity.GetConfigReq
import com.renrinex.android.asdk.core.net.entity.GetConfigRsp
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoReq
import com.renrinex.android.asdk.core.net.entity.GetOpenInfoRsp
import com.renrinex.android.asdk.core.net.entity.GetPayListReq
import com.renrinex.android.asdk.core.net.entity.GetPayListRsp
import com.renrinex.android.asdk.core.net.entity.GetProductReq
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.LoginReq
import com.renrinex.android.asdk.core.net.entity.LoginRsp
import com.renrinex.android.asdk.core.net.entity.QueryOrderReq
import com.renrinex.android.asdk.core.net.entity.QueryOrderRsp
import com.renrinex.android.asdk.core.net.entity.SDKInitReq
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.VerifyRsp
import com.renrinex.android.asdk.core.rainbow.RainbowCallback
import com.renrinex.android.asdk.core.thread.HandlerManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class ApiServiceImpl(private val context: Context) : SdkApiService {

    /**
     * The lambda runs before the caller suspends and only posts CreateOrderTask, so the request
     * itself starts later, when the handler runs the task. The caller stays suspended until
     * CreateOrderCallback or CreateOrderResponseHandler resumes it.
     */
    override suspend fun createOrder(param: CreateOrderReq): CreateOrderRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                CreateOrderTask(
                    param,
                    context,
                    it
                )
            )
        }

    override suspend fun getPayList(param: GetPayListReq): GetPayListRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                GetPayListRunnable(
                    param,
                    context,
                    it
                )
            )
        }

    /**
     * Takes no argument because the request is built here, so ASDKManager.getAppId() is read at
     * the moment of each call, not when this object is built.
     */
    override suspend fun getSdkInit(): SDKInitRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                SendInitRequestTask(
                    SDKInitReq(ASDKManager.getAppId()),
                    context,
                    it
                )
            )
        }

    override suspend fun getOpenInfo(param: GetOpenInfoReq): GetOpenInfoRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                GetOpenInfoTask(
                    param,
                    context,
                    it
                )
            )
        }

    override suspend fun login(param: LoginReq): LoginRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                LoginTask(
                    param,
                    context,
                    it
                )
            )
        }

    override suspend fun verify(param: VerifyReq): VerifyRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                VerifyRunnable(
                    param,
                    context,
                    it
                )
            )
        }

    override suspend fun queryOrder(param: QueryOrderReq): QueryOrderRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                SendQueryOrderRequestTask(
                    param,
                    context,
                    it
                )
            )
        }

    override suspend fun getProduct(param: GetProductReq): GetProductRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                GetProductRunnable(
                    param,
                    context,
                    it
                )
            )
        }

    /**
     * This has no override modifier, so it is not a member of SdkApiService; it is the suspending
     * step that fetchConfig wraps.
     */
    suspend fun getConfig(param: GetConfigReq): GetConfigRsp =
        suspendCancellableCoroutine {
            HandlerManager.getJniHandler().post(
                GetConfigTask(
                    param,
                    context,
                    it
                )
            )
        }

    //请求配置
    fun fetchConfig(req: GetConfigReq, listener: RainbowCallback) {
        // Each call launches a coroutine in a new scope on Dispatchers.Default, and no job is
        // kept. As a result, the listener is invoked on a Default dispatcher thread rather than on
        // the caller's thread.
        CoroutineScope(Dispatchers.Default).launch {
            try {
                val result = getConfig(req)
                // 处理结果
                if (result.retcode == 0 && !result.config.isNullOrEmpty()) {
                    listener.onConfigResult(true, result.config)
                } else {
                    listener.onConfigResult(false, emptyMap())
                }
            } catch (e: Throwable) {
                // Any Throwable from getConfig ends here, with no error detail passed to the
                // listener. This covers the IOException, ASDKNetworkException or decode errors
                // that the task chain resumes the continuation with.
                listener.onConfigResult(false, emptyMap())
            }
        }

    }

}
