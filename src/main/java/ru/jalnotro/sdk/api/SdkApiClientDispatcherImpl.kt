/*
 * Coordinates SDK API clients with purchase and subscription tracking. It creates and replaces the
 * current client and reports purchases that have no local acknowledgment record to registered
 * listeners. It also sends stored acknowledgments to the billing API and compares successive
 * subscription lists to report status changes. The network requests controller calls
 * checkPurchases, and a selected-user change or a successful payment forces that call.
 * Acknowledgments are written to the local DAO first and deleted only after the network call
 * returns, so a send that throws leaves its row for the next check to retry.
 */
package ru.jalnotro.sdk.api

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.AuthorizationNotReceivedException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.BazarUser
import ru.jalnotro.sdk.model.MarketProductType
import ru.jalnotro.sdk.model.MarketProductsFilter
import ru.jalnotro.sdk.model.MarketSubscription
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.model.networkrequest.ActivePurchase
import ru.jalnotro.sdk.model.networkrequest.SubscriptionStatus
import ru.jalnotro.sdk.model.networkrequest.SubscriptionToAcknowledge
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.payment.PaymentEventsListener
import ru.jalnotro.sdk.storage.AcknowledgedPurchase
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseDao
import ru.jalnotro.sdk.storage.AcknowledgedPurchaseResult

internal class SdkApiClientDispatcherImpl(
    private val applicationId: String,
    private val networkManager: NetworkManager,
    private val authorizationManager: AuthorizationManager,
    private val acknowledgedPurchaseDao: AcknowledgedPurchaseDao,
    private val logsManager: LogsManager,
    private val loggingCoroutineExceptionHandler: CoroutineExceptionHandler,
    private val clientFactory: SdkApiClientFactory,
    networkRequestsControllerFactory: NetworkRequestsControllerFactory,
) : SdkApiClientDispatcher,
    PaymentEventsListener,
    SubscriptionsLoadedListener {

    /**
     * Most recent client. checkPurchases reuses it, while every getClient call closes it and
     * replaces it.
     */
    private var lastClient: SdkApiClient? = null
    /**
     * Stays null until the first load, so the first list only becomes the baseline and triggers no
     * change notifications.
     */
    private var lastLoadedSubscriptions: Array<MarketSubscription>? = null

    private val newPurchaseListeners = ArrayList<(NewPurchaseResult) -> Unit>()
    /**
     * The controller receives checkPurchases as its callback, and forceCall below runs a check on
     * demand.
     */
    private val networkRequestsController = networkRequestsControllerFactory.get(::checkPurchases)
    private val subscriptionChangesListeners = ArrayList<(SubscriptionChanges) -> Unit>()

    /**
     * The user value is ignored; any change of selected user forces a fresh purchase check.
     */
    private val userChangeListener: (BazarUser?) -> Unit = {
        networkRequestsController.forceCall()
    }

    init {
        authorizationManager.addOnUserChangeListener(userChangeListener)
    }

    private fun checkPurchases() {
        logsManager.d("Checking purchases")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            withContext(Dispatchers.IO) {
                // Locks the same monitor as the @Synchronized getClient, so reading lastClient and
                // creating a first client cannot interleave with another getClient call.
                val sdkApiClient = synchronized(this@SdkApiClientDispatcherImpl) { lastClient ?: getClient() }
                val activePurchases = sdkApiClient.getActivePurchasesSync()
                val toAcknowledge = sdkApiClient.getSubscriptionsToAcknowledgeSync()

                // Listeners are notified before the flush deletes sent rows, so tokens still
                // pending in the local store count as processed and are not reported.
                notifyNotAcknowledgedPurchases(activePurchases, toAcknowledge)
                sendAllAcknowledgments()
                // The loaded subscriptions are expected to arrive through onSubscriptionsLoaded,
                // where they are compared with the previous list.
                sdkApiClient.getSubscriptionsSync(MarketProductsFilter())
            }
        }
    }

    @Synchronized
    private fun getClient(): SdkApiClient {
        // Each requestClient call leads here, so a client handed out earlier is closed once a
        // newer one is requested.
        lastClient?.close()
        return clientFactory.create(this, this).also { lastClient = it }
    }

    private fun notifyNewPurchaseListeners(purchase: NewPurchaseResult) {
        for (listener in newPurchaseListeners) {
            // Each listener gets its own try, so one throwing listener is logged and the rest
            // still run.
            try {
                listener.invoke(purchase)
            } catch (throwable: Throwable) {
                logsManager.e("Error during new purchase processing", throwable)
            }
        }
    }

    private suspend fun notifyNotAcknowledgedPurchases(
        purchases: Array<ActivePurchase>,
        acknowledges: Array<SubscriptionToAcknowledge>
    ) {
        // Tokens from active purchases and from subscriptions awaiting acknowledgment are checked
        // together.
        val purchaseToCheck = purchases.map(ActivePurchase::token) +
                acknowledges.map(SubscriptionToAcknowledge::token)

        // Both the deprecated table and the current table count as processed. For example,
        // purchases [a, b] and acknowledges [c] with b stored locally notify listeners about a and
        // c.
        val deprecatedProcessedPurchases =
            acknowledgedPurchaseDao.findByTokensDeprecated(purchaseToCheck).map(AcknowledgedPurchase::token)
        val processedPurchases =
            acknowledgedPurchaseDao.findByTokens(purchaseToCheck).map(AcknowledgedPurchaseResult::token)

        // Tokens already stored locally as acknowledged are not reported again
        val processedTokens = (deprecatedProcessedPurchases + processedPurchases).toSet()

        val notAcknowledgedResults = purchases.map(NewPurchaseResult.Companion::from) +
                acknowledges.map(NewPurchaseResult.Companion::from)
        notAcknowledgedResults.forEach {
            if (it.token !in processedTokens) {
                notifyNewPurchaseListeners(it)
            }
        }
    }

    private fun notifySubscriptionChange(changes: SubscriptionChanges) {
        for (listener in subscriptionChangesListeners) {
            try {
                listener.invoke(changes)
            } catch (throwable: Throwable) {
                logsManager.e("Error during subscription change processing", throwable)
            }
        }
    }

    /**
     * If the API call throws, the delete is skipped and the row stays for sendAllAcknowledgments
     * to retry.
     */
    private suspend fun sendAcknowledgment(token: String) {
        networkManager.networkBillingApi.acknowledgePurchaseDeprecated(token, applicationId)
        logsManager.d("Purchase \"$token\" acknowledgment sent")
        acknowledgedPurchaseDao.deleteDeprecated(AcknowledgedPurchase(token))
    }

    /**
     * Deprecated rows are sent through the token overload first, then current rows through the
     * AcknowledgedPurchaseResult overload.
     */
    private suspend fun sendAllAcknowledgments() {
        acknowledgedPurchaseDao.getAllDeprecated().forEach {
            sendAcknowledgment(it.token)
        }

        acknowledgedPurchaseDao.getAll().forEach {
            sendAcknowledgment(it)
        }
    }

    override fun acknowledgePurchase(purchaseToken: String) {
        logsManager.d("Token \"$purchaseToken\" acknowledged")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            // Storing before sending means a failed send is retried by the next purchase check.
            acknowledgedPurchaseDao.insertDeprecated(AcknowledgedPurchase(purchaseToken))
            sendAcknowledgment(purchaseToken)
        }
    }

    override fun onNewPurchaseResult(purchase: NewPurchaseResult) = notifyNewPurchaseListeners(purchase)
    override fun onPaymentSucceeded() = networkRequestsController.forceCall()

    override fun onSubscriptionsLoaded(subscriptions: Array<MarketSubscription>) {
        lastLoadedSubscriptions?.let {
            // Maps the previous list from id to status for lookup.
            val map = it.associate { it.id to it.status }
            for (subscription in subscriptions) {
                val previousStatus = map[subscription.id]
                // A known id reports only a real status change. For example, previous X and
                // current Y give SubscriptionChanges(id, Y, X). An unseen id reports a change from
                // DEFAULT unless it is itself DEFAULT. Subscriptions missing from the new list
                // report nothing.
                if (previousStatus != null) {
                    if (previousStatus != subscription.status) {
                        notifySubscriptionChange(
                            SubscriptionChanges(
                                subscription.id, subscription.status, previousStatus,
                            )
                        )
                    }
                } else if (subscription.status != SubscriptionStatus.DEFAULT) {
                    notifySubscriptionChange(
                        SubscriptionChanges(
                            subscription.id, subscription.status, SubscriptionStatus.DEFAULT,
                        )
                    )
                }
            }
        }
        // Replaced on every call, including the first.
        lastLoadedSubscriptions = subscriptions
    }

    override fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer {
        newPurchaseListeners += listener
        // The disposer removes one matching occurrence, so a listener registered twice needs both
        // disposers.
        return FunctionListenerDisposer { newPurchaseListeners -= listener }
    }

    override fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer {
        subscriptionChangesListeners += listener
        return FunctionListenerDisposer { subscriptionChangesListeners -= listener }
    }

    /**
     * Defaults to asking the market to log in when no user is selected.
     */
    override fun requestClient(callback: SdkApiClientCallback) = requestClient(true, callback)

    override fun requestClient(loginIfAbsent: Boolean, callback: SdkApiClientCallback) {
        // Without a selected user, the market is asked for one. A null result fails the callback
        // with AuthorizationNotReceivedException, and any user yields a new client.
        if (authorizationManager.getSelectedUser() == null) {
            logsManager.d("Request authorization")
            authorizationManager.getSelectedUserFromMarket(loginIfAbsent) {
                if (it == null) {
                    logsManager.d("Empty authorization")
                    callback.error(AuthorizationNotReceivedException())
                } else {
                    logsManager.d("Authorization success")
                    // getClient always builds a fresh client here, closing the previous one.
                    callback.success(getClient())
                }
            }
        } else {
            logsManager.d("Got active authorization")
            callback.success(getClient())
        }
    }

    /**
     * Records the success locally in the current table, then sends it.
     */
    override fun acknowledgePurchase(purchase: NewPurchaseResult.Success) {
        logsManager.d("Purchase $purchase acknowledged")
        GlobalScope.launch(loggingCoroutineExceptionHandler) {
            val result = AcknowledgedPurchaseResult(
                purchase.orderId,
                purchase.productGuid,
                purchase.productType,
                purchase.count
            )
            // Inserting before the send keeps the record for retry if the API call throws.
            acknowledgedPurchaseDao.insert(result)
            sendAcknowledgment(result)
        }
    }

    private suspend fun sendAcknowledgment(result: AcknowledgedPurchaseResult) {
        // Subscriptions use the subscription endpoint, and every other product type uses the
        // product endpoint.
        if (result.productType == MarketProductType.SUBSCRIPTION) {
            networkManager.networkBillingApi.acknowledgeSubscription(
                result.token,
                result.productId,
                applicationId
            )
        } else {
            networkManager.networkBillingApi.acknowledgeProduct(
                result.token,
                result.productId,
                applicationId
            )
        }
        logsManager.d("Purchase $result acknowledgment sent")
        // Deleted by token only after the matching API call has returned.
        acknowledgedPurchaseDao.delete(result.token)
    }
}
