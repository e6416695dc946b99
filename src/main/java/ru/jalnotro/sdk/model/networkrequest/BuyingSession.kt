/*
 * Wraps a single sessionId that maps to the JSON key "session_id".
 */
package ru.jalnotro.sdk.model.networkrequest

import com.google.gson.annotations.SerializedName

internal data class BuyingSession(@SerializedName("session_id") val sessionId: String)
