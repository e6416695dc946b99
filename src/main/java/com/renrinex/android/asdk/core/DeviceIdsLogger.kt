/*
 * Reads the Android ID, the advertising ID and the OAID in turn, then writes all three in one info
 * log line.
 */
package com.renrinex.android.asdk.core

import android.app.Application
import android.provider.Settings
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.tencent.qmsp.sdk.u.U

internal object DeviceIdsLogger {
    suspend fun log(app: Application) {
        var android_id: String = ""
        // Each lookup has its own try, so a failed one leaves only that value empty while the rest
        // are still read.
        try {
            android_id =
                Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        } catch (e: Exception) {
        }

        var gaid: String = ""
        try {
            gaid = AdvertisingIdClient
                .getAdvertisingIdInfo(app)
                .id ?: ""
        } catch (e: Exception) {
        }

        var oaid: String = ""
        try {
            oaid = U.getOAIDSync(app)
        } catch (e: Exception) {

        }
        ASDKManager.log.info("ASDK init succeed, your android_id=$android_id, gaid=$gaid, oaid=$oaid")
    }
}
