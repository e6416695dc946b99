/*
 * Maps an active product network response to the ActiveProduct model by copying its guid, id and
 * name.
 */
package ru.jalnotro.sdk.extension

import ru.jalnotro.sdk.model.networkrequest.ActiveProduct
import ru.jalnotro.sdk.model.networkrequest.ActiveProductResponse

internal fun ActiveProductResponse.toActiveProduct() = ActiveProduct(
    guid = guid,
    id = id,
    name = name
)
