/*
 * Holds a single flag telling whether the product is already bought.
 */
package ru.jalnotro.sdk.model

data class OneTimePurchaseState(
    val isAlreadyBought: Boolean,
)
