/*
 * Gives Huawei IAP clients a package manager built by AppIdPackageManager from this wrapper, the
 * real package manager and an "appid=" string carrying HuaweiChannel.APP_ID.
 */
package com.renrinex.android.asdk.channel.huawei

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import com.renrinex.android.asdk.channel.huawei.init.AppIdPackageManager

class AppIdContextWrapper(private val wrappedContext: Context) : ContextWrapper(wrappedContext) {
    override fun getPackageManager(): PackageManager {
        return AppIdPackageManager(this, wrappedContext.packageManager, "appid=${HuaweiChannel.APP_ID}")
    }
}
