/*
 * Passes a product list failure unchanged to the listener's onFailed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

internal fun ValueGetListener<List<Product>>.productsFailure(error: Throwable) {
    onFailed(error)
}
