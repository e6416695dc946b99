package com.renrinex.android.asdk.core.manager

import android.app.Application

/**
 * The host app's identity as init records it.
 */
object AppInfoManager {
    @JvmStatic
    var packageName: String = ""

    @JvmStatic
    var versionCode: String = ""

    @JvmStatic
    var application: Application? = null
}
