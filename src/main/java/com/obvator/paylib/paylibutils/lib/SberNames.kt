/*
 * Supplies a fixed lowercase name and an uppercase form derived from it.
 */
package com.obvator.paylib.paylibutils.lib

internal object SberNames {

    fun sberName(): String = "sber"
    fun sberNameUpper(): String = sberName().uppercase()

}
