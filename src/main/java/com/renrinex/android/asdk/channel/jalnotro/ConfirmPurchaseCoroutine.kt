/*
 * Confirms a purchase for the jalnotro channel. It first looks for the order among the active
 * purchases the SDK returned and acknowledges it if found. Otherwise it falls back to the
 * channel's server check. The listener gets one result on each path.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.PaymentChannelInternalError
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.base.PurchaseConfirmException
import com.renrinex.android.asdk.base.PurchaseConfirmListener
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase

internal suspend fun confirmPurchaseCoroutine(
    purchasesHandlerResult: SdkRequestResult.Success<Array<ActivePurchase>>,
    channel: JalnotroChannel,
    purchase: Purchase,
    listener: PurchaseConfirmListener
) {
    // The match uses the channel's own order id, while the listener is given the app's orderId.
    val activePurchase = purchasesHandlerResult.value.find {
        it.order.id == purchase.channelOrderId
    }
    if (activePurchase != null) {
        val newPurchaseResult = NewPurchaseResult.from(activePurchase)
        // try to notify jalnotro server
        SdkApiClientDispatcher.get().acknowledgePurchase(newPurchaseResult)
        // The acknowledge call's result is not inspected, so success is reported once that call
        // returns.
        listener.onSucceed(purchase.orderId)
    } else if (channel.isPurchaseConfirmed(purchase)) {
        // Not among the active purchases, but the server reports it as confirmed
        listener.onSucceed(purchase.orderId)
    } else {
        // Reached when the order is neither active nor confirmed; the error carries the channel
        // id.
        listener.onFailed(
            PaymentChannelInternalError(
                channel.id, PurchaseConfirmException(
                    "Purchase of order '${purchase.orderId}' no need confirm or not existing."
                )
            )
        )
    }
}
