package ru.jalnotro.sdk.api

/**
 * Receives the outcome of [SdkApiClientDispatcher.requestClient].
 */
interface SdkApiClientCallback {
    fun success(client: SdkApiClient)

    fun error(throwable: Throwable)

    fun connectInProgress()
}
