/*
 * Fetches products for the given ids and first retries SDK initialization if it has not succeeded.
 * If the retry succeeds, the lookup runs on an IO coroutine. If it fails,
 * NotInitializedProductsCoroutine reports to the listener on the Main dispatcher.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 未初始化成功或者初始化正在重试，尝试再一次初始化
 * */
suspend fun getProductsCoroutine(productIds: List<String>, listener: ValueGetListener<List<Product>>){
    if (!ASDKManager.isInitSuccess){
        ASDKManager.log.info("getProducts init error: ${ASDKManager.initError?.message}, need retry init.")
        ASDKManager.doInitContext { success ->
            ASDKManager.log.info("getProducts init retry result: $success")
            if (success){
                // A fresh CoroutineScope is not tied to the caller's scope, so cancelling the
                // caller does not cancel this lookup.
                CoroutineScope(Dispatchers.IO).launch {
                    ASDKManager.getProductsAfterInitSuccess(productIds, listener)
                }
            }else{
                CoroutineScope(Dispatchers.Main).launch {
                    NotInitializedProductsCoroutine(listener)
                }
            }
        }

    }else{
        // Already initialized, so the lookup runs directly in the caller's coroutine without any
        // retry.
        ASDKManager.getProductsAfterInitSuccess(productIds, listener)
    }
}
