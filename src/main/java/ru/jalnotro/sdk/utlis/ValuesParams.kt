/*
 * Length limits of 64 for the account and profile id values.
 */
package ru.jalnotro.sdk.utlis

object ValuesParams {
    const val MAX_LENGTH_OBFUSCATION_ACCOUNT_ID = 64
    const val MAX_LENGTH_OBFUSCATION_PROFILE_ID = 64
}
