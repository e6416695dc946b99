/*
 * Receives the reply to the page's launchBillingFlow call: success stores it on the activity and
 * tries to push it to the page, failure shows the error.
 */
package com.iap.common.ui;

import com.iap.common.listener.ResultCallback;

public final class BillingInfoListener implements ResultCallback {
    public final ClientPaymentWebActivity activity;

    public BillingInfoListener(ClientPaymentWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(String response) {
        activity.paymentInfo = response;
        ClientPaymentWebActivity.sendPaymentInfoToPage(activity);
    }

    @Override
    public final void onFailure(int code, String msg) {
        activity.showError(msg);
    }
}
