/*
 * Asks the channel API whether an order is confirmed and resumes the continuation with the answer.
 * Failed requests are retried after a random delay.
 */
package com.renrinex.android.asdk.channel.jalnotro

import com.renrinex.android.asdk.base.Purchase
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.net.URL
import kotlin.coroutines.resume
import kotlin.random.Random

internal suspend fun pollPurchaseConfirmed(
    purchase: Purchase,
    continuation: CancellableContinuation<Boolean>,
    apiRoot: String
) {
    var retryCount = 0
    while (true) {
        try {
            val url =
                URL("$apiRoot/api/public/v1/orders/${purchase.channelOrderId}?token=${purchase.token}")
            val resp = JSONObject(url.readText())
            val purchasedInApp = resp.optJSONObject("purchased_in_app")

            // A missing purchased_in_app object or is_confirmed field yields false.
            continuation.resume(
                purchasedInApp != null && purchasedInApp.optBoolean("is_confirmed")
            )
            break
        } catch (e: Exception) {
            // Retry counts 0 to 3 allow four attempts, with a delay of under one second between
            // them, before resuming with false.
            if (retryCount == 3) {
                continuation.resume(false)
                break
            }
            delay(Random.nextLong(1000))
            retryCount += 1
        }
    }
}
