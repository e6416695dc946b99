/*
 * Implements the SDK's API client on top of NetworkBillingApi Retrofit calls, turning responses
 * into model types and returning them either directly, throwing on failure, or through callbacks
 * as SdkRequestResult. Most public methods first check the closed flag. Single-page async requests
 * go through getCallResultAsync with Retrofit's enqueue. "All items" requests run the blocking
 * paging walk on a new thread and post the outcome through a main-looper Handler. Subscription
 * pages are joined with the user's active subscriptions in getActualSubscriptions, which also
 * notifies subscriptionsLoadedListener. close flips the shared isClosed flag and runs the
 * registered close listeners, and purchases are handed to PaymentManager with a listener that
 * relays events and errors.
 */
package ru.jalnotro.sdk.api

import android.os.Handler
import android.os.Looper
import java.io.IOException
import java.math.BigDecimal
import kotlin.concurrent.thread
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.RequestMarketProducts
import ru.jalnotro.sdk.analytics.RequestProductPayment
import ru.jalnotro.sdk.analytics.RequestSubscriptionPayment
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.exception.ApiException
import ru.jalnotro.sdk.exception.UsingClosedObjectException
import ru.jalnotro.sdk.extension.toActivePurchase
import ru.jalnotro.sdk.extension.toDonePurchase
import ru.jalnotro.sdk.extension.toOrderInfo
import ru.jalnotro.sdk.extension.toPromotion
import ru.jalnotro.sdk.extension.toPurchaseUserParams
import ru.jalnotro.sdk.extension.toSubscriptionToAcknowledge
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.MarketProduct
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketProductsPage
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.PurchaseUserParams
import ru.jalnotro.sdk.model.RemoteMarketProduct
import ru.jalnotro.sdk.model.SdkRequestResult
import ru.jalnotro.sdk.model.SubscriptionsPage
import ru.jalnotro.sdk.model.TrialPeriodInfo
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.DonePurchase
import ru.jalnotro.sdk.model.networkrequest.OrderSubscriptionResponse
import ru.jalnotro.sdk.model.networkrequest.RawSubscription
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkBillingApi
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.utlis.toCost

internal class SdkApiClientImpl(
    private val applicationId: String,
    private val networkBillingApi: NetworkBillingApi,
    private val analyticsManager: AnalyticsManager,
    private val logsManager: LogsManager,
    private val paymentManager: PaymentManager,
    private val paymentEventsListener: PaymentEventsListener,
    private val userIdProvider: UserIdProvider,
    private val subscriptionsLoadedListener: SubscriptionsLoadedListener
) : SdkApiClient {
    /**
     * Set only by close and never reset, so once true every guarded call is rejected for the rest
     * of the object's life.
     */
    private var isClosed: Boolean = false
    /**
     * Holds callbacks added by registerOnCloseListener; the disposer it returns removes them
     * again.
     */
    private val closeListeners: ArrayList<() -> Unit> = ArrayList()
    /**
     * Page size used by the full paging walks when no other size is given.
     */
    private val pageSize: Int = 100

    override fun close() {
        logsManager.d("Client closed")
        // Set before the listeners run, so a listener that calls back into the client already sees
        // it as closed.
        isClosed = true
        // Iterates over a copy, so a listener that disposes itself (removing from closeListeners)
        // while being invoked does not modify the list being looped over.
        for (closeListener in closeListeners.toList()) {
            closeListener.invoke()
        }
    }

    override fun getActivePurchasesAsync(callback: (SdkRequestResult<Array<ActivePurchase>>) -> Unit) {
        // On a closed client the callback gets the error immediately on the caller's thread and no
        // request is sent.
        if (assertIsNotClosedReporting(callback)) {
            getCallResultAsync(
                networkBillingApi.getActivePurchases(applicationId),
                { result -> result.map { it.toActivePurchase() }.toTypedArray() },
                callback
            )
        }
    }

    override fun getActivePurchasesSync(): Array<ActivePurchase> {
        assertIsNotClosed()
        // Blocks the calling thread; a non-2xx response throws ApiException and a missing body
        // throws IOException, both from getCallResultSync.
        return getCallResultSync(networkBillingApi.getActivePurchases(applicationId)).map { it.toActivePurchase() }
            .toTypedArray()
    }

    override fun getPurchasesHistoryAsync(callback: (SdkRequestResult<Array<DonePurchase>>) -> Unit) {
        if (assertIsNotClosedReporting(callback)) {
            getCallResultAsync(
                networkBillingApi.getPurchasesHistory(applicationId),
                { result -> result.map { it.toDonePurchase() }.toTypedArray() },
                callback
            )
        }
    }

    override fun getPurchasesHistorySync(): Array<DonePurchase> {
        assertIsNotClosed()
        return getCallResultSync(networkBillingApi.getPurchasesHistory(applicationId)).map { it.toDonePurchase() }
            .toTypedArray()
    }

    override fun getMarketProductsAsync(
        filter: MarketProductsFilter,
        callback: (SdkRequestResult<Array<MarketProduct>>) -> Unit
    ) {
        // getMainHandler reports its own error to the callback and returns null, which ends the
        // call here through the elvis return.
        if (assertIsNotClosedReporting(callback)) {
            (getMainHandler(callback) ?: return).let { mainThreadHandler ->
                // Загружаем все страницы в фоновом потоке, результат отдаём в главном потоке
                thread {
                    // The paging walk uses blocking execute calls, so any throwable from any page
                    // (ApiException, IOException) is caught here and delivered as a single Error
                    // on the main thread.
                    runCatching {
                        getAllMarketProducts(filter)
                    }.onSuccess { result ->
                        mainThreadHandler.post { callback(SdkRequestResult.Success(result.toTypedArray())) }
                    }.onFailure { error ->
                        mainThreadHandler.post { callback(SdkRequestResult.Error(error)) }
                    }
                }
            }
        }
    }

    override fun getMarketProductsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String,
        callback: (SdkRequestResult<MarketProductsPage>) -> Unit
    ) {
        if (assertIsNotClosedReporting(callback)) {
            // A blank cursor marks the first page, so analytics is recorded once per walk rather
            // than once per page; for example "" and " " record, "abc" does not.
            val isFirstPageRequested = cursor.isBlank()
            if (isFirstPageRequested) {
                analyticsManager.record(RequestMarketProducts())
            }
            getCallResultAsync(
                networkBillingApi.getProductsPage(applicationId, size, cursor),
                {
                    // Filtering happens after download, so a page fetched with size 100 can hold
                    // fewer items, even none; an empty productIds list keeps everything, and null
                    // results stay null.
                    val results = it.results
                        ?.filter { p -> filter.productIds.isEmpty() || filter.productIds.contains(p.id) }
                        ?.map { p -> p.mapProduct() }
                    MarketProductsPage(results, it.prevCursor, it.nextCursor)
                },
                callback
            )
        }
    }

    override fun getMarketProductsPageSync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String
    ): MarketProductsPage {
        // Also the per-page step of getAllMarketProducts, so its first-page analytics check runs
        // there too.
        val isFirstPageRequested = cursor.isBlank()
        if (isFirstPageRequested) {
            analyticsManager.record(RequestMarketProducts())
        }
        val result =
            getCallResultSync(networkBillingApi.getProductsPage(applicationId, size, cursor))
        val results = result.results
            ?.filter { p -> filter.productIds.isEmpty() || filter.productIds.contains(p.id) }
            ?.map { it.mapProduct() }
        return MarketProductsPage(results, result.prevCursor, result.nextCursor)
    }

    override fun getMarketProductsSync(filter: MarketProductsFilter): Array<MarketProduct> {
        assertIsNotClosed()
        return getAllMarketProducts(filter).toTypedArray()
    }

    override fun getSubscriptionsAsync(
        filter: MarketProductsFilter, callback: (SdkRequestResult<Array<MarketSubscription>>) -> Unit
    ) {
        if (assertIsNotClosedReporting(callback)) {
            (getMainHandler(callback) ?: return).let { mainThreadHandler ->
                // Загружаем все страницы в фоновом потоке, результат отдаём в главном потоке
                thread {
                    runCatching {
                        getAllSubscriptions(filter)
                    }.onSuccess { result ->
                        mainThreadHandler.post { callback(SdkRequestResult.Success(result.toTypedArray())) }
                    }.onFailure { error ->
                        mainThreadHandler.post { callback(SdkRequestResult.Error(error)) }
                    }
                }
            }
        }
    }

    override fun getSubscriptionsPageAsync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String,
        callback: (SdkRequestResult<SubscriptionsPage>) -> Unit
    ) {
        if (assertIsNotClosedReporting(callback)) {
            val isFirstPageRequested = cursor.isBlank()
            if (isFirstPageRequested) {
                analyticsManager.record(RequestMarketProducts())
            }
            // The active-subscriptions request goes first and the page request is issued from its
            // callback whether or not it succeeded; the outcome is only inspected once both have
            // returned.
            getCallResultAsync(networkBillingApi.getActiveUserSubscriptions(applicationId)) { active ->
                getCallResultAsync(
                    networkBillingApi.getSubscriptionsPage(
                        applicationId,
                        size,
                        cursor
                    )
                ) {
                    // Both calls succeeded, so the page is merged with the active statuses; if the
                    // page failed its error is reported, and if only the active call failed the
                    // callback gets UnknownError("Unexpected client state") instead.
                    val page = if (it is SdkRequestResult.Success && active is SdkRequestResult.Success) {
                        val results =
                            getActualSubscriptions(filter, it.value.results?.toTypedArray() ?: emptyArray(), active.value)
                        SubscriptionsPage(results.toList(), it.value.prevCursor, it.value.nextCursor)
                    } else if (it is SdkRequestResult.Error) {
                        callback(SdkRequestResult.Error(it.error))
                        // Leaves the lambda so the Success callback below is skipped.
                        return@getCallResultAsync
                    } else {
                        callback(SdkRequestResult.Error(UnknownError("Unexpected client state")))
                        return@getCallResultAsync
                    }
                    callback(SdkRequestResult.Success(page))
                }
            }
        }
    }

    override fun getSubscriptionsPageSync(
        filter: MarketProductsFilter,
        size: Int,
        cursor: String
    ): SubscriptionsPage {
        assertIsNotClosed()
        val isFirstPageRequested = cursor.isBlank()
        if (isFirstPageRequested) {
            analyticsManager.record(RequestMarketProducts())
        }
        // Unlike the async variant, the page is fetched before the active subscriptions; if either
        // call throws, nothing is returned.
        val result = getCallResultSync(
            networkBillingApi.getSubscriptionsPage(
                applicationId,
                size,
                cursor
            )
        )
        val active = getCallResultSync(networkBillingApi.getActiveUserSubscriptions(applicationId))
        val results =
            getActualSubscriptions(filter, result.results?.toTypedArray() ?: emptyArray(), active)
        return SubscriptionsPage(results.toList(), result.prevCursor, result.nextCursor)
    }

    override fun getSubscriptionsSync(filter: MarketProductsFilter): Array<MarketSubscription> {
        assertIsNotClosed()
        return getAllSubscriptions(filter).toTypedArray()
    }

    override fun getSubscriptionsToAcknowledgeAsync(callback: (SdkRequestResult<Array<SubscriptionToAcknowledge>>) -> Unit) {
        if (assertIsNotClosedReporting(callback)) {
            getCallResultAsync(
                networkBillingApi.getSubscriptionsToAcknowledge(applicationId),
                { result -> result.map { it.toSubscriptionToAcknowledge() }.toTypedArray() },
                callback
            )
        }
    }

    override fun getSubscriptionsToAcknowledgeSync(): Array<SubscriptionToAcknowledge> {
        assertIsNotClosed()
        return getCallResultSync(
            networkBillingApi.getSubscriptionsToAcknowledge(applicationId)
        ).map { it.toSubscriptionToAcknowledge() }.toTypedArray()
    }

    /**
     * Passed straight to userIdProvider, without the closed check the other requests make.
     */
    override fun getUserId(callback: (SdkRequestResult<String>) -> Unit): Cancellable =
        userIdProvider.getUserId(callback)

    override fun registerOnCloseListener(listener: () -> Unit): ListenerDisposer {
        closeListeners.add(listener)
        // ArrayList.remove drops the first equal entry, so a lambda registered twice needs two
        // disposals.
        return FunctionListenerDisposer { closeListeners.remove(listener) }
    }

    override fun startBuyingProductActivityForResult(product: MarketProduct, purchaseUserParams: PurchaseUserParams?, onPurchaseError: ((Throwable) -> Unit)?) {
        // With a handler a closed client reports UsingClosedObjectException to it and silently
        // returns; with null it throws.
        if (!assertIsNotClosed(onPurchaseError)) return
        analyticsManager.record(RequestProductPayment(product))
        paymentManager.startPayment(product, purchaseUserParams, getPaymentEventsListener(onPurchaseError))
    }

    override fun startBuyingSubscriptionActivityForResult(subscription: MarketSubscription, purchaseUserParams: PurchaseUserParams?, onPurchaseError: ((Throwable) -> Unit)?) {
        if (!assertIsNotClosed(onPurchaseError)) return
        analyticsManager.record(RequestSubscriptionPayment(subscription))
        paymentManager.startPayment(subscription, purchaseUserParams, getPaymentEventsListener(onPurchaseError))
    }

    /**
     * Wraps the shared paymentEventsListener: every purchase result goes to it first, and an Error
     * result is then also passed to onPurchaseError when one was given.
     */
    private fun getPaymentEventsListener(onPurchaseError: ((Throwable) -> Unit)?) = object : PaymentEventsListener {
        override fun onNewPurchaseResult(purchase: NewPurchaseResult) {
            paymentEventsListener.onNewPurchaseResult(purchase)
            if (onPurchaseError != null && purchase is NewPurchaseResult.Error) {
                onPurchaseError(purchase.throwable)
            }
        }

        override fun onPaymentSucceeded() {
            paymentEventsListener.onPaymentSucceeded()
        }
    }

    /**
     * With a handler, a closed client reports UsingClosedObjectException to it and returns
     * false. Without one, the exception is thrown.
     */
    private fun assertIsNotClosed(onPurchaseError: ((Throwable) -> Unit)? = null): Boolean {
        if (isClosed) {
            logsManager.w("Client call after it was closed")
            val exception = UsingClosedObjectException()
            if (onPurchaseError != null) {
                onPurchaseError(exception)
                return false
            }
            throw exception
        }
        return true
    }

    /**
     * Never throws: a closed client gets UsingClosedObjectException through the callback and the
     * caller is told to stop by false.
     */
    private fun <T> assertIsNotClosedReporting(callback: (SdkRequestResult<T>) -> Unit): Boolean {
        val notClosed = !isClosed
        if (!notClosed) {
            logsManager.w("Client call after it was closed")
            callback(SdkRequestResult.Error(UsingClosedObjectException()))
        }
        return notClosed
    }

    private fun <T, R> getCallResultAsync(
        call: Call<T>, resultMapper: (T) -> R, callback: (SdkRequestResult<R>) -> Unit
    ) {
        call.enqueue(object : Callback<T> {
            // Retrofit's body() is null for non-2xx responses, so an HTTP error response also
            // arrives in the null branch as the same IOException.
            override fun onResponse(call: Call<T>, response: Response<T>) {
                val result = response.body()
                if (result == null) {
                    logsManager.e("Empty body on successful client response")
                    callback(SdkRequestResult.Error(IOException("Empty body on successful response")))
                } else {
                    logsManager.d("Client call result: ${result.toResultString()}")
                    callback(
                            SdkRequestResult.Success(
                                resultMapper.invoke(
                                    result
                                )
                            )
                    )
                }
            }

            // Network and conversion failures arrive here as the throwable Retrofit supplies.
            override fun onFailure(call: Call<T>, t: Throwable) {
                logsManager.d("Client call error: $t")
                callback(SdkRequestResult.Error(t))
            }
        })
    }

    /**
     * Convenience overload with an identity mapper, used when the raw response type is what the
     * callback needs.
     */
    private fun <T> getCallResultAsync(call: Call<T>, callback: (SdkRequestResult<T>) -> Unit) {
        getCallResultAsync(call, { it }, callback)
    }

    private fun <T> getCallResultSync(call: Call<T>): T {
        // Blocks the current thread; I/O failures from execute propagate to the caller uncaught.
        val response = call.execute()
        if (response.isSuccessful) {
            val result = response.body()
            if (result == null) {
                logsManager.e("Empty body on successful client response")
                throw IOException("Empty body on successful response")
            } else {
                logsManager.d("Client call result: ${result.toResultString()}")
                return result
            }
        } else {
            // Reads the error body as text for the ApiException message, falling back to "Unknown
            // error" when there is none.
            val errorString = response.errorBody()?.string() ?: "Unknown error"
            logsManager.d("Client call error: $errorString")
            throw ApiException(errorString)
        }
    }

    /**
     * Recurses one request per page, so the stack grows with the number of pages. It stops at a
     * page whose results are null, or when nextCursor is null, so a page left empty by the filter
     * does not end the walk. Example:
     * unfiltered pages of 100, 100 and 50, the last with a null nextCursor, give three requests
     * and a list of 250.
     */
    private fun getAllMarketProducts(
        filter: MarketProductsFilter,
        nextCursor: String = "",
        pageSize: Int = this.pageSize
    ): List<MarketProduct> {
        val response = getMarketProductsPageSync(filter, pageSize, nextCursor)
        val results = response.results
        val newNextCursor = response.nextCursor
        return if (results == null || newNextCursor == null) {
            results ?: emptyList()
        } else {
            // Only filter and the cursor are passed on, so later pages use the default pageSize of
            // 100 even if the first call was given another size.
            results + getAllMarketProducts(filter, newNextCursor)
        }
    }

    /**
     * Keeps raw subscriptions matching the productIds filter (all when it is empty) and builds
     * each MarketSubscription from the raw data plus its matching status. With no status, the
     * state is SubscriptionStatus.DEFAULT and the payment date, order and user params are null.
     * Trial info exists only when trialPeriodDays is set: for example 7 days with a null
     * trialPeriodPrice gives TrialPeriodInfo(7, BigDecimal.ZERO.toCost()).
     */
    private fun getActualSubscriptions(
        filter: MarketProductsFilter,
        subscriptions: Array<RawSubscription>,
        subscriptionStatus: Array<OrderSubscriptionResponse>
    ): Array<MarketSubscription> {
        val results = mutableListOf<MarketSubscription>()
        subscriptions.filter { filter.productIds.isEmpty() || filter.productIds.contains(it.id) }.forEach {
            // Matches by guid and takes the first hit, a linear scan of the status array for each
            // subscription.
            val status = subscriptionStatus.firstOrNull { data -> data.subscription.guid == it.guid }
            results.add(MarketSubscription(
                it.id,
                it.guid,
                it.name,
                it.price.toCost(),
                status?.status ?: SubscriptionStatus.DEFAULT,
                status?.nextPaymentDate,
                it.isAvailable,
                it.promotion?.toPromotion(),
                it.trialPeriodDays?.let { period ->
                    TrialPeriodInfo(period, (it.trialPeriodPrice ?: BigDecimal.ZERO).toCost())
                },
                it.comment,
                it.advantages,
                status?.order?.toOrderInfo(),
                status?.purchaseUserParams?.toPurchaseUserParams()
            ))
        }
        val actualSubscriptions = results.toTypedArray()
        // Runs on every call, so a full walk over three pages notifies the listener three times,
        // each time with that page's subscriptions only.
        subscriptionsLoadedListener.onSubscriptionsLoaded(actualSubscriptions)
        return actualSubscriptions
    }

    /**
     * Same recursion and stop rules as getAllMarketProducts, but every page costs two requests
     * (page plus active list), so three pages mean six requests and one analytics record.
     */
    private fun getAllSubscriptions(
        filter: MarketProductsFilter,
        nextCursor: String = "",
        pageSize: Int = this.pageSize
    ): List<MarketSubscription> {
        val response = getSubscriptionsPageSync(filter, pageSize, nextCursor)
        val results = response.results
        val newNextCursor = response.nextCursor
        return if (results == null || newNextCursor == null) {
            results ?: emptyList()
        } else {
            results + getAllSubscriptions(filter, newNextCursor)
        }
    }

    /**
     * isPurchaseAvailable is always true here and the following positional argument is always
     * false, whatever the remote data says.
     */
    private fun RemoteMarketProduct.mapProduct(): MarketProduct = MarketProduct(
        guid,
        id,
        name,
        description,
        price.toCost(),
        isActive,
        isPurchaseAvailable = true,
        false,
        promotion = promotion?.toPromotion()
    )

    /**
     * When the main looper is null the error is sent to the callback and the return inside run
     * exits this function with null.
     */
    private fun <T> getMainHandler(callback: (SdkRequestResult<T>) -> Unit): Handler? {
        return Handler(Looper.getMainLooper() ?: run {
            callback(
                SdkRequestResult.Error(
                    NullPointerException("Main Looper is null")
                )
            )
            return null
        })
    }

    /**
     * Arrays and lists are joined into bracketed element lists so the log shows contents instead
     * of the array's default toString; everything else uses its own toString.
     */
    private fun Any.toResultString() = when (this) {
        is Array<*> -> joinToString(prefix = "[", postfix = "]")
        is List<*> -> joinToString(prefix = "[", postfix = "]")
        else -> toString()
    }
}
