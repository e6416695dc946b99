package com.renrinex.android.asdk.core.utils

import android.annotation.SuppressLint
import android.provider.Settings
import com.renrinex.android.asdk.core.ASDKManager

object DeviceUtils {
    /**
     * The ANDROID_ID of the device, null when it cannot be read.
     */
    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(): String? = try {
        Settings.Secure.getString(ASDKManager.app.contentResolver, Settings.Secure.ANDROID_ID)
    } catch (e: Exception) {
        null
    }

    @JvmStatic
    fun getOsType(): String = "android"
}
