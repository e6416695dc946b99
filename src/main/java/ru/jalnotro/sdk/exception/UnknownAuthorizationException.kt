package ru.jalnotro.sdk.exception

/**
 * Thrown when the store app's authorization screen returns no result.
 */
class UnknownAuthorizationException : RuntimeException(
    "Authorization result not received"
)
