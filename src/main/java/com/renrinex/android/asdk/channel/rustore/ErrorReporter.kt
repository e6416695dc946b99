package com.renrinex.android.asdk.channel.rustore

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resumeWithException

/**
 * Ends a pending request with an error. A continuation that is no longer active (already resumed
 * or cancelled) is left alone, so a late error never resumes it twice.
 */
internal object ErrorReporter {

    fun <T> resumeWithError(error: Throwable, continuation: CancellableContinuation<T>) {
        if (continuation.isActive) {
            continuation.resumeWithException(error)
        }
    }
}
