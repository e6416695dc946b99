/*
 * Holds a single compile-time URL constant, JALNOTRO_URL.
 */
package ru.jalnotro.sdk.utlis

internal object AppConstants {
    const val JALNOTRO_URL = "https://web.store.example/"
}
