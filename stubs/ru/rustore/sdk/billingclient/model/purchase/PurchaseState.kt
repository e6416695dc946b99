/*
 * Stand-in for the RuStore billing client's purchase states (not served by any registry).
 */
package ru.rustore.sdk.billingclient.model.purchase

enum class PurchaseState {
    CREATED,
    INVOICE_CREATED,
    CONFIRMED,
    PAID,
    CANCELLED,
    CONSUMED,
    CLOSED,
}
