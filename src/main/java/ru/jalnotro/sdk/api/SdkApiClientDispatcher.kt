package ru.jalnotro.sdk.api

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.os.Process
import ru.jalnotro.sdk.analytics.SdkInit
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.exception.MustCallAtMainProcessException
import ru.jalnotro.sdk.exception.SdkNotInitializedException
import ru.jalnotro.sdk.exception.VersionNotFoundException
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.model.NewPurchaseResult
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.model.SubscriptionChanges
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.utlis.DI

/**
 * Entry point of the SDK
 */
interface SdkApiClientDispatcher {
    companion object {
        private lateinit var di: DI
        /**
         * This becomes true in every process, but di is only assigned in the main one.
         */
        private var isInitialized = false
        private var isMainProcess = false

        private const val SDK_VERSION_PROPERTY_NAME = "ru.jalnotro.sdk.VERSION_CODE"

        /**
         * Only the lookup is inside runCatching, so a failed lookup passes silently. The throw in
         * onSuccess still reaches the caller.
         */
        private fun checkSdkVersion(context: Context) {
            runCatching {
                context.packageManager
                    .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                    .metaData?.getInt(SDK_VERSION_PROPERTY_NAME, -1)
            }
                .onSuccess { value ->
                    // A missing or different version code in the manifest meta-data is rejected
                    if (value != 80001) {
                        // A null metaData gives a null value, which also fails the check. The
                        // expected 80001 matches versionCode in EnvironmentInfoProviderImpl.
                        throw VersionNotFoundException
                    }
                }
        }

        /**
         * Returns an API client dispatcher in order to be able to interact with JalnoTro services.
         * If called from a non-main process, a [SdkApiClientDispatcherStub] instance is returned.
         * Throws [SdkNotInitializedException] if the library was not initialized.
         **/
        fun get(): SdkApiClientDispatcher {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            // Outside the main process every call returns a new stub whose methods all throw.
            return if (isMainProcess) {
                di.clientDispatcher
            } else {
                SdkApiClientDispatcherStub()
            }
        }

        /**
         * Returns the sdk environment name
         * Throws [MustCallAtMainProcessException] if called not from main process of your app
         */
        fun getEnvironmentName(): String {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            // di is never assigned outside the main process, so reading it there would fail.
            if (!isMainProcess) {
                throw MustCallAtMainProcessException()
            }
            return di.environmentInfoProvider.environmentName
        }

        /**
         * Returns user-friendly sdk major version (public)
         * Throws [MustCallAtMainProcessException] if called not from main process of your app
         */
        fun getSdkVersion(): String {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            if (!isMainProcess) {
                throw MustCallAtMainProcessException()
            }
            return di.environmentInfoProvider.version
        }

        /**
         * Returns full sdk version code
         * Throws [MustCallAtMainProcessException] if called not from main process of your app
         */
        fun getSdkVersionCode(): Int {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            if (!isMainProcess) {
                throw MustCallAtMainProcessException()
            }
            return di.environmentInfoProvider.versionCode
        }

        /**
         * Checks whether sdk is running in debug environment
         * Throws [MustCallAtMainProcessException] if called not from main process of your app
         */
        fun isDebug(): Boolean {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            if (!isMainProcess) {
                throw MustCallAtMainProcessException()
            }
            return di.environmentInfoProvider.isDebug
        }

        /**
         * Checks whether current process is the main one in the app
         */
        fun isMainProcess(application: Application) =
            application.packageName == application.getProcessName()

        /**
         * Init the library.
         */
        fun init(application: Application, applicationId: String) =
            init(application, SdkApiOptions.Builder(applicationId).build())

        /**
         * Init the library. Only the main process gets a working dispatcher.
         */
        fun init(application: Application, options: SdkApiOptions) {
            // Later init calls are ignored, even with different options.
            if (!isInitialized) {
                if (isMainProcess(application)) {
                    application.applicationContext.run {
                        // This runs before any state changes. If it throws, isInitialized stays
                        // false and init can be called again.
                        checkSdkVersion(this)
                    }
                    // This is set only after the version check passes.
                    isMainProcess = true

                    di = DI(
                        application,
                        "0.8.0",
                        options,
                    )

                    // The analytics manager is initialized before the first event is recorded.
                    di.analyticsManager.initialize()
                    di.analyticsManager.record(SdkInit())
                }

                // This is set in non-main processes too, so get() returns a stub there instead of
                // throwing.
                isInitialized = true
            }
        }

        /**
         * Returns null when no running process matches this pid. A null name never equals
         * packageName, so that process counts as non-main.
         */
        private fun Application.getProcessName(): String? {
            val myPid = Process.myPid()
            val activityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            for (process in activityManager.runningAppProcesses) {
                if (process.pid == myPid) {
                    return process.processName
                }
            }
            return null
        }

        /**
         * Only initialization is checked here. Callers must be in the main process, because di is
         * unassigned elsewhere.
         */
        internal fun getLogsManager(): LogsManager {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            return di.logsManager
        }

        /**
         * Same precondition as getLogsManager: main process only.
         */
        internal fun getAuthorizationManager(): AuthorizationManager {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            return di.authorizationManager
        }

        /**
         * Same precondition as getLogsManager: main process only.
         */
        internal fun getPaymentManager() : PaymentManager {
            if (!isInitialized) {
                throw SdkNotInitializedException()
            }
            return di.paymentManager
        }
    }

    /**
     * Requests an [SdkApiClient]; the result is delivered to [callback].
     *
     * @param loginIfAbsent whether to ask the user to log in if not logged in yet.
     *
     * @see [AuthorizationManager],
     */
    fun requestClient(
        callback: SdkApiClientCallback
    )

    /**
     * Same as requestClient(callback), but the caller chooses whether login is requested when the
     * user is absent.
     */
    fun requestClient(
        loginIfAbsent: Boolean,
        callback: SdkApiClientCallback
    )

    /**
     * Acknowledges opened stored purchases
     * @param purchaseToken String Token field from StoredPurchase or SubscriptionToAcknowledge
     */
    @Deprecated("Deprecated for products and don't work for subscriptions. Pass `NewPurchaseResult.Success` parameter instead")
    fun acknowledgePurchase(purchaseToken: String)

    /**
     * Acknowledges opened stored purchases
     * @param purchase NewPurchaseResult purchase
     */
    fun acknowledgePurchase(purchase: NewPurchaseResult.Success)

    /**
     * Registers a listener for new purchase results
     */
    fun registerNewPurchasesListener(listener: (NewPurchaseResult) -> Unit): ListenerDisposer

    /**
     * Registers for receiving information about subscription changes
     */
    fun registerSubscriptionChangeListener(listener: (SubscriptionChanges) -> Unit): ListenerDisposer

}
