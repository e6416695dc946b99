/*
 * Caches the response's products in productHolder, then gives that same list to the listener.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.GetProductRsp
import com.renrinex.android.asdk.core.net.entity.Product

private suspend fun ProductsSuccessCoroutine(
    rsp: GetProductRsp,
    listener: ValueGetListener<List<Product>>
) {
    // A null product map yields an empty list, which still counts as success.
    val products = rsp.products?.values?.toList() ?: emptyList()
    ASDKManager.productHolder.save(products)
    listener.onSucceed(
        products
    )
}
