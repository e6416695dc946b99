/*
 * Stand-in for HMS IAP's intent helper (Huawei HMS, not served by any registry).
 */
package com.huawei.hms.iap.util;

import android.content.Intent;

import com.huawei.hms.iap.PurchaseResolutionActivity;
import com.huawei.hms.iap.entity.OrderStatusCode;

public final class IapClientHelper {
    private IapClientHelper() {
    }

    /** The result code a resolving screen returned; ORDER_STATE_FAILED when it returned none. */
    public static int parseRespCodeFromIntent(Intent data) {
        if (data == null) {
            return OrderStatusCode.ORDER_STATE_FAILED;
        }
        return data.getIntExtra(PurchaseResolutionActivity.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED);
    }
}
