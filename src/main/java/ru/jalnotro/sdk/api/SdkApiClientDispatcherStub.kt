/*
 * SdkApiClientDispatcher.get returns this dispatcher in a non-main process, where init builds no
 * DI graph. Each operation throws RuntimeException("Stub!"). Client requests, purchase
 * acknowledgements and listener registrations made from such a process fail at once instead of
 * running without services.
 */
package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges

class SdkApiClientDispatcherStub : SdkApiClientDispatcher {
    override fun requestClient(callback: SdkApiClientCallback) {
        throw RuntimeException("Stub!")
    }

    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) {
        throw RuntimeException("Stub!")
    }

    override fun acknowledgePurchase(purchaseToken: String) {
        throw RuntimeException("Stub!")
    }

    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) {
        throw RuntimeException("Stub!")
    }

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        throw RuntimeException("Stub!")
    }

    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer {
        throw RuntimeException("Stub!")
    }
}
