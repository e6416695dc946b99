/*
 * Runs the callback and resumes with its result only while the continuation is active; otherwise
 * the callback never runs.
 */
package com.renrinex.android.asdk.core

import kotlinx.coroutines.CancellableContinuation

private suspend fun ResumeWhenActiveCoroutine(
    continuation: CancellableContinuation<Any>,
    callback: (suspend () -> Any)
) {
    if (continuation.isActive) {
        continuation.resumeWith(Result.success(callback.invoke()))
    }
}
