/*
 * An activity that passes each intent it receives to RustoreChannel.sharedBillingClient, when one
 * is set, and then finishes at once.
 */
package com.renrinex.android.asdk.channel.rustore

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class RCBillingActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated instance skips this, so the launch intent is not handed over a second time.
        if (savedInstanceState == null) {
            RustoreChannel.sharedBillingClient?.onNewIntent(intent)
        }
        finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        RustoreChannel.sharedBillingClient?.onNewIntent(intent)
        finish()
    }
}
