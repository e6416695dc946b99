package com.renrinex.android.asdk.core.utils

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

/**
 * The one JSON configuration of the SDK: unknown keys are skipped, defaults are written and a
 * null or unknown value for a field with a default falls back to that default.
 */
object JsonUtils {
    @JvmField
    val json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
        coerceInputValues = true
    }

    /**
     * Reads a JSON object into a map of texts. A primitive keeps its content without quotes, a
     * JSON null becomes "null", a nested object or array keeps its JSON text.
     */
    @JvmStatic
    fun decodeMap(text: String): Map<String, String> =
        json.parseToJsonElement(text).jsonObject.mapValues { (_, value) ->
            when (value) {
                is JsonNull -> "null"
                is JsonPrimitive -> value.content
                else -> value.toString()
            }
        }
}
