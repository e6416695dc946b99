/*
 * Stand-in for the store app's payment screen (action com.xiaomi.global.payment.PAYMENT in package
 * com.xiaomi.mipicks), which the billing client's ProxyBillingActivity starts for request 100.
 * It answers at once with the result the client parses: 200 with backFlag "cancel" (unpaid, the
 * default), or 200 with backFlag "payment" and the purchase JSON once a test has called
 * MiBillingStandIn.setPaid(true). A sku the store does not sell closes it with RESULT_CANCELED.
 */
package com.xiaomi.mipicks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPaymentActivity extends Activity {

    static final int RESULT_DONE = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String sku = intent.getStringExtra("sku");
        String accountId = intent.getStringExtra("obfuscatedAccountId");
        String profileId = intent.getStringExtra("obfuscatedProfileId");
        String payInfo = intent.getStringExtra("payInfo");
        // Before plugin 113 the order comes as the service's payInfo instead of separate extras.
        if (sku == null && payInfo != null) {
            try {
                JSONObject info = new JSONObject(payInfo);
                sku = info.optString("sku", null);
                accountId = info.optString("obfuscatedAccountId", null);
                profileId = info.optString("obfuscatedProfileId", null);
            } catch (JSONException e) {
                Log.d("MiPaymentActivity", "payInfo: " + e.getMessage());
            }
        }
        if (!MiBillingStandIn.onSale(sku)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Intent result = new Intent();
        if (MiBillingStandIn.isPaid()) {
            result.putExtra("backFlag", "payment");
            try {
                result.putExtra("purchase", MiBillingStandIn.purchase(intent.getStringExtra("packageName"),
                        sku, intent.getStringExtra("skuType"), accountId, profileId));
            } catch (JSONException e) {
                Log.d("MiPaymentActivity", "purchase: " + e.getMessage());
            }
        } else {
            result.putExtra("backFlag", "cancel");
        }
        setResult(RESULT_DONE, result);
        finish();
    }
}
