/*
 * Handles OkHttp authentication challenges for bearer-authorized requests. It retries with a newer
 * token, or with a refreshed one when the failed request already used the current token.
 */
package ru.jalnotro.sdk.network

import kotlinx.coroutines.runBlocking
import okhttp3.Authenticator
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

internal class JwtAuthenticator(
    private val accessTokenProvider: AccessTokenProvider,
) : Authenticator {

    override fun authenticate(route: Route?, response: Response): Request? {
        val requestAccessToken = response.request.header("Authorization")?.removePrefix("Bearer ")

        // Requests sent without a bearer header are not retried; returning null makes OkHttp hand
        // back the failed response.
        if (response.isRequestWithAccessToken().not() || requestAccessToken == null) {
            return null
        }

        // Challenges are handled one at a time, so a caller whose token differs from the current
        // one retries with the current token instead of refreshing again.
        synchronized(this) {
            val actualAccessToken = accessTokenProvider.getCurrentAccessToken()

            if (actualAccessToken.isNullOrBlank()) {
                return null
            }

            return if (actualAccessToken != requestAccessToken) {
                response.newRequest(actualAccessToken)
            } else {
                // Blocks the OkHttp thread during the refresh; an exception or a null token gives
                // null, which ends the retry.
                runBlocking { runCatching { accessTokenProvider.getRefreshedAccessToken() }.getOrNull() }
                    ?.let { response.newRequest(it) }
            }
        }
    }

    private fun Response.isRequestWithAccessToken() =
        request.header("Authorization")?.startsWith("Bearer") ?: false

    private fun Response.newRequest(token: String): Request =
        request.newBuilder()
            .header("Authorization", "Bearer $token")
            .build()

}
