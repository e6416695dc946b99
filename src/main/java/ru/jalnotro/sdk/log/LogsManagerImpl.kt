/*
 * Passes each log call to every writer in list order, so an empty list drops the message and a
 * writer that throws stops the rest.
 */
package ru.jalnotro.sdk.log

internal class LogsManagerImpl(private val writers: List<LogsWriter>) : LogsManager {
    override fun d(message: String, throwable: Throwable?) {
        writers.forEach { it.d(message, throwable) }
    }

    override fun e(message: String, throwable: Throwable?) {
        writers.forEach { it.e(message, throwable) }
    }

    override fun w(message: String, throwable: Throwable?) {
        writers.forEach { it.w(message, throwable) }
    }
}
