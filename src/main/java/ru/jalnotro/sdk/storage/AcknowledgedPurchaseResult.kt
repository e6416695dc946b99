/*
 * Room row that records an acknowledged purchase: token is the primary key, stored with the
 * product id, the product type and the item count.
 */
package ru.jalnotro.sdk.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import ru.jalnotro.sdk.model.MarketProductType

@Entity
internal data class AcknowledgedPurchaseResult(
    @PrimaryKey @ColumnInfo(name = "token") val token: String,
    @ColumnInfo(name = "productId") val productId: String,
    @ColumnInfo(name = "productType") val productType: MarketProductType,
    @ColumnInfo(name = "count") val count: Int,
)
