/*
 * Declares an asynchronous user-id lookup that reports its result and can be cancelled.
 */
package ru.jalnotro.sdk.authorization

import ru.jalnotro.sdk.api.Cancellable
import ru.jalnotro.sdk.model.SdkRequestResult

internal interface UserIdProvider {

    fun getUserId(onResult: (SdkRequestResult<String>) -> Unit): Cancellable
}
