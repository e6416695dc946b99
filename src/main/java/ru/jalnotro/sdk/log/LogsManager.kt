/*
 * Logging contract whose throwable defaults to null, so a message alone is enough.
 */
package ru.jalnotro.sdk.log

interface LogsManager {
    fun d(message: String, throwable: Throwable? = null)
    fun e(message: String, throwable: Throwable? = null)
    fun w(message: String, throwable: Throwable? = null)
}
