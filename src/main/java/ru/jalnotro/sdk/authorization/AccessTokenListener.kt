/*
 * Holds a token callback and whether it wants a login when no token exists.
 */
package ru.jalnotro.sdk.authorization

internal data class AccessTokenListener(
    val function: (token: String?) -> Unit,
    val loginIfAbsent: Boolean,
)
