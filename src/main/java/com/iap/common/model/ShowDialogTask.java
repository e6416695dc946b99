/*
 * Main-thread task that sends the purchases listener response code 10 with an empty list;
 * showPaymentDialog posts it only when that listener is set.
 */
package com.iap.common.model;

import java.util.Collections;

public final class ShowDialogTask implements Runnable {
    public final ProxyBillingClient model;

    public ShowDialogTask(ProxyBillingClient model) {
        this.model = model;
    }

    @Override
    public void run() {
        model.purchasesListener.onPurchasesUpdated(model.buildResult(10, "show payment dialog"), Collections.emptyList());
    }
}
