/*
 * Carries a billing response code and message as an SDK exception, formatted as "code=<code>,
 * msg=<msg>".
 */
package com.renrinex.android.asdk.channel.mi

import com.renrinex.android.asdk.base.ASDKException

class MiChannelPayException(
    code:Int, msg:String?, throwable:Throwable?
): ASDKException("code=$code, msg=$msg",throwable) {
}
