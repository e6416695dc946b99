/*
 * Builds two HTTP stacks and exposes one API from each. Billing calls use a client that attaches
 * and renews bearer tokens, while analytics uses a plain client. Both Retrofit instances share one
 * Gson setup and the base URL read from the stand manager. Property initialisers run top to
 * bottom, so the interceptors and clients must be declared before the Retrofit instances and APIs
 * that use them.
 */
package ru.jalnotro.sdk.network

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.concurrent.TimeUnit
import okhttp3.Authenticator
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import ru.jalnotro.sdk.stand.StandManager

internal class NetworkManagerImpl(
    accessTokenProvider: AccessTokenProvider,
    withLogs: Boolean,
    private val standManager: StandManager,
) : NetworkManager {

    /**
     * Date fields are parsed and written in this pattern, with no zone or fraction of a second.
     */
    private val gson: Gson = GsonBuilder()
        .setDateFormat("yyyy-MM-dd\'T\'HH:mm:ss")
        .create()

    private val httpLoggingInterceptor =
        HttpLoggingInterceptor().apply {
            // With logs on, BODY prints full request and response bodies; the Authorization value
            // is masked in either case.
            level = if (withLogs) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
            redactHeader("Authorization")
        }

    private val authInterceptor = JwtAuthorizationInterceptor(accessTokenProvider)
    private val authenticator = JwtAuthenticator(accessTokenProvider)

    /**
     * The auth interceptor is added before the logger, so logged requests already carry the
     * header, shown masked.
     */
    private val clientPrivateApi = createClient(
        interceptors = listOf(authInterceptor, httpLoggingInterceptor),
        authenticator = authenticator,
    )

    /**
     * Has no token and no authenticator, so a 401 reaches the caller unchanged.
     */
    private val clientPublicApi = createClient(interceptors = listOf(httpLoggingInterceptor))

    private val retrofitPrivateApi = buildRetrofit(clientPrivateApi)

    private val retrofitPublicApi = buildRetrofit(clientPublicApi)

    private val billingApi: NetworkBillingApi =
        retrofitPrivateApi.create(NetworkBillingApi::class.java)

    private val analyticsApi: AnalyticsNetworkApi =
        retrofitPublicApi.create(AnalyticsNetworkApi::class.java)

    private fun buildRetrofit(client: OkHttpClient): Retrofit = Retrofit.Builder()
        .baseUrl(standManager.baseUrl)
        .addConverterFactory(GsonConverterFactory.create(gson))
        .client(client)
        .build()

    private fun createClient(
        interceptors: List<Interceptor>,
        authenticator: Authenticator? = null,
    ): OkHttpClient {
        return getOkHttpClientBuilder().apply {
            interceptors.forEach { addInterceptor(it) }
            authenticator?.let { authenticator(it) }
        }.build()
    }

    private fun getOkHttpClientBuilder(): OkHttpClient.Builder {
        val builder = OkHttpClient.Builder()

        // Only the overall call timeout is set; the connect, read and write timeouts keep OkHttp's
        // defaults.
        builder.callTimeout(15, TimeUnit.MINUTES)

        return builder
    }

    override val analyticsNetworkApi: AnalyticsNetworkApi
        get() = analyticsApi

    override val networkBillingApi: NetworkBillingApi
        get() = billingApi
}
