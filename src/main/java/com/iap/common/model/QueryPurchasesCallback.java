/*
 * Adapts ResultCallback results for purchase queries: success passes the JSON to
 * dispatchQueryPurchases, and failure posts the code and message with an empty list.
 * H5Helper.queryPurchasesH5 casts its listener to this type to reach billing.
 */
package com.iap.common.model;

import com.iap.common.listener.ResultCallback;
import com.xiaomi.billingclient.api.BillingResult;

import java.util.Collections;

/**
 * 处理H5查询的回调
 */
public final class QueryPurchasesCallback implements ResultCallback {
    public final IBillingClientImpl billing;

    public QueryPurchasesCallback(IBillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public void onSuccess(String purchases) {
        billing.dispatchQueryPurchases(purchases);
    }

    @Override
    public void onFailure(int errorCode, String s) {
        BillingResult queryResult = ((ProxyBillingClient) billing).buildResult(errorCode, s);
        ((ProxyBillingClient) billing).postQueryPurchases(queryResult, Collections.emptyList());
    }
}
