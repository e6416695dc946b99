/*
 * Bridges the app and an external payment activity. onCreate builds the payment intent, copies the
 * caller's extras into it and starts it with request code 100. onActivityResult turns the returned
 * flag into a purchase broadcast, then finishes: 0 with the purchase json, 1 for cancel, 9
 * otherwise. onDestroy sends 9 if no result was handled, and trackStep reports launch progress as
 * steps 20 to 23.
 */
package com.iap.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.iap.common.model.ProxyBillingClient;
import com.iap.common.util.IntentUtils;
import com.iap.common.util.SdkInfoBuilder;

public class ProxyBillingActivity extends Activity {

    public final String tag = this.getClass().getSimpleName();
    /**
     * True once onActivityResult has broadcast; it keeps onDestroy from sending a second result.
     */
    public boolean normalExit;

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result is read only for request 100, result 200 and non-null data; the backFlag extra
        // then picks the broadcast.
        if (requestCode == 100 && resultCode == 200 && data != null) {
            String flag = data.getStringExtra("backFlag");
            Log.d(tag, "flag = " + flag);
            if (TextUtils.equals(flag, "cancel")) {
                IntentUtils.sendPurchaseBroadcast(this, 1);
            } else if (TextUtils.equals(flag, "payment")) {
                String json = data.getStringExtra("purchase");
                // An empty purchase json counts as unknown, code 9, not as success.
                if (IntentUtils.isAnyEmpty(json)) {
                    IntentUtils.sendPurchaseBroadcast(this, 9);
                } else {
                    IntentUtils.sendPurchaseBroadcast(this, 0, json);
                }
            } else {
                IntentUtils.sendPurchaseBroadcast(this, 9);
            }
        } else {
            // The store closed without a result (e.g. back pressed): the listener still gets an
            // answer, cancelled for RESULT_CANCELED and unknown otherwise.
            IntentUtils.sendPurchaseBroadcast(this, resultCode == RESULT_CANCELED ? 1 : 9);
        }
        normalExit = true;
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance finishes at once instead of starting the payment activity again;
        // onDestroy then reports code 9.
        if (savedInstanceState != null) {
            finish();
            return;
        }
        Log.d(tag, "onCreate");
        trackStep(20);
        IntentUtils.setTransparentStatusBar(this);

        Intent intent = getIntent();
        // A null intent skips the launch and leaves the activity open with nothing started.
        if (intent != null) {
            try {
                trackStep(21);
                Intent proxyIntent = IntentUtils.createAppIntent("com.xiaomi.global.payment.PAYMENT", "com.xiaomi.global.payment.PAYMENT_DISCOVER");
                // Fall back to the generic payment action when nothing handles the discover action
                if (!IntentUtils.isIntentResolvable(this, proxyIntent)) {
                    proxyIntent.setAction("android.intent.action.PAYMENT");
                }
                proxyIntent.putExtra("flag", "developer");
                proxyIntent.putExtra("packageName", intent.getStringExtra("packageName"));
                proxyIntent.putExtra("payInfo", intent.getStringExtra("payInfo"));
                proxyIntent.putExtra("sdkVersionCode", 117);
                proxyIntent.putExtra("sdkMode", 1);
                proxyIntent.putExtra("skuType", intent.getStringExtra("skuType"));
                // putExtras copies every caller extra last, so a caller key named flag, sdkMode or
                // sdkVersionCode replaces the value set above.
                proxyIntent.putExtras(intent.getExtras());
                startActivityForResult(proxyIntent, 100);
                trackStep(22);
            } catch (Exception e) {
                Log.d(tag, "start launch fail = " + e.getMessage());
                trackStep(23);
                finish();
            }
        }
    }

    @Override
    public final void onResume() {
        // The window is made unfocusable while resuming, and focus is given back only after the
        // system bars are set to hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.onResume();
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public final void onDestroy() {
        Log.d(tag, "onDestroy" + ".mNormalExit == " + normalExit);
        if (!normalExit) {
            IntentUtils.sendPurchaseBroadcast(this, 9);
        }
        super.onDestroy();
    }

    public final void trackStep(int step) {
        // Each step goes to the shared client's "cashier_process" event together with SDK info
        // built for that step.
        ProxyBillingClient.Holder.INSTANCE.sendData("cashier_process", SdkInfoBuilder.buildSdkInfo(step));
    }
}
