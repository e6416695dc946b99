package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketSubscription

/**
 * Called with every list of subscriptions a client loads.
 */
internal interface SubscriptionsLoadedListener {
    fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>)
}
