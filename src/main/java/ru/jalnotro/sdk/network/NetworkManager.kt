package ru.jalnotro.sdk.network

/**
 * Holds the REST APIs of the billing service.
 */
internal interface NetworkManager {
    val networkBillingApi: NetworkBillingApi
    val analyticsNetworkApi: AnalyticsNetworkApi
}
