package com.xiaomi.billingclient.api;

import com.iap.common.apiHelper.IPurchase;

/**
 * A purchase as the store reports it. Built by reflection (public no-argument constructor).
 */
public class Purchase extends IPurchase {
    public Purchase() {
    }
}
