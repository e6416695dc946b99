/*
 * Suspending wrappers that move the blocking SdkApiClient calls onto the IO dispatcher and hand
 * back their results unchanged, so a caller on the main thread is not blocked while a request
 * runs.
 */
package ru.jalnotro.sdk.extension

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.api.SdkApiClient
import ru.jalnotro.sdk.model.MarketProductsFilter

/**
 * withContext suspends the caller until the sync call returns, and any exception it throws is
 * rethrown to that caller.
 */
internal suspend fun SdkApiClient.getActivePurchases() = withContext(Dispatchers.IO) {
    getActivePurchasesSync()
}

internal suspend fun SdkApiClient.getSubscriptionsToAcknowledge() = withContext(Dispatchers.IO) {
    getSubscriptionsToAcknowledgeSync()
}

internal suspend fun SdkApiClient.getPurchasesHistory() = withContext(Dispatchers.IO) {
    getPurchasesHistorySync()
}

internal suspend fun SdkApiClient.getMarketProducts(
    filter: MarketProductsFilter
) = withContext(Dispatchers.IO) {
    getMarketProductsSync(filter)
}

/**
 * size and cursor are passed to the client as given, with no check here; cursor defaults to an
 * empty string.
 */
internal suspend fun SdkApiClient.getMarketProductsPage(
    filter: MarketProductsFilter,
    size: Int,
    cursor: String = ""
) = withContext(Dispatchers.IO) {
    getMarketProductsPageSync(
        filter,
        size,
        cursor
    )
}

internal suspend fun SdkApiClient.getSubscriptions(
    filter: MarketProductsFilter
) = withContext(Dispatchers.IO) {
    getSubscriptionsSync(filter)
}

/**
 * Same paging contract as the product page wrapper, but it goes to the subscriptions endpoint.
 */
internal suspend fun SdkApiClient.getSubscriptionsPage(
    filter: MarketProductsFilter,
    size: Int,
    cursor: String = ""
) = withContext(Dispatchers.IO) {
    getSubscriptionsPageSync(
        filter,
        size,
        cursor
    )
}
