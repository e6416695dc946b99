/*
 * Exposes the user's authorization status as a Task by passing the checker's lookup to
 * TaskHelper.wrap.
 */
package ru.rustore.sdk.billingclient.usecase

import ru.rustore.sdk.billingclient.impl.UserAuthorizationChecker
import ru.rustore.sdk.billingclient.model.user.UserAuthorizationStatus
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.core.tasks.TaskHelper

internal class UserInfoUseCase(
    private val authorizationChecker: UserAuthorizationChecker
) {

    /**
     * The checker is called inside the lambda passed to wrap, not before it, so wrap decides when
     * the lookup runs.
     */
    fun getAuthorizationStatus(): Task<UserAuthorizationStatus> = TaskHelper.wrap {
        authorizationChecker.getAuthorizationStatus()
    }
}
