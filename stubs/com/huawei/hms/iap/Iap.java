/*
 * Stand-in for HMS IAP's entry point (Huawei HMS, not served by any registry).
 */
package com.huawei.hms.iap;

import android.app.Activity;
import android.content.Context;

public final class Iap {
    private Iap() {
    }

    public static IapClient getIapClient(Context context) {
        return new IapClientImpl(context);
    }

    public static IapClient getIapClient(Activity activity) {
        return new IapClientImpl(activity);
    }
}
