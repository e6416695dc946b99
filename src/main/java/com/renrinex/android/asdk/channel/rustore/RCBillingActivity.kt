package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ru.rustore.sdk.billingclient.RuStoreBillingClient

class RCBillingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val client: RuStoreBillingClient? = RustoreChannel.sharedBillingClient
            client?.onNewIntent(intent)
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val client: RuStoreBillingClient? = RustoreChannel.sharedBillingClient
        client?.onNewIntent(intent)
        finish()
    }
}
