/*
 * Holds the extra key from which both activities read results.
 */
@file:JvmName("PayActivityKt")

package ru.jalnotro.sdk.presentation

internal const val EXTRA_RESULT = "result"
