/*
 * Reads the active network once and maps its TelephonyManager subtype constant through a switch to
 * a generation number, keeping no state.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Sorts the active mobile network into a generation: 1 for 2G, 2 for 3G, 3 for 4G. Anything else,
 * including no active mobile network, gives 0.
 */
public final class MobileNetworkClassifier {

    public static int getGeneration(ConnectivityManager connectivityManager) {
        // A null manager is treated like no active network and gives 0 instead of throwing.
        NetworkInfo info = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // When Wi-Fi or another non-mobile type is the active network the result is 0, even if
        // mobile data is also up.
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return 0;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 1;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 2;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                // IWLAN is grouped with LTE and gives 3.
                return 3;
            default:
                // Any subtype not listed above, NETWORK_TYPE_UNKNOWN among them, gives 0, the same
                // value as no mobile network, so callers cannot tell the two apart.
                return 0;
        }
    }
}
