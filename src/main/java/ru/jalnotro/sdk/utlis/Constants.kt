/*
 * Authorization header name and Bearer scheme word, plus default values for absent session,
 * advertising and MSISDN ids.
 */
package ru.jalnotro.sdk.utlis

internal const val AUTHORIZATION_BEARER = "Bearer"
internal const val HEADER_AUTHORIZATION = "Authorization"

internal const val EMPTY_SESSION_ID = "0"
internal const val EMPTY_ADVERTISING_ID = ""
internal const val EMPTY_MSISDN_ID = ""
