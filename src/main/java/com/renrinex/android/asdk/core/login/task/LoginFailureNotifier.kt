/*
 * Reports a stored failure cause to the task's listener under its login id.
 */
package com.renrinex.android.asdk.core.login.task

class LoginFailureNotifier(
    private val task: LoginTask,
    private val cause: Throwable
) {
    fun invoke() {
        task.listener.onFailed(task.loginId, cause)
    }
}
