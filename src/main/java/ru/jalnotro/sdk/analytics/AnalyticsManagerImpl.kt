/*
 * Sends each recorded analytics event to every configured analytics system, together with the
 * selected user and device information.
 */
package ru.jalnotro.sdk.analytics

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.log.LogsManager

internal class AnalyticsManagerImpl(
    private val deviceInfoManager: DeviceInfoManager,
    private val authorizationManager: AuthorizationManager,
    private val analyticsSystems: List<AnalyticsSystem>,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler
) : AnalyticsManager {

    override fun initialize() {
        analyticsSystems.forEach { it.initialize() }
    }

    /**
     * Logs the event and returns at once. The lookups and sends run in a GlobalScope coroutine. An
     * exception from any step, including one system's send, ends that coroutine, skips the later
     * systems and goes to loggingCoroutineExceptionHandler.
     */
    override fun record(event: RawAnalyticsEvent) {
        logsManager.d("Record event: $event")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            val user = authorizationManager.getSelectedUser()
            val deviceInfo = deviceInfoManager.getDeviceInfo()
            analyticsSystems.forEach { it.send(event, user, deviceInfo) }
        }
    }
}
