/*
 * Retrofit description of the billing endpoints, served by the authorized client. They cover
 * acknowledging bought products and subscriptions, listing unconfirmed and confirmed orders and
 * active subscriptions, and paging through catalogues. Acknowledge calls suspend and return
 * nothing, so a failing status surfaces as a thrown exception. List and page calls return a Call
 * that the caller must execute.
 */
package ru.jalnotro.sdk.network

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path
import retrofit2.http.Query
import ru.jalnotro.sdk.model.RemoteMarketProductsPage
import ru.jalnotro.sdk.model.RemoteSubscriptionsPage
import ru.jalnotro.sdk.model.networkrequest.ActivePurchaseResponse
import ru.jalnotro.sdk.model.networkrequest.DonePurchaseResponse
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse

internal interface NetworkBillingApi {

    /**
     * Each acknowledge call sends the package name as the application_id query parameter, and the
     * order and item identifiers as path segments.
     */
    @PATCH("/api/sdk/v1/orders/{orderId}/subscriptions/{subscriptionId}")
    suspend fun acknowledgeSubscription(
        @Path("orderId") orderId: String,
        @Path("subscriptionId") subscriptionId: String,
        @Query("application_id") packageName: String
    )

    @PATCH("/api/sdk/v1/orders/{orderId}/in_apps/{productId}")
    suspend fun acknowledgeProduct(
        @Path("orderId") orderId: String,
        @Path("productId") productId: String,
        @Query("application_id") packageName: String
    )

    /**
     * Identifies the purchase by its token alone, on the older v1 path.
     */
    @PATCH("/api/v1/orders_in_apps/{purchaseToken}")
    suspend fun acknowledgePurchaseDeprecated(
        @Path("purchaseToken") purchaseToken: String,
        @Query("application_id") packageName: String
    )

    /**
     * is_confirmed=false is fixed in the path and application_id is appended after it, so only
     * orders not yet acknowledged come back.
     */
    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=false")
    fun getActivePurchases(@Query("application_id") packageName: String): Call<Array<ActivePurchaseResponse>>

    @GET("/api/sdk/v1/orders/subscriptions?is_confirmed=false")
    fun getSubscriptionsToAcknowledge(@Query("application_id") packageName: String): Call<Array<OrderSubscriptionResponse>>

    /**
     * Same endpoint with is_confirmed=true, returning only orders that are already confirmed.
     */
    @GET("/api/sdk/v1/orders/in_apps?is_confirmed=true")
    fun getPurchasesHistory(@Query("application_id") packageName: String): Call<Array<DonePurchaseResponse>>

    /**
     * This relative path has no leading slash, so Retrofit resolves it against the base URL's path
     * rather than the host root.
     */
    @GET("api/sdk/v1/orders/subscriptions/active")
    fun getActiveUserSubscriptions(@Query("application_id") packageName: String): Call<Array<OrderSubscriptionResponse>>

    /**
     * Here the package name fills the applicationId path segment; cursor selects the page and size
     * sets how many items it holds.
     */
    @GET("/api/sdk/v2/applications/{applicationId}/in_apps")
    fun getProductsPage(
        @Path("applicationId") packageName: String,
        @Query("size") pageSize: Int,
        @Query("cursor") cursor: String
    ): Call<RemoteMarketProductsPage>

    @GET("/api/sdk/v2/applications/{applicationId}/subscriptions")
    fun getSubscriptionsPage(
        @Path("applicationId") packageName: String,
        @Query("size") pageSize: Int,
        @Query("cursor") cursor: String
    ): Call<RemoteSubscriptionsPage>
}
