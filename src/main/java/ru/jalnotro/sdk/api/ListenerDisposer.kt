package ru.jalnotro.sdk.api

/**
 * Removes the listener it was returned for.
 */
interface ListenerDisposer {
    fun disposeListener()
}
