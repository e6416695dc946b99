package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.CloseChannelSelectDialogException
import com.renrinex.android.asdk.base.PaymentCanceledException
import com.renrinex.android.asdk.base.PublicPurchaseListener

private suspend fun PaymentCanceledCoroutine(
    listener: PublicPurchaseListener,
    orderId: String
) {
    // Closing the channel dialog is reported as cancelling this order, with the close as cause.
    listener.onFailed(
        PaymentCanceledException(
            orderId,
            CloseChannelSelectDialogException
        )
    )
}
