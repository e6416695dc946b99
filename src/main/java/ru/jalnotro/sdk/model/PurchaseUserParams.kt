package ru.jalnotro.sdk.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Параметры с данными о пользователе совершающем покупку
 * [obfuscatedAccountId] маскированный идентификатор аккаунта пользователя в приложении, который инициировал покупку
 * [obfuscatedProfileId] маскированный идентификатор профиля пользователя в приложении, который инициировал покупку
 */
@Parcelize
data class PurchaseUserParams internal constructor(
    val obfuscatedAccountId: String?,
    val obfuscatedProfileId: String?,
): Parcelable
