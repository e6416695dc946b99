/*
 * Adapts the callback-based authorization manager to coroutines, so network code can await a
 * token, read the current one without suspending, or await a refreshed one.
 */
package ru.jalnotro.sdk.network

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import ru.jalnotro.sdk.authorization.AuthorizationManager

internal class AccessTokenProvider(private val authorizationManager: AuthorizationManager) {

    /**
     * Suspends until the manager invokes the callback with a token or null.
     */
    suspend fun getAccessToken(): String? = suspendCoroutine { continuation ->
        authorizationManager.getAccessToken(continuation::resume)
    }

    fun getCurrentAccessToken(): String? {
        return authorizationManager.getCurrentAccessToken()
    }

    suspend fun getRefreshedAccessToken(): String? = suspendCoroutine { continuation ->
        authorizationManager.getRefreshedAccessToken(continuation::resume)
    }
}
