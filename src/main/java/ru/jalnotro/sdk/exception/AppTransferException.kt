package ru.jalnotro.sdk.exception

/**
 * Thrown when the authorization screen is started without an application id.
 */
class AppTransferException : RuntimeException(
    "Application id transfer failed"
)
