/*
 * Singleton runtime exception with a fixed message for a failed order transfer.
 */
package ru.jalnotro.sdk.exception

object OrderTransferException : RuntimeException(
    "Order transfer failed"
)
