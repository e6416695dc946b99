package ru.jalnotro.sdk.stand

import android.content.Context
import android.content.pm.PackageManager
import ru.jalnotro.sdk.utlis.BaseUrls

internal class StandManagerImpl(applicationContext: Context) : StandManager {

    /**
     * The application meta-data named [API_URL_SETTING], read once.
     */
    private val metaDataUrl: String? = runCatching {
        applicationContext.packageManager
            .getApplicationInfo(applicationContext.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(API_URL_SETTING)
    }.getOrNull()

    /**
     * The setting [API_URL_SETTING] (system property first, then the meta-data) names the root;
     * without it, the production root defined in BaseUrls.
     */
    override val baseUrl: String
        get() = System.getProperty(API_URL_SETTING)?.takeIf { it.isNotBlank() }
            ?: metaDataUrl?.takeIf { it.isNotBlank() }
            ?: BaseUrls.PROD_BASE_URL

    companion object {
        const val API_URL_SETTING = "jalnotro.api.url"
    }
}
