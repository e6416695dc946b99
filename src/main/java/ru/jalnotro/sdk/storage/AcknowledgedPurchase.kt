/*
 * Room table row that holds only an acknowledged purchase token, its primary key.
 */
package ru.jalnotro.sdk.storage

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
internal data class AcknowledgedPurchase(
    @PrimaryKey @ColumnInfo(name = "token") val token: String,
)
