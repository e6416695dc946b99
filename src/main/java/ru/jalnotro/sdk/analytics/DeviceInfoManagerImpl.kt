/*
 * Builds the device identifiers and keeps the first result in memory for this instance.
 */
package ru.jalnotro.sdk.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.model.DeviceInfo

internal class DeviceInfoManagerImpl(
    private val context: Context
) : DeviceInfoManager {

    private var instance: DeviceInfo? = null

    @SuppressLint("HardwareIds")
    override suspend fun getDeviceInfo() = instance ?: withContext(Dispatchers.IO) {
        val advertisingId = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context).id ?: ""
        } catch (e: GooglePlayServicesNotAvailableException) {
            ""
        }
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        DeviceInfo(
            deviceId = androidId,
            advertisingId = advertisingId
        )
    }.also { instance = it }
}
