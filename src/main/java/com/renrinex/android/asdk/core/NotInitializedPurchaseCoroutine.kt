package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.PublicPurchaseListener

private suspend fun NotInitializedPurchaseCoroutine(
    listener: PublicPurchaseListener
) {
    // Same failure as the products path, sent to the purchase listener.
    listener.onFailed(
        ASDKNotInitializedException(
            ASDKManager.lastError?.message ?: ""
        )
    )
}
