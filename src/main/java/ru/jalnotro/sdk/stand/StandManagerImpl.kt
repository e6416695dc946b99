package ru.jalnotro.sdk.stand

import android.content.Context
import ru.jalnotro.sdk.utlis.BaseUrls

internal class StandManagerImpl(applicationContext: Context) : StandManager {

    /**
     * Always resolves to the production root defined in BaseUrls.
     */
    override val baseUrl: String
        get() = BaseUrls.PROD_BASE_URL
}
