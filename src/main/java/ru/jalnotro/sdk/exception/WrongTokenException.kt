package ru.jalnotro.sdk.exception

/**
 * Thrown when the stored access token carries no user id.
 */
class WrongTokenException : RuntimeException(
    "User id not found in the access token"
)
