package ru.jalnotro.sdk.payment

import ru.jalnotro.sdk.model.NewPurchaseResult

/**
 * Receives the results of payments started through a client.
 */
internal interface PaymentEventsListener {
    fun onNewPurchaseResult(purchase: NewPurchaseResult)

    fun onPaymentSucceeded()
}
