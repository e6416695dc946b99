/*
 * Stand-in for HMS Core's pay and sign-in screens (Huawei HMS, not served by any registry). Sign-in
 * signs the HUAWEI ID in at once. A payment ends cancelled (unpaid) unless a test called
 * FakeHms.payNext(); a paid one becomes an owned purchase whose record and signature come back as
 * the result.
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.huawei.hms.iap.entity.OrderStatusCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.UUID;

public class PurchaseResolutionActivity extends Activity {
    public static final String ACTION_PURCHASE = "com.huawei.hms.iap.action.PURCHASE";
    public static final String ACTION_SIGN_IN = "com.huawei.hms.iap.action.SIGN_IN";
    public static final String EXTRA_PRODUCT_ID = "productId";
    public static final String EXTRA_PRICE_TYPE = "priceType";
    public static final String EXTRA_PAYLOAD = "developerPayload";
    public static final String EXTRA_APP_ID = "applicationId";
    public static final String EXTRA_RETURN_CODE = "returnCode";
    public static final String EXTRA_PURCHASE_DATA = "inAppPurchaseData";
    public static final String EXTRA_SIGNATURE = "inAppDataSignature";
    public static final String EXTRA_ERR_MSG = "errMsg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String action = request == null ? null : request.getAction();
        if (ACTION_SIGN_IN.equals(action)) {
            FakeHms.setSignedIn(true);
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_SUCCESS));
        } else if (ACTION_PURCHASE.equals(action) && FakeHms.takePayNext()) {
            try {
                setResult(RESULT_OK, pay(request));
            } catch (Exception e) {
                setResult(RESULT_CANCELED, new Intent()
                        .putExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED)
                        .putExtra(EXTRA_ERR_MSG, String.valueOf(e.getMessage())));
            }
        } else {
            setResult(RESULT_CANCELED, new Intent()
                    .putExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_CANCEL)
                    .putExtra(EXTRA_ERR_MSG, "payment canceled"));
        }
        finish();
    }

    private Intent pay(Intent request) throws JSONException, java.security.NoSuchAlgorithmException {
        int priceType = request.getIntExtra(EXTRA_PRICE_TYPE, IapClient.PriceType.IN_APP_CONSUMABLE);
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject record = new JSONObject()
                .put("orderId", "HW" + System.currentTimeMillis() + token.substring(0, 8))
                .put("packageName", getPackageName())
                .put("applicationId", request.getStringExtra(EXTRA_APP_ID))
                .put("productId", request.getStringExtra(EXTRA_PRODUCT_ID))
                .put("kind", priceType)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0)
                .put("consumptionState", 0)
                .put("developerPayload", request.getStringExtra(EXTRA_PAYLOAD))
                .put("purchaseToken", token);
        String data = record.toString();
        // HMS signs the record with its key; the stand-in carries the record's SHA-256 digest.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        String signature = Base64.encodeToString(digest, Base64.NO_WRAP);
        FakeHms.addOwned(new FakeHms.Owned(priceType, data, signature, token));
        return new Intent()
                .putExtra(EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_SUCCESS)
                .putExtra(EXTRA_PURCHASE_DATA, data)
                .putExtra(EXTRA_SIGNATURE, signature);
    }
}
