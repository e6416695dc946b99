/*
 * Declares Kotlin bindings to native functions in the asdkcore library; the init block loads the
 * library on first access to NetCore, so it is loaded before any external function is called.
 */
package com.renrinex.android.asdk.core

import android.content.Context

object NetCore {
    external fun initContext(context: Context, packageName: String, packageSign: String): String

    external fun getGZipRequestString(request: ByteArray, token: ByteArray): String

    external fun getInitGZipRequestString(request: ByteArray, token: ByteArray): String

    external fun getGZipResponseString(response: String, token: String): String

    external fun getInitGZipResponseString(response: String, token: String): String

    external fun sign(token: ByteArray, packageSelf: String): ByteArray


    init {
        System.loadLibrary("asdkcore")
    }
}
