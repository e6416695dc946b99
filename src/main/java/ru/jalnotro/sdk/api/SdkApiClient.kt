package ru.jalnotro.sdk.api

import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketProductsPage
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.SubscriptionsPage
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge

/**
 * Client to interact with other market apps
 */
interface SdkApiClient {
    /**
     * Returns market products matching the filter.
     *
     * This is a blocking call. Avoid calling it from UI thread.
     *
     * @param filter Products types to query
     * @return Array of MarketProduct objects
     *
     * @see [MarketProductsFilter]
     */
    fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct>

    /**
     * Returns market products matching the filter to a callback.
     *
     * @param filter Products types to query
     * @param callback Callback function to process request's result
     *
     * @see [MarketProductsFilter],
     */
    fun getMarketProductsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit
    )


    /**
     * Returns one page of market products.
     *
     * This is a blocking call. Avoid calling it from UI thread.
     *
     * @param filter Products types to query
     * @param size Max number of items
     * @param cursor Pagination cursor, empty by default
     *
     * @return A page of MarketProduct objects
     *
     * @see [MarketProductsFilter],
     */
    fun getMarketProductsPageSync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = "",
    ): MarketProductsPage


    /**
     * Returns one page of market products to a callback.
     *
     * @param filter Products types to query
     * @param size Max number of items
     * @param cursor Pagination cursor, empty by default
     * @param callback Callback function to process request's result
     *
     * @see [MarketProductsFilter],
     */
    fun getMarketProductsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = "",
        callback: (SdkRequestResult<MarketProductsPage>) -> Unit
    )

    /**
     * Returns user subscriptions details.
     *
     * This is a blocking call. Avoid calling it from UI thread.
     *
     * @return Array of MarketSubscription objects
     *
     */
    fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription>

    /**
     * Returns user subscriptions details to a callback.
     *
     * @param filter MarketProductsFilter
     * @param callback Callback function to process request's result
     *
     */
    fun getSubscriptionsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit
    )

    /**
     * Returns a page of user subscriptions details.
     *
     * This is a blocking call. Avoid calling it from UI thread.
     *
     * @return A page of user subscriptions details.
     *
     */
    fun getSubscriptionsPageSync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = "",
    ): SubscriptionsPage

    /**
     * Returns a page of user subscriptions details to a callback.
     *
     * @param filter MarketProductsFilter
     * @param size Max number of items
     * @param cursor Pagination cursor, empty by default
     * @param callback Callback function to process request's result
     *
     */
    fun getSubscriptionsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String = "",
        callback: (SdkRequestResult<SubscriptionsPage>) -> Unit
    )


    /**
     * Tries to launch billing flow for a product.
     *
     * @param product Target product
     * @param userParams User parameters (see model in [PurchaseUserParams]), null by default
     * @param onLaunchError Callback receiving launch errors when they occur, null by default
     *
     * @see [MarketProduct],
     */
    fun startBuyingProductActivityForResult(
        product: MarketProduct,
        userParams: PurchaseUserParams? = null,
        onLaunchError: ((Throwable) -> Unit)? = null
    )


    /**
     * Tries to launch billing flow for a subscription.
     *
     * @param subscription Target subscription
     * @param userParams User parameters (see model in [PurchaseUserParams]), null by default
     * @param onLaunchError Callback receiving launch errors when they occur, null by default
     *
     * @see [MarketSubscription],
     */
    fun startBuyingSubscriptionActivityForResult(
        subscription: MarketSubscription,
        userParams: PurchaseUserParams? = null,
        onLaunchError: ((Throwable) -> Unit)? = null
    )

    /**
     * Returns user activePurchases details.
     *
     * This is a blocking call. Avoid calling it from UI thread.
     *
     * @return Array of [ActivePurchase] objects
     *
     */
    fun getActivePurchasesSync(): Array<ActivePurchase>
    /**
     * Returns user activePurchases details
     *
     * @param callback Callback function to process request's result
     *
     */
    fun getActivePurchasesAsync(
        callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit
    )


    /**
     * Returns user purchases history details.
     *
     * This is a blocking call. Avoid calling it from UI thread.
     *
     * @return Array of [DonePurchase] objects
     *
     */
    fun getPurchasesHistorySync(): Array<DonePurchase>
    /**
     * Returns user history purchases details
     *
     * @param callback Callback function to process request's result
     *
     */
    fun getPurchasesHistoryAsync(
        callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit
    )


    /**
     * Returns user subscriptions which have not been acknowledged yet
     *
     * @return Array of [SubscriptionToAcknowledge] objects
     *
     */
    fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge>
    /**
     * Returns user subscriptions which have not been acknowledged yet
     *
     * @param callback Callback function to process request's result
     *
     */
    fun getSubscriptionsToAcknowledgeAsync(
        callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit
    )

    /**
     * Registers for getting [callback] invocation with user id for this SdkApiClient
     *
     * @return [Cancellable] object for cancelling this call
     *
     */
    fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable

    /**
     * Register for getting a callback when this SdkApiClient closes
     */
    fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer

    /**
     * Releases the client.
     */
    fun close()
}
