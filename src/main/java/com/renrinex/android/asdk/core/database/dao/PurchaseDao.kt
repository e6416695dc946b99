/*
 * Room queries over the purchase table, keyed by order_id. The repository reads rows by id or by
 * status and writes them back by insert-or-replace or by update.
 */
package com.renrinex.android.asdk.core.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.renrinex.android.asdk.core.database.model.PurchaseEntity

@Dao
internal interface PurchaseDao {
    /**
     * Returns null when no row has this order id.
     */
    @Query("select * from `purchase` where `order_id`=:orderId")
    fun getPurchase(orderId: String): PurchaseEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertPurchase(purchase: PurchaseEntity)

    /**
     * 需要上报验证成功确认的Purchase
     */
    @Query("select * from `purchase` where `status`=2 and `confirm_status`=0")
    fun listPurchasesNeedConfirm(): List<PurchaseEntity>

    /**
     * Matches one status exactly; callers pass a PurchaseStatus constant.
     */
    @Query("select * from `purchase` where `status`=:status")
    fun listPurchasesWithStatus(status: Int): List<PurchaseEntity>

    @Query("select * from `purchase` where `order_id` in (:orderIds)")
    fun listPurchasesByIds(orderIds: List<String>): List<PurchaseEntity>

    /**
     * Changes only a row whose primary key already exists; otherwise nothing is written.
     */
    @Update
    fun updatePurchase(purchase: PurchaseEntity)
}
