/*
 * Turns a Huawei IAP code and message into ASDKException text.
 */
package com.renrinex.android.asdk.channel.huawei

import com.renrinex.android.asdk.base.ASDKException

class HuaweiChannelPayException(code: Int, msg: String?, cause: Throwable?) :
    ASDKException("code=$code, msg=$msg", cause)
