/*
 * Checks whether an installed package's versionCode reaches a minimum. It returns false when the
 * app context is missing, the name is empty or the package can't be looked up.
 */
package com.renrinex.android.asdk.core.login

import android.content.Context
import android.content.pm.PackageInfo
import com.renrinex.android.asdk.core.ASDKManager

object PackageVersionChecker {

    fun isPackageVersionAtLeast(packageName: String, minVersion: Long): Boolean {
        val app: Context = ASDKManager.app ?: return false
        if (packageName.isEmpty()) {
            return false
        }

        var packageInfo: PackageInfo? = null
        try {
            // getPackageInfo throws when the package isn't installed. The throwable is swallowed
            // and packageInfo stays null, which gives false.
            packageInfo = app.packageManager.getPackageInfo(packageName, 0)
        } catch (t: Throwable) {
            // ignore
        }

        // The Int versionCode is widened to Long for the comparison, and the bound is inclusive:
        // versionCode 300 with minVersion 300 gives true.
        return packageInfo != null && packageInfo.versionCode >= minVersion
    }
}
