package ru.jalnotro.sdk.model

/**
 * Kind of a bought item. Room stores the constant's name.
 */
enum class MarketProductType {
    REPEATABLE_PURCHASE,
    SUBSCRIPTION,
}
