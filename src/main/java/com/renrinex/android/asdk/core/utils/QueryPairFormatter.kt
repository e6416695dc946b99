package com.renrinex.android.asdk.core.utils

import java.net.URLEncoder

/**
 * Formats a pair as one query parameter, "key=value" with the value URL-encoded in UTF-8 (a null
 * value gives an empty one). Used as joinToString's transform.
 */
object QueryPairFormatter : (Pair<String, Any?>) -> CharSequence {
    override fun invoke(pair: Pair<String, Any?>): CharSequence =
        "${pair.first}=${URLEncoder.encode(pair.second?.toString() ?: "", "UTF-8")}"
}
