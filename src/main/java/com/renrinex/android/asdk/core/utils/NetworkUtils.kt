package com.renrinex.android.asdk.core.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import java.net.NetworkInterface

object NetworkUtils {
    /**
     * The hardware address of wlan0 as "aa:bb:cc:dd:ee:ff", empty when the system hides it or
     * there is no such interface.
     */
    @JvmStatic
    fun getMacAddress(): String = try {
        NetworkInterface.getNetworkInterfaces()?.toList()
            ?.firstOrNull { it.name.equals("wlan0", ignoreCase = true) }
            ?.hardwareAddress
            ?.joinToString(":") { String.format("%02x", it.toInt() and 0xff) }
            ?: ""
    } catch (e: Throwable) {
        ""
    }

    /**
     * The transport of the active network: "wifi", "mobile", "ethernet", "other", or "none" when
     * there is no usable network ("unknown" when it cannot be read).
     */
    @JvmStatic
    fun getNetworkType(context: Context): String = try {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val caps = cm.activeNetwork?.let { cm.getNetworkCapabilities(it) }
        when {
            caps == null -> "none"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> "wifi"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> "mobile"
            caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> "ethernet"
            else -> "other"
        }
    } catch (e: Throwable) {
        "unknown"
    }
}
