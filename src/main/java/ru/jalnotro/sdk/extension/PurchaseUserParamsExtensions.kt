/*
 * Maps a network response onto the PurchaseUserParams model by copying its two identifier fields
 * unchanged.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.networkrequest.PurchaseUserParamsResponse

fun PurchaseUserParamsResponse.toPurchaseUserParams(): PurchaseUserParams {
    return PurchaseUserParams(
        obfuscatedAccountId = obfuscatedAccountId,
        obfuscatedProfileId = obfuscatedProfileId
    )
}
