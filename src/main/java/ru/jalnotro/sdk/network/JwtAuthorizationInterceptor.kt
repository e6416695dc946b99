/*
 * Adds a bearer Authorization header with the access token to each outgoing request, or sends the
 * request unchanged when no token is returned.
 */
package ru.jalnotro.sdk.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

internal class JwtAuthorizationInterceptor(
    private val tokenProvider: AccessTokenProvider,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // Interceptors are synchronous, so the thread blocks while the token is fetched on the IO
        // dispatcher.
        val authRequest = runBlocking(context = Dispatchers.IO) {
            tokenProvider.getAccessToken()
        }.let { token ->
            token?.let { jwtToken ->
                chain.request().newBuilder().addHeader("Authorization", "Bearer $jwtToken").build()
            }
        } ?: chain.request()

        return chain.proceed(authRequest)
    }

}
