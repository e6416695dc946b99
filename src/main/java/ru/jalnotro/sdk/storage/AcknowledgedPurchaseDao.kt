package ru.jalnotro.sdk.storage

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
internal interface AcknowledgedPurchaseDao {

    /**
     * Methods suffixed Deprecated use the token-only table; the rest use
     * acknowledgedpurchaseresult.
     */
    @Query("SELECT * FROM acknowledgedpurchase")
    suspend fun getAllDeprecated(): List<AcknowledgedPurchase>

    @Query("SELECT * FROM acknowledgedpurchase WHERE token IN (:tokens)")
    suspend fun findByTokensDeprecated(tokens: List<String>): List<AcknowledgedPurchase>

    @Insert
    suspend fun insertDeprecated(purchase: AcknowledgedPurchase)

    @Delete
    suspend fun deleteDeprecated(purchase: AcknowledgedPurchase)

    /**
     * Default conflict strategy aborts, so inserting an existing token throws.
     */
    @Insert
    suspend fun insert(result: AcknowledgedPurchaseResult)

    @Query("SELECT * FROM acknowledgedpurchaseresult")
    suspend fun getAll(): List<AcknowledgedPurchaseResult>

    @Query("SELECT * FROM acknowledgedpurchaseresult WHERE token IN (:tokens)")
    suspend fun findByTokens(tokens: List<String>): List<AcknowledgedPurchaseResult>

    /**
     * Deleting a token that has no row changes nothing.
     */
    @Query("DELETE FROM acknowledgedpurchaseresult WHERE token = :token")
    suspend fun delete(token: String)
}
