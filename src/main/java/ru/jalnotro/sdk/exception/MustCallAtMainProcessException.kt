package ru.jalnotro.sdk.exception

/**
 * Thrown when an SDK call that needs the main process is made from another process.
 */
class MustCallAtMainProcessException : RuntimeException(
    "Must be called at the main process of the application"
)
