/*
 * Runs the given action on the main thread now and then every two minutes; forceCall drops any
 * pending run and restarts the cycle at once.
 */
package ru.jalnotro.sdk.network

import android.os.Handler
import android.os.Looper

internal class NetworkRequestsController(private val action: () -> Unit) {

    private val handler = Handler(Looper.getMainLooper())

    fun forceCall() {
        handler.removeCallbacks(runnable)
        handler.post(runnable)
    }

    private val runnable = object : Runnable {
        override fun run() {
            // Errors from the action are swallowed so that the reschedule below still happens.
            kotlin.runCatching { action.invoke() }
            handler.postDelayed(this, NETWORK_REQUESTS_INTERVAL)
        }
    }

    companion object {
        private const val NETWORK_REQUESTS_INTERVAL: Long = 120_000
    }
}
