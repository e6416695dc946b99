/*
 * Room row for one purchase, keyed by the order id the caller supplies rather than by a generated
 * key. status, confirmStatus and updateTime are vars, so the repository can change them in place
 * before calling update. The other columns are fixed once the row is built, and toPurchase maps
 * the row back to the SDK's Purchase.
 */
package com.renrinex.android.asdk.core.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.renrinex.android.asdk.base.Purchase

/**
 * These column names must match the raw SQL in PurchaseDao, which filters on order_id, status and
 * confirm_status.
 */
@Entity(tableName = "purchase")
internal class PurchaseEntity(
    /**
     * 订单号
     */
    @ColumnInfo("order_id")
    @PrimaryKey(autoGenerate = false)
    val orderId: String,
    /** 商品id  */
    @ColumnInfo("prod_id")
    val productId: String,
    /** 用户id  */
    @ColumnInfo("user_id")
    val userId: String,
    /** 商品金额 */
    @ColumnInfo("price")
    val price: String,
    /** token */
    @ColumnInfo("token")
    val token: String,
    /** 渠道id  */
    @ColumnInfo("channel_id")
    val channelId: Long,
    /** 渠道订单号  */
    @ColumnInfo("channel_order_id")
    val channelOrderId: String,
    /** 预留字段  */
    @ColumnInfo("channel_extra_data")
    val channelExtraData: String?,
    /**
     * Purchase 的状态，见{@link PurchaseStatus}
     */
    @ColumnInfo("status")
    var status: Int,
    /**
     * 是否已经确认，见{@link PurchaseConfirmStatus}
     */
    @ColumnInfo("confirm_status")
    var confirmStatus: Int,
    /**
     * 创建时间 毫秒级时间戳
     */
    @ColumnInfo("create_time")
    val createTime: Long,
    /**
     * 更新更新时间 毫秒级时间戳
     */
    @ColumnInfo("update_time")
    var updateTime: Long
) {
    /**
     * updateTime is not carried into the Purchase, while createTime passes through unchanged.
     */
    fun toPurchase(): Purchase {
        val purchase = this
        return Purchase(
            orderId = purchase.orderId,
            productId = purchase.productId,
            userId = purchase.userId,
            price = purchase.price,
            token = purchase.token,
            channelId = purchase.channelId,
            channelOrderId = purchase.channelOrderId,
            status = purchase.status,
            confirmStatus = purchase.confirmStatus,
            channelExtraData = purchase.channelExtraData,
            createTime = purchase.createTime,
        )
    }
}
