/*
 * Continues a product request after init succeeds by passing the ids and listener to
 * ASDKManager.getProductsAfterInitSuccess unchanged.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

private suspend fun ProductsAfterInitContinuation(
    productIds: List<String>,
    listener: ValueGetListener<List<Product>>
) {
    ASDKManager.getProductsAfterInitSuccess(
        productIds,
        listener
    )
}
