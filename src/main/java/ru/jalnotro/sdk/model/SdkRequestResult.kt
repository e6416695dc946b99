/*
 * Request outcome: Success carries the value, Error carries the Throwable.
 */
package ru.jalnotro.sdk.model

sealed class SdkRequestResult<out T> {
    data class Success<out T>(val value: T) : SdkRequestResult<T>()
    data class Error<out T>(val error: Throwable) : SdkRequestResult<T>()
}
