package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.ISkuDetails;

/**
 * A sku as the store describes it. Built by reflection (public no-argument constructor).
 */
public class SkuDetails extends ISkuDetails {
    public SkuDetails() {
    }
}
