/*
 * Stand-in for the RuStore billing client's sign-in status model (not served by any registry).
 */
package ru.rustore.sdk.billingclient.model.user

data class UserAuthorizationStatus(val isAuthorized: Boolean)
