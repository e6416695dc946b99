/*
 * Fails a product-list request with ASDKNotInitializedException, carrying the stored init error
 * message.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

internal suspend fun NotInitializedProductsCoroutine(
    listener: ValueGetListener<List<Product>>
) {
    listener.onFailed(
        ASDKNotInitializedException(
            ASDKManager.initError?.message ?: ""
        )
    )
}
