/*
 * Builds the SDK's whole object graph once from the host application, the SDK version string and
 * the caller's options. Kotlin initializes these properties top to bottom, so each one may use
 * only those declared above it; for example, networkManager needs accessTokenProvider and
 * standManager. Many consumers share a few instances, chiefly logsManager, the coroutine exception
 * handler, authorizationManager and networkManager, so all of them see the same state.
 */
package ru.jalnotro.sdk.utlis

import android.app.Application
import androidx.room.Room
import com.google.gson.GsonBuilder
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import ru.jalnotro.sdk.analytics.AnalyticsManager
import ru.jalnotro.sdk.analytics.AnalyticsManagerImpl
import ru.jalnotro.sdk.analytics.AnalyticsSystem
import ru.jalnotro.sdk.analytics.DeviceInfoManager
import ru.jalnotro.sdk.analytics.DeviceInfoManagerImpl
import ru.jalnotro.sdk.analytics.SelfMadeAnalyticsSystem
import ru.jalnotro.sdk.analytics.YandexMetricaAnalyticsSystem
import ru.jalnotro.sdk.api.EnvironmentInfoProvider
import ru.jalnotro.sdk.api.EnvironmentInfoProviderImpl
import ru.jalnotro.sdk.api.NetworkRequestsControllerFactoryImpl
import ru.jalnotro.sdk.api.SdkApiClientDispatcherImpl
import ru.jalnotro.sdk.api.SdkApiClientFactory
import ru.jalnotro.sdk.api.SdkApiClientFactoryImpl
import ru.jalnotro.sdk.authorization.AuthorizationManager
import ru.jalnotro.sdk.authorization.AuthorizationManagerImpl
import ru.jalnotro.sdk.authorization.UserIdProvider
import ru.jalnotro.sdk.authorization.UserIdProviderImpl
import ru.jalnotro.sdk.log.AndroidLogsWriter
import ru.jalnotro.sdk.log.LogsManager
import ru.jalnotro.sdk.log.LogsManagerImpl
import ru.jalnotro.sdk.model.SdkApiEnvironment
import ru.jalnotro.sdk.model.SdkApiOptions
import ru.jalnotro.sdk.network.AccessTokenProvider
import ru.jalnotro.sdk.network.NetworkManager
import ru.jalnotro.sdk.network.NetworkManagerImpl
import ru.jalnotro.sdk.payment.PaymentManager
import ru.jalnotro.sdk.payment.PaymentManagerImpl
import ru.jalnotro.sdk.stand.StandManager
import ru.jalnotro.sdk.stand.StandManagerImpl
import ru.jalnotro.sdk.storage.SdkDataBase
import ru.jalnotro.sdk.storage.SessionStorage
import ru.jalnotro.sdk.storage.SessionStorageImpl

internal class DI(application: Application, sdkVersion: String, options: SdkApiOptions) {

    /**
     * A single in-memory store, handed only to paymentManager, that keeps sessions for as long as
     * this DI instance lives.
     */
    val sessionStorage: SessionStorage = SessionStorageImpl()
    /**
     * When withLogs is false the manager gets an empty writer list, so no AndroidLogsWriter is
     * attached; networkManager receives the same flag.
     */
    val logsManager: LogsManager = LogsManagerImpl(
        if (options.withLogs) listOf(AndroidLogsWriter()) else listOf()
    )
    /**
     * Extending AbstractCoroutineContextElement under the CoroutineExceptionHandler key lets
     * coroutines find this handler in their context, so managers that add it send uncaught
     * coroutine failures to logsManager instead of the default handler.
     */
    val loggingCoroutineExceptionHandler: CoroutineExceptionHandler =
        object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                logsManager.e("Coroutine error", exception)
            }
        }

    /**
     * Resolves the API root on every read: first the jalnotro.api.url system property, then the
     * app meta-data, then BaseUrls.PROD_BASE_URL.
     */
    val standManager: StandManager = StandManagerImpl(application.applicationContext)
    val deviceInfoManager: DeviceInfoManager = DeviceInfoManagerImpl(application.applicationContext)
    val authorizationManager: AuthorizationManager =
        AuthorizationManagerImpl(
            applicationContext = application.applicationContext,
            appId = options.applicationId,
            logsManager = logsManager,
            loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler
        )
    /**
     * One token provider backed by authorizationManager, shared by networkManager and
     * userIdProvider.
     */
    val accessTokenProvider = AccessTokenProvider(authorizationManager)
    val networkManager: NetworkManager = NetworkManagerImpl(
        accessTokenProvider = accessTokenProvider,
        withLogs = options.withLogs,
        standManager = standManager
    )

    /**
     * Default Gson with no custom adapters; here only userIdProvider uses it.
     */
    val gson = GsonBuilder().create()

    /**
     * Sends its events through networkManager's analytics API, so it has to be built after
     * networkManager.
     */
    val selfMadeAnalyticsSystem: AnalyticsSystem = SelfMadeAnalyticsSystem(
        sdkVersion = sdkVersion,
        packageName = application.packageName,
        analyticsNetworkApi = networkManager.analyticsNetworkApi,
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler
    )

    val yandexMetricaAnalyticsSystem: AnalyticsSystem = YandexMetricaAnalyticsSystem(
        application = application,
        sdkVersion = sdkVersion,
        options = options
    )

    val userIdProvider: UserIdProvider = UserIdProviderImpl(
        accessTokenProvider = accessTokenProvider,
        gson = gson,
        logsManager = logsManager
    )
    /**
     * Both analytics systems reach analyticsManager together in a single list, and neither is
     * passed anywhere else.
     */
    val analyticsManager: AnalyticsManager = AnalyticsManagerImpl(
        deviceInfoManager = deviceInfoManager,
        authorizationManager = authorizationManager,
        analyticsSystems = listOf(selfMadeAnalyticsSystem, yandexMetricaAnalyticsSystem),
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler
    )
    /**
     * Room file database_jalnotro_sdk; fallbackToDestructiveMigration makes Room drop and recreate
     * the tables when it finds no migration for a version change, and the stored acknowledged
     * purchases are lost then.
     */
    val database: SdkDataBase = Room.databaseBuilder(
        application.applicationContext,
        SdkDataBase::class.java,
        "database_jalnotro_sdk"
    )
        .fallbackToDestructiveMigration()
        .build()
    /**
     * Any environment other than RELEASE sets isDebug to true.
     */
    val paymentManager: PaymentManager = PaymentManagerImpl(
        applicationContext = application.applicationContext,
        logsManager = logsManager,
        sessionStorage = sessionStorage,
        analyticsManager = analyticsManager,
        isDebug = options.environment != SdkApiEnvironment.RELEASE,
        applicationId = options.applicationId,
        authorizationManager = authorizationManager
    )
    /**
     * Gets the same shared instances as the rest of the graph, so whatever it builds uses the one
     * networkManager, paymentManager and logsManager.
     */
    val sdkApiClientFactory: SdkApiClientFactory = SdkApiClientFactoryImpl(
        applicationId = options.applicationId,
        networkManager = networkManager,
        analyticsManager = analyticsManager,
        paymentManager = paymentManager,
        logsManager = logsManager,
        userIdProvider = userIdProvider,
    )
    /**
     * Comes after sdkApiClientFactory and database because it needs both the factory and the DAO,
     * and it gets its own new NetworkRequestsControllerFactoryImpl.
     */
    val clientDispatcher: SdkApiClientDispatcherImpl = SdkApiClientDispatcherImpl(
        applicationId = options.applicationId,
        networkManager = networkManager,
        authorizationManager = authorizationManager,
        acknowledgedPurchaseDao = database.acknowledgedPurchaseDao(),
        logsManager = logsManager,
        loggingCoroutineExceptionHandler = loggingCoroutineExceptionHandler,
        clientFactory = sdkApiClientFactory,
        networkRequestsControllerFactory = NetworkRequestsControllerFactoryImpl()
    )
    /**
     * Depends only on options, so its place in the initialization order does not matter.
     */
    val environmentInfoProvider: EnvironmentInfoProvider = EnvironmentInfoProviderImpl(
        options = options
    )
}
