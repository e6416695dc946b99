/*
 * Stand-in for the RuStore payment sheet (not served by any registry): the user leaves it unpaid
 * (RESULT_CANCELED) unless a test called FakeRuStore.payNext().
 */
package ru.rustore.sdk.billingclient.presentation

import android.app.Activity
import android.os.Bundle
import ru.rustore.sdk.billingclient.FakeRuStore

class PaylibNativeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(if (FakeRuStore.takePayNext()) RESULT_OK else RESULT_CANCELED)
        finish()
    }
}
