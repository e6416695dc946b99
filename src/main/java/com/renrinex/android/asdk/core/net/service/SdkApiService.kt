/*
 * Declares the SDK's network contract as eight suspending calls, each turning one request entity
 * into one response entity, except init, which takes no request. Every result is nullable, so
 * callers must handle a null response.
 */
package com.renrinex.android.asdk.core.net.service

import com.renrinex.android.asdk.core.net.entity.CreateOrderReq
import com.renrinex.android.asdk.core.net.entity.CreateOrderRsp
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
import com.renrinex.android.asdk.core.net.entity.SDKInitRsp
import com.renrinex.android.asdk.core.net.entity.VerifyReq
import com.renrinex.android.asdk.core.net.entity.VerifyRsp

/**
 * Internal, so only code in this module can see or implement it. Every method suspends, so callers
 * need a coroutine or another suspend function.
 */
internal interface SdkApiService {

    /**
     * This is the only call without a request argument.
     */
    suspend fun getSdkInit(): SDKInitRsp?

    suspend fun getOpenInfo(req: GetOpenInfoReq): GetOpenInfoRsp?

    suspend fun login(req: LoginReq): LoginRsp?

    suspend fun verify(req: VerifyReq): VerifyRsp?

    suspend fun getProduct(req: GetProductReq): GetProductRsp?

    suspend fun getPayList(req: GetPayListReq): GetPayListRsp?

    suspend fun queryOrder(req: QueryOrderReq): QueryOrderRsp?

    suspend fun createOrder(req: CreateOrderReq): CreateOrderRsp?

}
