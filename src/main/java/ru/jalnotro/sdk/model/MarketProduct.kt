package ru.jalnotro.sdk.model

import kotlinx.parcelize.Parcelize

/**
 * Объект, описывающий товар.
 *
 * @property guid Глобальный идентификатор ([АббревиатураСМП]-[Идентификатор])
 * @property id Идентификатор
 * @property name Имя
 * @property description Описание
 * @property cost Информация о стоимости
 * @property isActive Активность
 * @property isPurchaseAvailable Доступность к покупке
 * @property isPersonalized Возможность персонализации
 * @property promotion Информация об акциях
 */
@Parcelize
data class MarketProduct(
    override val guid: String,
    val id: String,
    val name: String,
    val description: String,
    override val cost: Cost,
    val isActive: Boolean,
    val isPurchaseAvailable: Boolean,
    val isPersonalized: Boolean,
    override val promotion: Promotion?
) : MarketItem {
    /**
     * Every MarketProduct reports type code 0. As a getter with no backing field, it is not
     * written to the Parcel and needs no constructor argument.
     */
    override val productType: Int get() = 0
}
