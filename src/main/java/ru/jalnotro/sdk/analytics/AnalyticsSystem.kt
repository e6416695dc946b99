/*
 * Analytics backend contract: send receives each event with a nullable user and device info.
 */
package ru.jalnotro.sdk.analytics

import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.DeviceInfo

internal interface AnalyticsSystem {
    fun initialize()
    fun send(event: RawAnalyticsEvent, user: BazarUser?, deviceInfo: DeviceInfo)
}
