/*
 * Forwards analytics events to Yandex Metrica, but only while options.enableAnalytics is set.
 * initialize activates the library with crash reporting, optional logs and activity auto-tracking.
 * send reports only events with a non-null action, naming each from its action, label and package.
 * Each report carries a payload of fixed project fields plus the user's auth state. PaymentSuccess
 * events are also reported as revenue in roubles with that same payload.
 */
package ru.jalnotro.sdk.analytics

import android.app.Application
import com.yandex.metrica.Revenue
import com.yandex.metrica.YandexMetrica
import com.yandex.metrica.YandexMetricaConfig
import java.util.Currency
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions

internal class YandexMetricaAnalyticsSystem(
    private val application: Application,
    private val sdkVersion: String,
    private val options: SdkApiOptions
) : AnalyticsSystem {

    private val packageName: String = application.packageName

    override fun initialize() {
        if (options.enableAnalytics) {
            // RELEASE uses the release key; every other environment uses the test key.
            val configBuilder = YandexMetricaConfig
                .newConfigBuilder(
                    if (options.environment == SdkApiEnvironment.RELEASE) {
                        "RELEASE_API_KEY_PLACEHOLDER"
                    } else {
                        "TEST_API_KEY_PLACEHOLDER"
                    }
                )
                .withCrashReporting(true)

            if (options.withLogs) {
                configBuilder.withLogs()
            }

            YandexMetrica.activate(application.applicationContext, configBuilder.build())
            YandexMetrica.enableActivityAutoTracking(application)
        }
    }

    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        // Checked again so that nothing is reported when initialize skipped activation.
        if (!options.enableAnalytics) return

        // Events with a null action, such as the payment-request events, are dropped entirely.
        if (event.eventAction != null) {
            val eventPayload = getEventPayload(event = event, user = user, deviceInfo = deviceInfo)

            YandexMetrica.reportEvent(getEventName(event), eventPayload)
            if (event is PaymentSuccess) {
                sendRevenue(event = event, params = eventPayload)
            }
        }
    }

    private fun getEventName(event: RawAnalyticsEvent): String {
        // For example, action "pay", label "success" and package "com.example" give
        // "jalnotro-pay-success-com.example".
        return "jalnotro-${event.eventAction}-${event.eventLabel}-$packageName"
    }

    private fun getEventPayload(
        event: RawAnalyticsEvent,
        user: BazarUser?,
        deviceInfo: DeviceInfo
    ): Map<String, Any> {
        val payload = mutableMapOf<String, Any>()

        payload["timeStamp"] = System.currentTimeMillis()
        payload["projectName"] = "jalnotro"
        payload["screenName"] = "/jalnotro"
        payload["actionGroup"] = "non_interactions"
        payload["productName"] = packageName
        payload["productId"] = options.applicationId
        payload["touchPoint"] = "sdk"

        // The let block yields Unit, never null, so run fires only when there is no user or no
        // ssoGuid, leaving userAuth 0 and no userId.
        user?.ssoGuid?.let { ssoGuid ->
            payload["userId"] = ssoGuid
            payload["userAuth"] = 1
        } ?: run {
            payload["userAuth"] = 0
        }

        return payload
    }

    private fun sendRevenue(event: PaymentSuccess, params: Map<String, Any>) {
        // Revenue is given in millionths of a rouble, so a price of 2 becomes 2000000 micros.
        val revenue = Revenue.newBuilderWithMicros(
            (event.price * 1_000_000).toLong(),
            Currency.getInstance("RUB")
        )
            .withProductID(event.productGuid)
            .withPayload(params.toString())
            .build()

        YandexMetrica.reportRevenue(revenue)
    }
}
