/*
 * Forwards each string it is invoked with to the half-screen activity's handleResultJson, so it
 * can be passed wherever a (String) -> Unit callback is expected.
 */
package com.renrinex.android.asdk.channel.web

class HalfScreenUrlHandler(private val activity: PayWebViewHalfScreenActivity) : (String) -> Unit {


    override fun invoke(p1: String) {
        activity.handleResultJson(p1)

    }

}
