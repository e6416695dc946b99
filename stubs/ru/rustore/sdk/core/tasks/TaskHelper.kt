/*
 * Stand-in for the RuStore SDK core's task helper (not served by any registry): runs a suspending
 * block on the IO dispatcher and completes a Task with its value; an exception, or no value, fails
 * the Task.
 */
package ru.rustore.sdk.core.tasks

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ru.rustore.sdk.core.exception.RuStoreException

object TaskHelper {
    fun <T : Any> wrap(block: suspend () -> T?): Task<T> {
        val task = Task<T>()
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { block() }
                .onSuccess { value ->
                    if (value != null) task.setResult(value) else task.setException(RuStoreException("No result"))
                }
                .onFailure { task.setException(it) }
        }
        return task
    }
}
