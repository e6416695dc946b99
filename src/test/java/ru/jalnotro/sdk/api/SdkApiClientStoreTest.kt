/*
 * Runs the SDK's public client end to end inside Robolectric. Each test goes through init, which
 * resets the shared store, installs the store app and initialises SdkApiClientDispatcher again,
 * and then gets a client through the client extension. The await helper turns every callback-style
 * SDK call into a blocking one: it pumps the main looper until the callback has stored a result.
 * Purchase outcomes never come back through the call that starts a payment. They arrive through
 * the new-purchases listener that init registers, so the tests read them from the shared results
 * list after the requested activities have run.
 */
package ru.jalnotro.sdk.api

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicReference
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import ru.jalnotro.sdk.exception.PurchaseNotExecutedException
import ru.jalnotro.sdk.exception.UsingClosedObjectException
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
    /**
     * Only the listener registered in init fills this list. The first test drains it with removeAt
     * before the second payment, so single then sees that payment's result alone.
     */
    private val results = CopyOnWriteArrayList<NewPurchaseResult>()

    /** A new SDK process against a fresh store, its purchase results collected in [results]. */
    private fun init(): SdkApiClientDispatcher {
        // The store is reset first so that products, purchases and a pending paid flag from an
        // earlier test cannot leak into this one.
        store.reset()
        JalnotroStoreApp.install(app)
        SdkApiClientDispatcher.init(app, SdkApiOptions.Builder(APP_ID).setAnalyticsEnable(false).build())
        return SdkApiClientDispatcher.get().also { it.registerNewPurchasesListener { results += it } }
    }

    /**
     * Blocks until requestClient answers. connectInProgress is ignored, so only success or error
     * ends the wait, and an error fails the test inside await.
     */
    private fun SdkApiClientDispatcher.client() = await<SdkApiClient> { done ->
        requestClient(object : SdkApiClientCallback {
            override fun success(client: SdkApiClient) = done(SdkRequestResult.Success(client))
            override fun error(t: Throwable) = done(SdkRequestResult.Error(t))
            override fun connectInProgress() = Unit
        })
    }

    @Test
    fun signsInReadsProductsPaysWhenSetPaidAndAcknowledges() {
        val dispatcher = init()
        val guid = store.addProduct(APP_ID, "gold_100", "Gold", "99.00")
        store.addProduct(APP_ID, "gold_500", "More gold", "399.00")
        val client = dispatcher.client()
        assertEquals(store.userId, await<String> { client.getUserId(it) })
        // The filter names only gold_100, so gold_500 must be left out of the answer.
        val products = await { client.getMarketProductsAsync(MarketProductsFilter(listOf("gold_100")), it) }
        assertEquals(listOf(guid), products.map { it.guid })

        // The store has not been set paid, so this payment must come back as an Error carrying a
        // CANCELLED PurchaseNotExecutedException.
        client.startBuyingProductActivityForResult(products[0], PurchaseUserParams("order-1", null), null)
        JalnotroStoreApp.awaitStartedActivities(app)
        // The outcome reaches results only through the listener, so the test idles until the list
        // fills.
        JalnotroStoreApp.idleUntil { results.isNotEmpty() }
        val cancelled = (results.removeAt(0) as NewPurchaseResult.Error).throwable as PurchaseNotExecutedException
        assertEquals(PaymentStatusType.CANCELLED, cancelled.status)

        // Set before the second payment, so that payment ends paid.
        store.payNext()
        client.startBuyingProductActivityForResult(products[0], PurchaseUserParams("order-2", null), null)
        JalnotroStoreApp.awaitStartedActivities(app)
        JalnotroStoreApp.idleUntil { results.isNotEmpty() }
        val paid = results.single() as NewPurchaseResult.Success
        assertEquals(listOf(guid, "order-2"), listOf(paid.productGuid, paid.purchaseUserParams?.obfuscatedAccountId))

        dispatcher.acknowledgePurchase(paid)
        // Acknowledgement finishes asynchronously, so the test waits until the store marks the
        // purchase confirmed before querying through the client.
        JalnotroStoreApp.idleUntil { store.purchases(store.userId, APP_ID, false).single().isConfirmed }
        // Once confirmed, the purchase leaves the active list but stays in the history under the
        // same order id.
        assertEquals(0, await { client.getActivePurchasesAsync(it) }.size)
        assertEquals(listOf(paid.orderId), await { client.getPurchasesHistoryAsync(it) }.map { it.order.id })
        JalnotroStoreApp.idleUntil { "sdk_init" in store.analyticsActions() }
    }

    @Test
    fun aFilterFindsProductsAndSubscriptionsOnLaterPages() {
        val client = init().client()
        // The late items are added after 100 fillers of each kind, so the filtered lookups must
        // reach past the first 100 entries.
        repeat(100) { store.addProduct(APP_ID, "p$it", "Filler", "1.00"); store.addSubscription(APP_ID, "s$it", "Filler", "1.00") }
        val product = store.addProduct(APP_ID, "late", "Late", "5.00")
        val subscription = store.addSubscription(APP_ID, "late_sub", "Late", "5.00")
        assertEquals(listOf(product), await { client.getMarketProductsAsync(MarketProductsFilter(listOf("late")), it) }.map { it.guid })
        assertEquals(listOf(subscription), await { client.getSubscriptionsAsync(MarketProductsFilter(listOf("late_sub")), it) }.map { it.guid })
    }

    /** A client is closed when the next one is handed out; its close listeners may dispose themselves. */
    @Test
    fun aClosedClientReportsToTheHandlerAndStartsNoPayment() {
        val dispatcher = init()
        store.addProduct(APP_ID, "gold", "Gold", "99.00")
        val closed = dispatcher.client()
        val product = await { closed.getMarketProductsAsync(MarketProductsFilter(), it) }.single()
        // lateinit lets the listener refer to its own disposer, so it disposes itself while the
        // close notification is running.
        lateinit var disposer: ListenerDisposer
        disposer = closed.registerOnCloseListener { disposer.disposeListener() }
        // Handing out this second client closes the first one.
        val client = dispatcher.client()

        val errors = CopyOnWriteArrayList<Throwable>()
        // The closed client must report UsingClosedObjectException to this handler and start no
        // payment. Only order-2 may then produce a result.
        closed.startBuyingProductActivityForResult(product, PurchaseUserParams("order-1", null)) { errors += it }
        client.startBuyingProductActivityForResult(product, PurchaseUserParams("order-2", null), null)
        JalnotroStoreApp.awaitStartedActivities(app)
        JalnotroStoreApp.idleUntil { results.isNotEmpty() }
        assertEquals(listOf(UsingClosedObjectException::class.java), errors.map { it.javaClass })
        assertEquals(1, results.size)
    }

    private fun <T> await(call: ((SdkRequestResult<T>) -> Unit) -> Unit): T {
        // The callback may store the result from a thread other than the test's, so an
        // AtomicReference keeps the value visible to the polling loop.
        val result = AtomicReference<SdkRequestResult<T>>()
        call { result.set(it) }
        JalnotroStoreApp.idleUntil { result.get() != null }
        // Any result that is not a Success, such as an Error, fails the test and shows the
        // result's text.
        return (result.get() as? SdkRequestResult.Success)?.value ?: throw AssertionError("${result.get()}")
    }

    private companion object {
        /**
         * The same id is used for the store's products and the SDK options, so the client sees
         * these products.
         */
        const val APP_ID = "app-42"
    }
}
