package ru.jalnotro.sdk.model.networkrequest

/**
 * Subscription status as the billing API names it; Gson reads the constant's name. DEFAULT stands
 * for a subscription the user does not have.
 */
enum class SubscriptionStatus {
    DEFAULT,
    ACTIVE,
}
