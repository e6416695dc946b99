/*
 * Callback that receives a map of config keys to string values.
 */
package com.renrinex.android.asdk.core.rainbow

fun interface RainbowConfigListener {
    fun onConfigResult(result: Map<String, String>)
}
