package ru.jalnotro.sdk.api

/**
 * A request that can be cancelled.
 */
interface Cancellable {
    fun cancel()
}
