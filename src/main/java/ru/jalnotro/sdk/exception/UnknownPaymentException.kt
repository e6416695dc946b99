package ru.jalnotro.sdk.exception

/**
 * Thrown when a payment ends without a known result.
 */
class UnknownPaymentException : RuntimeException(
    "Payment result not received"
)
