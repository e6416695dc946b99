package ru.rustore.sdk.billingclient.impl

import ru.rustore.sdk.billingclient.impl.domain.usecase.GetProductsUseCase

/**
 * Класс, инкапсулирующий получение списка продуктов
 *
 * @property getProductsUseCase экземпляр юзкейса получения набора продуктов
 */
class ProductsUseCaseHolder(
    val getProductsUseCase: GetProductsUseCase
)
