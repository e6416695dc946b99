package com.renrinex.android.asdk.core.utils

import android.content.pm.ApplicationInfo
import com.renrinex.android.asdk.core.ASDKManager

object DebugUtils {
    /**
     * True when the host app is built debuggable (FLAG_DEBUGGABLE): the build flag alone.
     * ASDKManager.isDebug reads the APK channel, and reading the channel asks this, so it must not
     * call back into ASDKManager.isDebug.
     */
    @JvmStatic
    fun isDebuggable(): Boolean =
        (ASDKManager.app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    /**
     * The SDK's debug mode as the game configured it.
     */
    @JvmStatic
    fun isEnabled(): Boolean = ASDKManager.isDebug()
}
