/*
 * Renders a throwable and its whole cause chain as one line, joining each level with " by ".
 */
package com.obvator.paylib.paylibutils.lib

internal abstract class ExceptionFormatter {

    companion object {

        @JvmStatic
        fun formatChain(e: Throwable): String = buildString {
            append(e::class.simpleName)
            e.message?.let {
                append(": $it")
            }
            e.cause?.let {
                append(" by ${formatChain(it)}")
            }
        }

    }

}
