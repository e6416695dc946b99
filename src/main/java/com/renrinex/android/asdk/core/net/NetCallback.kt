/*
 * Receives an OkHttp call's outcome: an I/O failure, or the call with its response.
 */
package com.renrinex.android.asdk.core.net

import okhttp3.Call
import okhttp3.Response
import java.io.IOException

interface NetCallback {
    fun onFailure(e: IOException)

    @Throws(IOException::class)
    fun onResponse(call: Call, response: Response)
}
