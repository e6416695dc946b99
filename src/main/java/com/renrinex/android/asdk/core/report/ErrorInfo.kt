/*
 * Turns a Throwable into three report fields: a code built from class names, a message joining the
 * exception and cause messages, and a short stack trace. putErrorInfo writes all three into the
 * caller's map and returns that same map, so ReportEvents can chain further puts onto it.
 */
package com.renrinex.android.asdk.core.report

import com.renrinex.android.asdk.base.ASDKException

import java.util.HashSet

/**
 * 获取ErrorMessage
 */
fun getErrorMessage(e: Throwable?) = if (e == null) "" else
        if (e.cause != null) {
            "${e.message}/${e.cause?.message}"
        } else {
            // Without a cause, only the exception's own message is used, and a null message
            // becomes an empty string, so the map never holds null.
            e.message ?: ""
        }

/**
 * 给Map<String, Any> 填充错误信息
 */
fun MutableMap<String, Any>.putErrorInfo(e: Throwable?) : MutableMap<String, Any> {
    // return_code is "0" for a null throwable; otherwise it is the class name, with the cause's
    // class name appended after a slash.
    put("return_code", getErrorCode(e))
    put("error_msg", getErrorMessage(e))
    put("error_stack", when {
        // throwable == null，或者是ASDK自身的异常且附带的cause == null(说明没什么大价值)
        // 就不上报stack
        e == null || (e is ASDKException && e.cause == null) -> ""
        else -> StringBuilder().run {
            val stackElements = e.stackTrace
            val printedElements = HashSet<String>()
            // Only the top three frames are kept, and coerceAtMost handles shorter stacks: a
            // two-frame stack gives two lines, and an empty stack gives none.
            for (i in 0 until 3.coerceAtMost(stackElements.size)) {
                val element = stackElements[i].toString()
                printedElements.add(element)
                append(element)
                append("\n")
            }
            e.cause?.also { cause ->
                append("caused by ${cause.javaClass.name}\n")
                val causeElements = cause.stackTrace
                // 跳过已经输出过的栈帧
                for (i in 0 until 3.coerceAtMost(causeElements.size)) {
                    val element = causeElements[i].toString()
                    // Cause frames that already appear in the outer three are skipped, so a cause
                    // that shares those frames adds only the lines that differ.
                    if (!printedElements.contains(element)) {
                        append(causeElements[i].toString())
                        append("\n")
                    }
                }
            }
            // run returns the builder, and trim then removes the final newline.
            this
        }.toString().trim()
    })
    return this
}

/**
 * 获取异常编码
 */
fun getErrorCode(e: Throwable?) = if (e == null) "0" else
    if (e.cause != null) {
        "${e.javaClass.name}/${e.cause?.javaClass?.name}"
    } else {
        e.javaClass.name
    }
