/*
 * Marks the payment web activity's page as loaded and sends payment info to the page when loading
 * ends, handling a load error the same way as a success.
 */
package com.iap.common.ui;

import com.iap.common.listener.WebViewLoadListener;

public final class PaymentWebLoadListener implements WebViewLoadListener {
    /**
     * Both callbacks set this activity's flag and pass it to the static sender.
     */
    public final ClientPaymentWebActivity activity;

    public PaymentWebLoadListener(ClientPaymentWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onError() {
        activity.pageLoaded = true;
        ClientPaymentWebActivity.sendPaymentInfoToPage(activity);
    }

    @Override
    public final void onSuccess() {
        activity.pageLoaded = true;
        ClientPaymentWebActivity.sendPaymentInfoToPage(activity);
    }
}
