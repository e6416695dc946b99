/*
 * Writes an SdkOrder into Intent extras and rebuilds it from them. putOrder writes all seven
 * fields, and getOrder returns an order only when the five keys in EXTRA_ORDER_KEYS exist,
 * otherwise null.
 */
package ru.jalnotro.sdk.utlis

import android.content.Intent

import ru.jalnotro.pay.ipc.entity.SdkOrder

private const val EXTRA_MARKET_APP_ID = "app_id"
private const val EXTRA_MARKET_SDK_ORDER_ID = "sdk_order_id"
private const val EXTRA_MARKET_PRODUCT_TYPE = "product_type"
private const val EXTRA_MARKET_PRODUCT_ID = "product_id"
private const val EXTRA_MARKET_SDK_VERSION_CODE = "sdk_version_code"
private const val EXTRA_OBFUSCATED_ACCOUNT_ID = "obfuscated_account_id"
private const val EXTRA_OBFUSCATED_PROFILE_ID = "obfuscated_profile_id"

private val EXTRA_ORDER_KEYS = listOf(
    EXTRA_MARKET_APP_ID,
    EXTRA_MARKET_SDK_ORDER_ID,
    EXTRA_MARKET_PRODUCT_TYPE,
    EXTRA_MARKET_PRODUCT_ID,
    EXTRA_MARKET_SDK_VERSION_CODE,
)

internal fun Intent.getOrder(): SdkOrder? {
    return if (hasOrderParams()) {
        with(extras) {
            SdkOrder(
                appId = this?.getString(EXTRA_MARKET_APP_ID) ?: "",
                sdkOrderId = this?.getString(EXTRA_MARKET_SDK_ORDER_ID) ?: "",
                productId = this?.getString(EXTRA_MARKET_PRODUCT_ID) ?: "",
                productType = this?.getInt(EXTRA_MARKET_PRODUCT_TYPE) ?: 0,
                sdkVersionCode = this?.getInt(EXTRA_MARKET_SDK_VERSION_CODE) ?: 0,
                obfuscatedAccountId = this?.getString(EXTRA_OBFUSCATED_ACCOUNT_ID),
                obfuscatedProfileId = this?.getString(EXTRA_OBFUSCATED_PROFILE_ID),
            )
        }
    } else {
        null
    }
}

/**
 * An intent without extras counts as having no order.
 */
private fun Intent.hasOrderParams() = extras?.let { bundle ->
    EXTRA_ORDER_KEYS.all { bundle.containsKey(it) }
} ?: false

internal fun Intent.putOrder(sdkOrder: SdkOrder) {
    with(sdkOrder) {
        putExtra(EXTRA_MARKET_APP_ID, appId)
        putExtra(EXTRA_MARKET_SDK_ORDER_ID, sdkOrderId)
        putExtra(EXTRA_MARKET_PRODUCT_TYPE, productType)
        putExtra(EXTRA_MARKET_PRODUCT_ID, productId)
        putExtra(EXTRA_MARKET_SDK_VERSION_CODE, sdkVersionCode)
        putExtra(EXTRA_OBFUSCATED_ACCOUNT_ID, obfuscatedAccountId)
        putExtra(EXTRA_OBFUSCATED_PROFILE_ID, obfuscatedProfileId)
    }
}
