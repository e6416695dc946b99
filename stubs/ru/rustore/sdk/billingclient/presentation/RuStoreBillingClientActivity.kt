/*
 * Stand-in for the RuStore billing client's billing page (not served by any registry). While the
 * store app answers it opens the payment sheet and settles the invoice with the sheet's answer;
 * closed any other way (back, finish) the payment ends cancelled.
 */
package ru.rustore.sdk.billingclient.presentation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import ru.rustore.sdk.billingclient.FakeRuStore

class RuStoreBillingClientActivity : Activity() {
    private val invoiceId: String? get() = intent.getStringExtra(EXTRA_INVOICE_ID)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null && FakeRuStore.storeResponding) {
            startActivityForResult(Intent(this, PaylibNativeActivity::class.java), REQUEST_PAY)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PAY) {
            FakeRuStore.settlePayment(invoiceId, resultCode == RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        if (isFinishing) FakeRuStore.settlePayment(invoiceId, false)
        super.onDestroy()
    }

    companion object {
        const val EXTRA_INVOICE_ID = "invoiceId"
        private const val REQUEST_PAY = 1
    }
}
