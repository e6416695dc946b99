/*
 * Stand-in for the RuStore billing client factory (not served by any registry). The client logs
 * through externalPaymentLoggerFactory only when debugLogs is on.
 */
package ru.rustore.sdk.billingclient

import android.content.Context
import ru.rustore.sdk.billingclient.model.common.ConsoleApplicationId
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger

object RuStoreBillingClientFactory {
    fun create(
        context: Context,
        consoleApplicationId: String,
        deeplinkScheme: String,
        externalPaymentLoggerFactory: ((String) -> ExternalPaymentLogger)? = null,
        debugLogs: Boolean = false,
    ): RuStoreBillingClient = RuStoreBillingClient(
        context,
        ConsoleApplicationId(consoleApplicationId),
        deeplinkScheme,
        if (debugLogs) externalPaymentLoggerFactory?.invoke("RuStoreBillingClient") else null,
    )
}
