/*
 * Declares the payment contract: startPayment begins a purchase whose outcome reaches the given
 * listener, and the three callbacks report activity launch failures, payment failures and final
 * pay results back for an order.
 */
package ru.jalnotro.sdk.payment

import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.pay.ipc.entity.SdkOrder
import ru.jalnotro.sdk.model.MarketItem
import ru.jalnotro.sdk.model.PurchaseUserParams

internal interface PaymentManager {

    fun isDebugPayment(): Boolean

    fun onPaymentFail(order: SdkOrder?, throwable: Throwable)

    fun onPaymentResult(result: PayResult)

    fun onShowPaymentActivityFail(order: SdkOrder, throwable: Throwable)

    fun startPayment(
        item: MarketItem,
        purchaseUserParams: PurchaseUserParams?,
        paymentEventsListener: PaymentEventsListener
    )
}
