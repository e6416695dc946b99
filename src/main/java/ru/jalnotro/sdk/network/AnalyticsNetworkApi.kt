/*
 * Retrofit endpoint that posts one analytics event as a JSON body; callers get the status but no
 * body.
 */
package ru.jalnotro.sdk.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import ru.jalnotro.sdk.model.SelfMadeAnalyticsEvent

internal interface AnalyticsNetworkApi {

    @POST("/api/sdk/v1/analytics")
    suspend fun sendEvent(@Body event: SelfMadeAnalyticsEvent): Response<Void>

}
