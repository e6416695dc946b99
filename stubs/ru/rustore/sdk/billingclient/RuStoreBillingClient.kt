/*
 * Stand-in for the RuStore billing client (not served by any registry): gives the purchases use case
 * and takes the deep links that bring the user back from a payment.
 */
package ru.rustore.sdk.billingclient

import android.content.Context
import android.content.Intent
import ru.rustore.sdk.billingclient.model.common.ConsoleApplicationId
import ru.rustore.sdk.billingclient.provider.logger.ExternalPaymentLogger
import ru.rustore.sdk.billingclient.usecase.PurchasesUseCase

class RuStoreBillingClient internal constructor(
    context: Context,
    val consoleApplicationId: ConsoleApplicationId,
    private val deeplinkScheme: String,
    private val logger: ExternalPaymentLogger?,
) {
    val purchases: PurchasesUseCase = PurchasesUseCase(context.applicationContext, logger)

    /** Accepts the return deep link (scheme deeplinkScheme); other intents are ignored. */
    fun onNewIntent(intent: Intent?) {
        val data = intent?.data ?: return
        if (data.scheme == deeplinkScheme) {
            logger?.d { "Payment return for ${consoleApplicationId.value}: $data" }
        }
    }
}
