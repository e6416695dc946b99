/*
 * Stand-in for the RuStore billing client's signed-in user lookup (not served by any registry):
 * answers the user signed in to the stand-in store, null when nobody is.
 */
package ru.rustore.sdk.billingclient.impl.domain.usecase

import ru.rustore.sdk.billingclient.FakeRuStore

class GetUserIdUseCase {
    suspend operator fun invoke(): String? = FakeRuStore.userId
}
