/*
 * Holds a logger tagged "BuglyManager" and a constant default value of zero.
 */
package com.renrinex.android.asdk.core

import com.renrinex.android.asdk.core.log.LoggerFactory

object BuglyManagerConfig {
    private val logger = LoggerFactory.getLogger("BuglyManager")
    const val defaultValue = 0

}
