/*
 * Pairs productGuid with a BigDecimal price; toString prints both values.
 */
package ru.jalnotro.sdk.model

import java.math.BigDecimal

data class SavedSession(
    val productGuid: String,
    val price: BigDecimal,
) {
    override fun toString(): String = "SavedSession(productGuid=$productGuid, price=$price)"
}
