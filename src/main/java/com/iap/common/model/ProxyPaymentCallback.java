/*
 * Binder callback for a purchase launch. onResponse reports event 15, calls showPaymentDialog,
 * then starts ProxyBillingActivity with the payment info; onResult reports event 16 and forwards
 * the error to dispatchError.
 */
package com.iap.common.model;

import android.app.Activity;
import android.content.Intent;

import com.iap.common.ui.ProxyBillingActivity;
import com.xiaomi.billingclient.IBillingResultCallback;

public final class ProxyPaymentCallback extends IBillingResultCallback.Stub {
    public final IBillingClientImpl billing;
    public final Activity activity;

    public ProxyPaymentCallback(IBillingClientImpl billing, Activity activity) {
        this.billing = billing;
        this.activity = activity;
    }

    @Override
    public void onResponse(String paymentInfo) {
        billing.reportEvent(15);
        // Registers the purchase receiver before the activity starts.
        billing.showPaymentDialog();
        Intent intent = new Intent(activity, ProxyBillingActivity.class);
        intent.putExtra("packageName", activity.getPackageName());
        intent.putExtra("payInfo", paymentInfo);
        activity.startActivity(intent);
    }

    @Override
    public void onResult(int responseCode, String debugMsg) {
        billing.reportEvent(16);
        billing.dispatchError(responseCode, debugMsg);
    }
}
