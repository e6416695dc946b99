/*
 * Reads an Android system property by reflection on the hidden SystemProperties class.
 */
package ru.jalnotro.sdk.utlis

import android.annotation.SuppressLint

@SuppressLint("PrivateApi")
internal fun getSystemProperty(propName: String): String? {
    return try {
        val clazz = Class.forName("android.os.SystemProperties")
        val method = clazz.getMethod("get", String::class.java)
        method.invoke(clazz, propName) as? String
    } catch (e: Throwable) {
        // Any reflection failure yields null rather than throwing.
        null
    }
}
