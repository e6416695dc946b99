/*
 * Sends every message through one shared logger in the form tag:{...}, msg:{...}. @JvmStatic lets
 * Java callers reach these functions as static methods. logError uses a fixed tag instead of one
 * supplied by the caller.
 */
package com.renrinex.android.asdk.core.log

import kotlin.jvm.JvmStatic

object LogUtil {
    @JvmField
    val logger = LoggerFactory.getLogger("LogUtil")

    @JvmStatic
    fun logError(msg: String?) {
        // A null msg is rendered by the string template as the text "null".
        logger.error("tag:{oo0〇OO〇O8}, msg:{$msg}")
    }

    @JvmStatic
    fun logDebug(cusTag: String, msg: String?) {
        logger.debug("tag:{$cusTag}, msg:{$msg}")
    }

    @JvmStatic
    fun logWarn(cusTag: String, msg: String?) {
        logger.warn("tag:{$cusTag}, msg:{$msg}")
    }

    @JvmStatic
    fun logInfo(cusTag: String, msg: String?) {
        logger.info("tag:{$cusTag}, msg:{$msg}")
    }
}
