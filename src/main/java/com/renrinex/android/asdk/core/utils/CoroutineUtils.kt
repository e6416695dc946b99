package com.renrinex.android.asdk.core.utils

import com.renrinex.android.asdk.core.log.LoggerFactory
import kotlinx.coroutines.CoroutineExceptionHandler

object CoroutineUtils {
    private val logger = LoggerFactory.getLogger("CoroutineUtilsLog")

    /**
     * Logs what a coroutine launched with it throws, instead of letting it crash the app.
     */
    @JvmField
    val exceptionHandler = CoroutineExceptionHandler { context, throwable ->
        logger.error("coroutine $context failed: $throwable", throwable)
    }
}
