package ru.jalnotro.sdk.model

/**
 * Status of a purchase that was not executed.
 */
enum class PaymentStatusType {
    CANCELLED,
}
