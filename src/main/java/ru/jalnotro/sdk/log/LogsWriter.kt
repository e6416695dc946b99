/*
 * Output target for log messages, with one method per severity level.
 */
package ru.jalnotro.sdk.log

interface LogsWriter {
    fun d(message: String, throwable: Throwable?)
    fun e(message: String, throwable: Throwable?)
    fun w(message: String, throwable: Throwable?)
}
