/*
 * Stand-in for the RuStore SDK core's success listener (not served by any registry).
 */
package ru.rustore.sdk.core.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
