/*
 * Room access to two tables of acknowledged purchases. The Deprecated methods read and write the
 * token-only AcknowledgedPurchase table, and the rest use the AcknowledgedPurchaseResult table
 * with product details. Both tables key on token, so inserting a token already present fails,
 * because @Insert aborts on conflict by default.
 */
package ru.jalnotro.sdk.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface AcknowledgedPurchaseDao {

    @Query("SELECT * FROM acknowledgedpurchase")
    fun getAllDeprecated(): List<AcknowledgedPurchase>

    @Query("SELECT * FROM acknowledgedpurchase WHERE token IN (:tokens)")
    fun findByTokensDeprecated(tokens: List<String>): List<AcknowledgedPurchase>

    @Insert
    fun insertDeprecated(purchase: AcknowledgedPurchase)

    @Delete
    fun deleteDeprecated(purchase: AcknowledgedPurchase)

    @Insert
    fun insert(result: AcknowledgedPurchaseResult)

    @Query("SELECT * FROM acknowledgedpurchaseresult")
    fun getAll(): List<AcknowledgedPurchaseResult>

    @Query("SELECT * FROM acknowledgedpurchaseresult WHERE token IN (:tokens)")
    fun findByTokens(tokens: List<String>): List<AcknowledgedPurchaseResult>

    @Query("DELETE FROM acknowledgedpurchaseresult WHERE token = :token")
    fun delete(token: String)
}
