/*
 * Wraps a nullable guid, which is null when none is present.
 */
package ru.jalnotro.sdk.model

data class JwtToken(val guid: String?)
