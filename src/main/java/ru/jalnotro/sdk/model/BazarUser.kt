package ru.jalnotro.sdk.model

/**
 * ssoGuid may be null, but id never is because it returns msisdn.
 */
data class BazarUser(
    val msisdn: String,
    val token: String,
    val ssoGuid: String?
) {
    // The user is identified by the phone number
    val id: String
        get() = msisdn
}
