/*
 * Holds the debug flag and custom parameters a channel receives in init.
 */
package com.renrinex.android.asdk.base

class InitConfig(
    @JvmField
    val debug: Boolean,

    /**
     * Custom parameters
     */
    @JvmField
    val customParams: Map<String, Any>,
)
