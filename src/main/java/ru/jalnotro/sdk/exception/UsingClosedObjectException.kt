package ru.jalnotro.sdk.exception

/**
 * Thrown when a closed SdkApiClient is used.
 */
class UsingClosedObjectException : RuntimeException(
    "Using a closed object"
)
