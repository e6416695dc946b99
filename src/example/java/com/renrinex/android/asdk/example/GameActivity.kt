/*
 * Chains its work through callbacks: onCreate starts ASDKManager and sets the user id, the
 * product-list callback passes the first product to buy, and buy's listener writes
 * purchaseOutcome, which ExampleRunner polls to end its run.
 */
package com.renrinex.android.asdk.example

import android.app.Activity
import android.os.Bundle
import com.renrinex.android.asdk.base.PublicPurchaseListener
import com.renrinex.android.asdk.base.ValueGetListener
import com.renrinex.android.asdk.core.ASDKManager
import com.renrinex.android.asdk.core.SDKInitConfig
import com.renrinex.android.asdk.core.net.entity.Product
import java.util.UUID

/**
 * A game's part: init the SDK, name the player, list the products and buy the first one, printing
 * each result.
 */
class GameActivity : Activity() {
    /** The purchase's end as printed, null while it runs. */
    @Volatile
    var purchaseOutcome: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is the same APP_ID that ExampleRunner passes to its backend; debug mode is switched
        // on.
        ASDKManager.init(this, SDKInitConfig.Builder(APP_ID).setDebug(true).build())
        ASDKManager.setUserid("player-1")
        println("[game] user id: ${ASDKManager.getUserid()}")
        ASDKManager.getProducts(object : ValueGetListener<List<Product>> {
            override fun onSucceed(value: List<Product>) {
                println("[game] products: " + value.joinToString { "${it.id} ${it.name} ${it.price} ${it.unit}" })
                // An empty list sets the outcome to "no product to buy" and returns without
                // starting a purchase; nothing is printed for this case.
                val first = value.firstOrNull() ?: return run { purchaseOutcome = "no product to buy" }
                buy(first)
            }

            override fun onFailed(error: Throwable) {
                purchaseOutcome = "products failed: $error"
                println("[game] $purchaseOutcome")
            }
        })
    }

    private fun buy(product: Product) {
        // A fresh random id per call, such as order- followed by a UUID, so each purchase carries
        // its own id.
        val orderId = "order-" + UUID.randomUUID()
        println("[game] buying ${product.id}, order $orderId")
        ASDKManager.purchaseProduct(this, orderId, product.id, object : PublicPurchaseListener {
            // The orderId here is the one the listener reports, which shadows the local orderId
            // built above.
            override fun onSucceed(orderId: String) {
                purchaseOutcome = "purchase paid: $orderId"
                println("[game] $purchaseOutcome")
            }

            override fun onFailed(error: Throwable) {
                purchaseOutcome = "purchase not paid: $error"
                println("[game] $purchaseOutcome")
            }
        })
    }

    companion object {
        const val APP_ID = "example-game"
    }
}
