/*
 * Sends every SDK log message to Android's Log under one fixed tag and passes the throwable along,
 * so all entries can be filtered by that tag.
 */
package ru.jalnotro.sdk.log

import android.util.Log

internal class AndroidLogsWriter : LogsWriter {
    private val tag: String = "JalnoTro SDK"

    override fun d(message: String, throwable: Throwable?) {
        Log.d(tag, message, throwable)
    }

    override fun e(message: String, throwable: Throwable?) {
        Log.e(tag, message, throwable)
    }

    override fun w(message: String, throwable: Throwable?) {
        Log.w(tag, message, throwable)
    }
}
