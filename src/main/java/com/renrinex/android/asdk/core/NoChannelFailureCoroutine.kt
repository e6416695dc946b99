/*
 * Fails a product-list request at once with NoAvailablePaymentChannelException and never calls
 * onSucceed.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.NoAvailablePaymentChannelException
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.net.entity.Product

private suspend fun NoChannelFailureCoroutine(listener: ValueGetListener<List<Product>>) {
    listener.onFailed(
        NoAvailablePaymentChannelException
    )
}
