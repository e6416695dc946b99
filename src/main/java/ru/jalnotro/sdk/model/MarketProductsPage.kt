package ru.jalnotro.sdk.model

/**
 * Страница элементов
 * @property results Элементы на текущей странице
 * @property prevCursor Курсор для предыдущей страницы или null, если текущая страница - первая
 * @property nextCursor Курсор для следующей страницы или null, если текущая страница - последняя
 */
data class MarketProductsPage(
    val results: List<MarketProduct>?,
    val prevCursor: String?,
    val nextCursor: String?
)
