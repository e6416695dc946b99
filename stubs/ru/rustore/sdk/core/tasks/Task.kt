/*
 * Stand-in for the RuStore SDK core's Task (ru.rustore.sdk:core is not served by any registry): a
 * result that arrives later. Listeners added after completion fire at once, on the adding thread;
 * listeners added before fire on the completing thread.
 */
package ru.rustore.sdk.core.tasks

class Task<T> {
    private var done = false
    private var value: T? = null
    private var error: Throwable? = null
    private val successListeners = mutableListOf<OnSuccessListener<T>>()
    private val failureListeners = mutableListOf<OnFailureListener>()

    fun addOnSuccessListener(listener: OnSuccessListener<T>): Task<T> {
        val fire = synchronized(this) {
            if (!done) successListeners += listener
            done && error == null
        }
        @Suppress("UNCHECKED_CAST")
        if (fire) listener.onSuccess(value as T)
        return this
    }

    fun addOnFailureListener(listener: OnFailureListener): Task<T> {
        val failure = synchronized(this) {
            if (!done) failureListeners += listener
            if (done) error else null
        }
        failure?.let { listener.onFailure(it) }
        return this
    }

    internal fun setResult(result: T) {
        val listeners = synchronized(this) {
            if (done) return
            done = true
            value = result
            successListeners.toList().also { successListeners.clear(); failureListeners.clear() }
        }
        listeners.forEach { it.onSuccess(result) }
    }

    internal fun setException(throwable: Throwable) {
        val listeners = synchronized(this) {
            if (done) return
            done = true
            error = throwable
            failureListeners.toList().also { successListeners.clear(); failureListeners.clear() }
        }
        listeners.forEach { it.onFailure(throwable) }
    }
}
