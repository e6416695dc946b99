/*
 * Analytics event record combining the action, creation time, SDK version, app, user, device and
 * advertising identifiers, Android SDK number and parameters.
 */
package ru.jalnotro.sdk.model

import java.util.Calendar

data class SelfMadeAnalyticsEvent(
    val actionName: String,                // название действия
    val createDateTime: Calendar,          // дата и время создания
    val sdkVersion: String,
    val packageName: String,
    val userId: String,
    val deviceId: String,
    val advertisingId: String,
    val androidSdkNum: Int,
    val params: Map<String, Any>,          // параметры события
)
