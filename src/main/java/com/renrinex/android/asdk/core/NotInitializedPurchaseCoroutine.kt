/*
 * Fails a purchase request with ASDKNotInitializedException, using the init error message, or an
 * empty string when none is recorded.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKNotInitializedException
import com.renrinex.android.asdk.base.PublicPurchaseListener

internal suspend fun NotInitializedPurchaseCoroutine(
    listener: PublicPurchaseListener
) {
    listener.onFailed(
        ASDKNotInitializedException(
            ASDKManager.initError?.message ?: ""
        )
    )
}
