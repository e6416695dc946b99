package com.renrinex.android.asdk.channel.web.jsbridge

import com.google.gson.Gson

/**
 * The Gson instance shared by the web bridge; built on first use by the bridge itself.
 */
object GsonHolder {
    @JvmField
    var gson: Gson? = null
}
