package ru.jalnotro.sdk.model

/**
 * Объект для фильтрации из выборки тех товаров,
 * которые соответствуют заданным параметрам.
 *
 * @property productIds Глобальные идентификаторы товаров ([АббревиатураСМП]-[Идентификатор])
 */
data class MarketProductsFilter(
    val productIds: Collection<String> = emptyList()
)
