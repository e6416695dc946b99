/*
 * Reports raw analytics events to the SDK's own backend, with nothing to initialize. The public
 * send enriches an event with fixed extra parameters, the current time, SDK and package
 * identifiers, and user and device ids. The private send then logs the result and posts it through
 * AnalyticsNetworkApi in a GlobalScope coroutine. The caller never waits, and failures reach the
 * supplied exception handler.
 */
package ru.jalnotro.sdk.analytics

import android.os.Build
import java.util.Calendar
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent
import ru.jalnotro.sdk.network.AnalyticsNetworkApi

internal class SelfMadeAnalyticsSystem(
    private val sdkVersion: String,
    private val packageName: String,
    private val analyticsNetworkApi: AnalyticsNetworkApi,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler
) : AnalyticsSystem {

    override fun initialize() {}

    override fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo) {
        // Right-hand maps win on key clashes, so an event's own product_amount or operation_code
        // is replaced with "1".
        val params = event.params + mapOf("product_amount" to "1") + mapOf("operation_code" to "1")

        send(
            SelfMadeAnalyticsEvent(
            actionName = event.eventLabel,
            createDateTime = Calendar.getInstance(),
            sdkVersion = sdkVersion,
            packageName = packageName,
            userId = user?.id ?: "",
            deviceId = deviceInfo.deviceId,
            advertisingId = deviceInfo.advertisingId,
            androidSdkNum = Build.VERSION.SDK_INT,
            params = params
        ))
    }

    private fun send(event: SelfMadeAnalyticsEvent) {
        logsManager.d("SelfMadeAnalyticsEvent $event")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            analyticsNetworkApi.sendEvent(event)
        }
    }
}
