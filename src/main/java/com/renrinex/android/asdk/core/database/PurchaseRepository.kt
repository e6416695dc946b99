package com.renrinex.android.asdk.core.database

import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.model.PurchaseConfirmStatus
import com.renrinex.android.asdk.core.database.model.PurchaseEntity
import com.renrinex.android.asdk.core.database.model.PurchaseStatus

/**
 * Wraps PurchaseDao to move purchases through their local lifecycle. savePurchase stores a row
 * with a given status, markVerifySubmitted moves a row to VerifySubmitted, and confirmPurchase
 * sets its confirm flag to Confirmed. The two list methods return pending work as Purchase
 * objects: rows awaiting verification submission, and submitted rows still awaiting confirmation.
 * Every method needs database to be assigned first and throws IllegalArgumentException from
 * require while it is null.
 */
internal object PurchaseRepository {
    /**
     * Stays null until assigned from outside, and while it is null every repository method fails
     * its require check.
     */
    @JvmField
    var database: SDKDatabase? = null

    /**
     * The row starts as NeedConfirm (confirmPurchase marks its new row Confirmed); updateTime is set
     * to now, while createTime comes from the purchase.
     */
    private fun Purchase.toPurchaseEntity(purchaseStatus: Int): PurchaseEntity {
        val purchase = this
        return PurchaseEntity(
            orderId = purchase.orderId,
            productId = purchase.productId,
            userId = purchase.userId,
            price = purchase.price,
            token = purchase.token,
            channelId = purchase.channelId,
            channelOrderId = purchase.channelOrderId,
            channelExtraData = purchase.channelExtraData,
            status = purchaseStatus,
            confirmStatus = PurchaseConfirmStatus.NeedConfirm,
            createTime = purchase.createTime,
            updateTime = System.currentTimeMillis(),
        )
    }

    /**
     * 获取需要上报确认的Purchase(未确认)
     */
    fun listPurchasesNeedConfirm(): List<Purchase> {
        val db = database
        // The local copy lets the compiler smart-cast after require, because the shared var could
        // change between reads.
        require(db != null)

        return db.purchaseDao().listPurchasesNeedConfirm().map {
            it.toPurchase()
        }
    }

    /**
     * 保存成功购买记录，标记为已确认状态
     */
    fun confirmPurchase(purchase: Purchase) {
        val db = database
        require(db != null)

        // Existing rows keep their status and only become Confirmed; a missing row is inserted as
        // VerifySubmitted and Confirmed, so listPurchasesNeedConfirm does not return it again.
        val purchaseEntity = db.purchaseDao().getPurchase(purchase.orderId)
        if (purchaseEntity != null) {
            purchaseEntity.apply {
                confirmStatus = PurchaseConfirmStatus.Confirmed
                updateTime = System.currentTimeMillis()
            }
            // The update matches the row by its order_id primary key.
            db.purchaseDao().updatePurchase(purchaseEntity)
        } else {
            db.purchaseDao().insertPurchase(
                purchase.toPurchaseEntity(PurchaseStatus.VerifySubmitted)
                    .apply { confirmStatus = PurchaseConfirmStatus.Confirmed }
            )
        }
    }

    /**
     * 保存Purchase
     */
    fun savePurchase(purchase: Purchase, purchaseStatus: Int) {
        val db = database
        require(db != null)

        // insertPurchase replaces a row with the same order id, so saving an existing order
        // overwrites its status, resets confirmStatus to NeedConfirm and refreshes updateTime.
        db.purchaseDao().insertPurchase(purchase.toPurchaseEntity(purchaseStatus))
    }

    /**
     * 获取需要上报验证的Purchase
     */
    fun listPurchasesNeedSubmitVerify(): List<Purchase> {
        val db = database
        require(db != null)

        // Returns rows at NeedSubmitVerify whatever their confirm state; an empty table gives an
        // empty list.
        return db.purchaseDao().listPurchasesWithStatus(
            status = PurchaseStatus.NeedSubmitVerify
        ).map {
            it.toPurchase()
        }
    }

    /**
     * 标记Purchase已经提交
     */
    fun markVerifySubmitted(purchase: Purchase) {
        val db = database
        require(db != null)

        // An existing row changes only status and updateTime and keeps its confirmStatus. A
        // missing row is inserted with NeedConfirm, so it then matches listPurchasesNeedConfirm,
        // which looks for status 2 with confirm_status 0.
        val purchaseEntity = db.purchaseDao().getPurchase(purchase.orderId)
        if (purchaseEntity != null) {
            purchaseEntity.apply {
                status = PurchaseStatus.VerifySubmitted
                updateTime = System.currentTimeMillis()
            }
            db.purchaseDao().updatePurchase(purchaseEntity)
        } else {
            db.purchaseDao().insertPurchase(
                purchase.toPurchaseEntity(PurchaseStatus.VerifySubmitted)
            )
        }
    }
}
