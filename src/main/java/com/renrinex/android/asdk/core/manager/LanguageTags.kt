package com.renrinex.android.asdk.core.manager

import java.util.Locale

/**
 * The one mapping from a locale to the language value the server and its pages take: the
 * language code ("en", "ru"), and for Chinese also the region, "zh-CN" for simplified and
 * "zh-TW" for traditional script.
 */
object LanguageTags {
    @JvmStatic
    fun getLanguageCode(locale: Locale): String {
        val language = when (val code = locale.language.lowercase(Locale.ROOT)) {
            "in" -> "id"
            "iw" -> "he"
            "ji" -> "yi"
            "" -> "en"
            else -> code
        }
        if (language != "zh") {
            return language
        }
        val traditional = locale.script.equals("Hant", ignoreCase = true) ||
                (locale.script.isEmpty() && locale.country.uppercase(Locale.ROOT) in setOf("TW", "HK", "MO"))
        return if (traditional) "zh-TW" else "zh-CN"
    }
}
