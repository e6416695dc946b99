/*
 * Reads the user's id from the payload of a JWT access token and delivers it through a callback on
 * the main thread. getUserId first tries the token the provider already holds, and fetches a token
 * on the IO dispatcher only when none is held. decodeJwtToken Base64-URL-decodes the token's
 * second segment, parses it with Gson and wraps its sub claim. The returned Cancellable cancels
 * the request's coroutine.
 */
package ru.jalnotro.sdk.authorization

import android.util.Base64
import com.google.gson.Gson
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.api.FunctionCancellable
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.exception.WrongTokenException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.JwtToken
import ru.jalnotro.sdk.model.JwtTokenBody
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.network.AccessTokenProvider

/**
 *  Реализация [UserIdProvider] для получения идентификационного номера пользователя.
 */
internal class UserIdProviderImpl(
    private val accessTokenProvider: AccessTokenProvider,
    private val gson: Gson,
    private val logsManager: LogsManager,
) : UserIdProvider {

    override fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable {
        val currentAccessToken = accessTokenProvider.getCurrentAccessToken()
        // Decoded on the caller's thread before the coroutine starts, so the held token is read
        // only once per call.
        val storedUserId = currentAccessToken?.decodeJwtToken()?.guid
        // Each call gets its own scope and Job, so cancelling one request leaves the others
        // running.
        val requestJob = CoroutineScope(Dispatchers.Main + Job()).launch {
            if (!storedUserId.isNullOrBlank()) {
                logsManager.d("Receive stored user id: $storedUserId")

                callback(SdkRequestResult.Success(storedUserId))
                return@launch
            }
            // A held token that yields no id is reported as a wrong token instead of triggering a
            // new fetch.
            if (!currentAccessToken.isNullOrBlank()) {
                logsManager.w("User id not found at the stored token")

                callback(SdkRequestResult.Error(WrongTokenException()))
                return@launch
            }

            // Reached only when no token is held; the fetch runs off the main thread and the
            // callback then runs back on Main.
            val accessToken = withContext(Dispatchers.IO) {
                accessTokenProvider.getAccessToken()
            }
            val userId = accessToken?.decodeJwtToken()?.guid
            logsManager.d("Receive user id: ${userId ?: "User is not authorized"}")

            val result = if (userId != null) {
                SdkRequestResult.Success(userId)
            } else {
                SdkRequestResult.Error(AuthorizationNotReceivedException())
            }
            callback(result)
        }
        return FunctionCancellable {
            requestJob.cancel()
        }
    }

    private fun String.decodeJwtToken(): JwtToken {
        // A token without a dot gives null here, so the resulting JwtToken carries a null sub.
        val secondPart = this.split('.').getOrNull(1)
        val tokenBody = secondPart?.let { Base64.decode(it, Base64.URL_SAFE) }
            ?.let {
                gson.fromJson(String(it, Charset.defaultCharset()), JwtTokenBody::class.java)
            }
        return JwtToken(tokenBody?.sub)
    }
}
