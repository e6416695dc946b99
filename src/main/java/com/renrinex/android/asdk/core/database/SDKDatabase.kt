/*
 * Room database holding only the purchase table; purchaseDao gives access to its queries, and
 * version 4 is the schema version Room checks on open.
 */
package com.renrinex.android.asdk.core.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.renrinex.android.asdk.core.database.dao.PurchaseDao
import com.renrinex.android.asdk.core.database.model.PurchaseEntity

@Database(entities = [PurchaseEntity::class], version = 4)
internal abstract class SDKDatabase : RoomDatabase() {
    abstract fun purchaseDao(): PurchaseDao
}
