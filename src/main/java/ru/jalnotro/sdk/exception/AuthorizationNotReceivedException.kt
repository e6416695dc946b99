package ru.jalnotro.sdk.exception

/**
 * Thrown when the store app returns no authorized user.
 */
class AuthorizationNotReceivedException : RuntimeException(
    "Authorization not received"
)
