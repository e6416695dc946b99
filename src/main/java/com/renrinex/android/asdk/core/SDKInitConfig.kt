/*
 * Holds the immutable settings given to SDK init. The constructor is private, so instances come
 * only from Builder. Builder requires appId, and its setters return the builder for chaining.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.base.ASDKPublic
import com.renrinex.android.asdk.core.log.LoggedCallBack

class SDKInitConfig private constructor(
    val appId: String,
    val logCallback: LoggedCallBack?,
    val isDebug: Boolean
) :ASDKPublic {
    /**
     * Unless set, logCallback stays null and debug stays false.
     */
    class Builder(private val appId: String) :ASDKPublic {
        private var logCallback: LoggedCallBack? = null
        private var debug = false
        fun setLogCallback(back: LoggedCallBack?): Builder {
            logCallback = back
            return this
        }
        fun setDebug(debug: Boolean): Builder {
            this.debug = debug
            return this
        }
        /**
         * Each call creates a new config from the builder's current values, so the builder can be
         * reused.
         */
        fun build() = SDKInitConfig(appId, logCallback, debug)
    }
}
