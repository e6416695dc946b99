/*
 * Stand-in for the RuStore SDK core's failure listener (not served by any registry).
 */
package ru.rustore.sdk.core.tasks

fun interface OnFailureListener {
    fun onFailure(throwable: Throwable)
}
