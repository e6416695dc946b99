/*
 * Room database at schema version 4 over both acknowledged purchase tables, exposing one DAO;
 * AutoMigration3to4 marks the Refund table as dropped for a 3 to 4 migration.
 */
package ru.jalnotro.sdk.storage

import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.DeleteTable
import androidx.room.RoomDatabase
import androidx.room.migration.AutoMigrationSpec

@Database(
    entities = [AcknowledgedPurchase::class, AcknowledgedPurchaseResult::class],
    version = 4,
)
internal abstract class SdkDataBase : RoomDatabase() {

    abstract fun acknowledgedPurchaseDao(): AcknowledgedPurchaseDao

    @DeleteTable(tableName = "Refund")
    class AutoMigration3to4 : AutoMigrationSpec
}
