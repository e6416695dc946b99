/*
 * Stand-in for the JalnoTro store app's payment screen (the app is not served by any registry), the
 * target ru.jalnotro.sdk.presentation.PayActivity starts for a result with the order's extras: it
 * hands the order to JalnotroStore.pay and returns the PayResult under the extra "result". The
 * payment ends cancelled (code 1) unless a test called JalnotroStore.payNext(); then it is paid
 * (code 0) and the purchase waits on the billing server to be acknowledged.
 */
package ru.jalnotro.feature.sdkpay.presentation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import ru.jalnotro.pay.ipc.entity.PayResult;
import ru.jalnotro.pay.ipc.entity.SdkOrder;
import ru.jalnotro.store.JalnotroStore;

public class SdkPayGeneralActivity extends Activity {
    public static final String EXTRA_RESULT = "result";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.getStringExtra("sdk_order_id") == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        SdkOrder order = new SdkOrder(
                String.valueOf(intent.getStringExtra("app_id")),
                intent.getStringExtra("sdk_order_id"),
                String.valueOf(intent.getStringExtra("product_id")),
                intent.getIntExtra("product_type", 0),
                intent.getIntExtra("sdk_version_code", 0),
                intent.getStringExtra("obfuscated_account_id"),
                intent.getStringExtra("obfuscated_profile_id"));
        PayResult result = JalnotroStore.get().pay(order);
        setResult(result.getCode() == JalnotroStore.PAY_OK ? RESULT_OK : RESULT_CANCELED,
                new Intent().putExtra(EXTRA_RESULT, result));
        finish();
    }
}
