/*
 * Checks how PurchaseRepository moves purchases between states, using a fresh in-memory Room
 * SDKDatabase that is placed in the repository's database field before each test and removed after
 * it. A purchase saved as NeedSubmitVerify appears in the submit list. markVerifySubmitted moves
 * it to VerifySubmitted, where it stays in the confirm list until confirmPurchase sets
 * confirmStatus to Confirmed. The second test shows that both marks create the row when the order
 * id is unknown.
 */
package com.renrinex.android.asdk.core.database

import androidx.room.Room
import com.renrinex.android.asdk.base.Purchase
import com.renrinex.android.asdk.core.database.model.PurchaseConfirmStatus
import com.renrinex.android.asdk.core.database.model.PurchaseStatus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PurchaseRepositoryTest {
    private lateinit var db: SDKDatabase

    @Before
    fun open() {
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), SDKDatabase::class.java)
            .allowMainThreadQueries().build()
        PurchaseRepository.database = db
    }

    @After
    fun close() {
        // The field is cleared before the database is closed, so no later code reaches a closed
        // database through it.
        PurchaseRepository.database = null
        db.close()
    }

    private fun purchase(orderId: String) =
        Purchase(orderId, "gems", "u1", "0.99", "tok-$orderId", 7L, "ch-$orderId", channelExtraData = null, createTime = 1000L)

    @Test
    fun verifyThenConfirmMovesAPurchaseThroughTheLists() {
        PurchaseRepository.savePurchase(purchase("o1"), PurchaseStatus.NeedSubmitVerify)
        PurchaseRepository.savePurchase(purchase("o2"), PurchaseStatus.VerifySubmitted)
        assertEquals(listOf("o1"), PurchaseRepository.listPurchasesNeedSubmitVerify().map { it.orderId })
        assertEquals(listOf("o2"), PurchaseRepository.listPurchasesNeedConfirm().map { it.orderId })

        PurchaseRepository.markVerifySubmitted(purchase("o1"))
        assertEquals(emptyList<String>(), PurchaseRepository.listPurchasesNeedSubmitVerify().map { it.orderId })
        // o1 now joins o2 in the confirm list, and the lists are compared as sets because their
        // order is not asserted.
        assertEquals(setOf("o1", "o2"), PurchaseRepository.listPurchasesNeedConfirm().map { it.orderId }.toSet())

        PurchaseRepository.confirmPurchase(purchase("o2"))
        val left = PurchaseRepository.listPurchasesNeedConfirm()
        assertEquals(listOf("o1"), left.map { it.orderId })
        // The stored token is still there after markVerifySubmitted.
        assertEquals("tok-o1", left[0].token)
        assertEquals(PurchaseStatus.VerifySubmitted, left[0].status)
        assertEquals(PurchaseConfirmStatus.Confirmed, db.purchaseDao().getPurchase("o2")!!.confirmStatus)
    }

    @Test
    fun marksOnAnUnknownOrderInsertItAsSubmitted() {
        // o3 was never saved, so confirmPurchase creates its row.
        PurchaseRepository.confirmPurchase(purchase("o3"))
        assertEquals(emptyList<String>(), PurchaseRepository.listPurchasesNeedConfirm().map { it.orderId })
        assertEquals(PurchaseConfirmStatus.Confirmed, db.purchaseDao().getPurchase("o3")!!.confirmStatus)
        assertEquals(PurchaseStatus.VerifySubmitted, db.purchaseDao().getPurchase("o3")!!.status)
        PurchaseRepository.markVerifySubmitted(purchase("o4"))
        assertEquals(PurchaseStatus.VerifySubmitted, db.purchaseDao().getPurchase("o4")!!.status)
    }
}
