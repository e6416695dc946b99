package ru.jalnotro.sdk.api

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PaymentStatusType
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.store.JalnotroStore
import ru.jalnotro.testing.JalnotroStoreApp

/**
 * The SDK's own client against the store stand-ins: sign-in over IPC, the catalogue over REST, a
 * payment through PayActivity and the store's pay screen (unpaid unless set paid), and the
 * acknowledgement of the paid purchase.
 */
@RunWith(RobolectricTestRunner::class)
class SdkApiClientStoreTest {
    private val app = RuntimeEnvironment.getApplication()
    private val store = JalnotroStore.get()

    @Test
    fun signsInReadsProductsPaysWhenSetPaidAndAcknowledges() {
        store.reset()
        JalnotroStoreApp.install(app)
        val guid = store.addProduct(APP_ID, "gold_100", "Gold", "99.00")
        store.addProduct(APP_ID, "gold_500", "More gold", "399.00")
        SdkApiClientDispatcher.init(app, SdkApiOptions.Builder(APP_ID).setAnalyticsEnable(false).build())
        val dispatcher = SdkApiClientDispatcher.get()
        val results = CopyOnWriteArrayList<NewPurchaseResult>()
        dispatcher.registerNewPurchasesListener { results += it }

        val client = await<SdkApiClient> { done ->
            dispatcher.requestClient(object : SdkApiClientCallback {
                override fun success(client: SdkApiClient) = done(SdkRequestResult.Success(client))
                override fun error(t: Throwable) = done(SdkRequestResult.Error(t))
                override fun connectInProgress() = Unit
            })
        }
        assertEquals(store.userId, await<String> { client.getUserId(it) })
        val products = await { client.getMarketProductsAsync(MarketProductsFilter(listOf("gold_100")), it) }
        assertEquals(listOf(guid), products.map { it.guid })

        client.startBuyingProductActivityForResult(products[0], PurchaseUserParams("order-1", null), null)
        JalnotroStoreApp.awaitStartedActivities(app)
        JalnotroStoreApp.idleUntil { results.isNotEmpty() }
        val cancelled = (results.removeAt(0) as NewPurchaseResult.Error).throwable as PurchaseNotExecutedException
        assertEquals(PaymentStatusType.CANCELLED, cancelled.status)

        store.payNext()
        client.startBuyingProductActivityForResult(products[0], PurchaseUserParams("order-2", null), null)
        JalnotroStoreApp.awaitStartedActivities(app)
        JalnotroStoreApp.idleUntil { results.isNotEmpty() }
        val paid = results.single() as NewPurchaseResult.Success
        assertEquals(listOf(guid, "order-2"), listOf(paid.productGuid, paid.purchaseUserParams?.obfuscatedAccountId))

        dispatcher.acknowledgePurchase(paid)
        JalnotroStoreApp.idleUntil { store.purchases(store.userId, APP_ID, false).single().isConfirmed }
        assertEquals(0, await { client.getActivePurchasesAsync(it) }.size)
        assertEquals(listOf(paid.orderId), await { client.getPurchasesHistoryAsync(it) }.map { it.order.id })
        JalnotroStoreApp.idleUntil { "sdk_init" in store.analyticsActions() }
    }

    private fun <T> await(call: ((SdkRequestResult<T>) -> Unit) -> Unit): T {
        val result = AtomicReference<SdkRequestResult<T>>()
        call { result.set(it) }
        JalnotroStoreApp.idleUntil { result.get() != null }
        return (result.get() as? SdkRequestResult.Success)?.value ?: throw AssertionError("${result.get()}")
    }

    private companion object {
        const val APP_ID = "app-42"
    }
}
