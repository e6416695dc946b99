/*
 * Stand-in for the RuStore billing client's product list use case (not served by any registry).
 * The only caller, ProductsUseCaseHolder, holds it without calling it.
 */
package ru.rustore.sdk.billingclient.impl.domain.usecase

class GetProductsUseCase
