/*
 * Forwards an order read from the intent to a payment activity in the ru.jalnotro package and
 * reports the returned PayResult to the payment manager. Debug mode and a missing order are
 * rejected before launching. Each path reports once and then finishes.
 */
package ru.jalnotro.sdk.presentation

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.renrinex.android.asdk.core.LayoutIds
import ru.jalnotro.pay.ipc.entity.PayResult
import ru.jalnotro.sdk.api.SdkApiClientDispatcher
import ru.jalnotro.sdk.exception.DebugModeException
import ru.jalnotro.sdk.exception.OrderTransferException
import ru.jalnotro.sdk.exception.UnknownPaymentException
import ru.jalnotro.sdk.utlis.getOrder
import ru.jalnotro.sdk.utlis.putOrder

class PayActivity : AppCompatActivity() {
    private val paymentManager = SdkApiClientDispatcher.getPaymentManager()

    private val storeResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val payResult: PayResult? = result.data?.extras?.getParcelable(EXTRA_RESULT)
        if (payResult != null) {
            paymentManager.onPaymentResult(payResult)
        } else {
            // The order is not available in this callback, so null is passed.
            paymentManager.onPaymentFail(order = null, throwable = UnknownPaymentException())
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activity_pay)

        val order = intent.getOrder()

        // Debug mode is checked first, so it is reported even when the order is null.
        if (paymentManager.isDebugPayment()) {
            paymentManager.onPaymentFail(order, DebugModeException)
            finish()
            return
        }

        if (order == null) {
            // order is always null here.
            paymentManager.onPaymentFail(order, OrderTransferException)
            finish()
            return
        }

        val paymentIntent = Intent().apply {
            setClassName("ru.jalnotro", "ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity")
            putOrder(order)
        }

        try {
            storeResultLauncher.launch(paymentIntent)
        } catch (t: ActivityNotFoundException) {
            // Unlike the other failure paths, this one passes on the caught exception.
            paymentManager.onShowPaymentActivityFail(order, t)
            finish()
        }
    }
}
