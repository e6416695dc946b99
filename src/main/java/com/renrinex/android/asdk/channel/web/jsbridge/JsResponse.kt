/*
 * Response envelope that Gson serializes with errCode, errMsg and result. Only errMsg is set,
 * through the constructor, so errCode stays 0 and result stays null.
 */
package com.renrinex.android.asdk.channel.web.jsbridge

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JsResponse<T>(errMsg: String?) {

    /**
     * errCode : 0
     * errMsg
     * result
     */
    @SerializedName("errCode")
    @Expose
    private var errCode = 0

    @SerializedName("errMsg")
    @Expose
    private var errMsg: String? = null

    @SerializedName("result")
    @Expose
    private var result: T? = null

    init {
        this.errMsg = errMsg
    }
}
