/*
 * Production API root that StandManagerImpl falls back to when no override URL is set.
 */
package ru.jalnotro.sdk.utlis

internal object BaseUrls {
    const val PROD_BASE_URL = "https://api.store.example"
}
