package ru.jalnotro.sdk.exception

/**
 * Thrown when the SDK is used before SdkApiClientDispatcher.init.
 */
class SdkNotInitializedException : RuntimeException(
    "SDK is not initialized. Call SdkApiClientDispatcher.init first"
)
