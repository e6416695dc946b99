/*
 * Stand-in for HMS IAP's client (Huawei HMS, not served by any registry). It reads the app id from
 * the app's meta-data ("com.huawei.hms.client.appid" = "appid=<id>"), answers from FakeHms and
 * hands the pay and sign-in steps to PurchaseResolutionActivity. Tasks complete at once.
 */
package com.huawei.hms.iap;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq;
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult;
import com.huawei.hms.iap.entity.IsEnvReadyResult;
import com.huawei.hms.iap.entity.OrderStatusCode;
import com.huawei.hms.iap.entity.OwnedPurchasesReq;
import com.huawei.hms.iap.entity.OwnedPurchasesResult;
import com.huawei.hms.iap.entity.PurchaseIntentReq;
import com.huawei.hms.iap.entity.PurchaseIntentResult;
import com.huawei.hms.iap.entity.PurchaseResultInfo;
import com.huawei.hms.support.api.client.Status;

import java.util.ArrayList;
import java.util.List;

final class IapClientImpl implements IapClient {
    static final String META_APP_ID = "com.huawei.hms.client.appid";

    private final Context context;

    IapClientImpl(Context context) {
        this.context = context;
        String appId = readAppId(context);
        if (appId != null) {
            FakeHms.rememberAppId(appId);
        }
    }

    private static String readAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            String value = metaData == null ? null : metaData.getString(META_APP_ID);
            if (value != null && value.startsWith("appid=")) {
                value = value.substring("appid=".length());
            }
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }

    /** The failure every call gives while HMS knows no app id; null when it knows one. */
    private static Exception missingAppId() {
        if (FakeHms.appId() != null) {
            return null;
        }
        return new IapApiException(new Status(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "app id is missing"));
    }

    private static <T> Task<T> succeeded(T value) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(value);
        return source.getTask();
    }

    private static <T> Task<T> failed(Exception error) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(error);
        return source.getTask();
    }

    private Intent resolution(String action) {
        return new Intent(context, PurchaseResolutionActivity.class).setAction(action);
    }

    /** Why HMS can't serve a purchase now: no app id, or no HUAWEI ID signed in (with the sign-in screen); else null. */
    private Exception notReady() {
        Exception error = missingAppId();
        if (error == null && !FakeHms.isSignedIn()) {
            error = new IapApiException(new Status(OrderStatusCode.ORDER_HWID_NOT_LOGIN,
                    "HUAWEI ID not signed in", resolution(PurchaseResolutionActivity.ACTION_SIGN_IN)));
        }
        return error;
    }

    @Override
    public Task<IsEnvReadyResult> isEnvReady() {
        Exception error = notReady();
        if (error != null) {
            return failed(error);
        }
        return succeeded(new IsEnvReadyResult(OrderStatusCode.ORDER_STATE_SUCCESS,
                context.getResources().getConfiguration().locale.getCountry()));
    }

    @Override
    public Task<PurchaseIntentResult> createPurchaseIntent(PurchaseIntentReq request) {
        Exception error = notReady();
        if (error != null) {
            return failed(error);
        }
        if (request == null || request.getProductId() == null || request.getProductId().isEmpty()
                || request.getPriceType() < IapClient.PriceType.IN_APP_CONSUMABLE
                || request.getPriceType() > IapClient.PriceType.IN_APP_SUBSCRIPTION) {
            return failed(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "bad purchase request")));
        }
        Intent pay = resolution(PurchaseResolutionActivity.ACTION_PURCHASE)
                .putExtra(PurchaseResolutionActivity.EXTRA_PRODUCT_ID, request.getProductId())
                .putExtra(PurchaseResolutionActivity.EXTRA_PRICE_TYPE, request.getPriceType())
                .putExtra(PurchaseResolutionActivity.EXTRA_PAYLOAD, request.getDeveloperPayload())
                .putExtra(PurchaseResolutionActivity.EXTRA_APP_ID, FakeHms.appId());
        return succeeded(new PurchaseIntentResult(OrderStatusCode.ORDER_STATE_SUCCESS, "success",
                new Status(OrderStatusCode.ORDER_STATE_SUCCESS, "success", pay)));
    }

    @Override
    public PurchaseResultInfo parsePurchaseResultInfoFromIntent(Intent data) {
        if (data == null) {
            return new PurchaseResultInfo(OrderStatusCode.ORDER_STATE_FAILED, null, null, "no result");
        }
        return new PurchaseResultInfo(
                data.getIntExtra(PurchaseResolutionActivity.EXTRA_RETURN_CODE, OrderStatusCode.ORDER_STATE_FAILED),
                data.getStringExtra(PurchaseResolutionActivity.EXTRA_PURCHASE_DATA),
                data.getStringExtra(PurchaseResolutionActivity.EXTRA_SIGNATURE),
                data.getStringExtra(PurchaseResolutionActivity.EXTRA_ERR_MSG));
    }

    @Override
    public Task<ConsumeOwnedPurchaseResult> consumeOwnedPurchase(ConsumeOwnedPurchaseReq request) {
        Exception error = missingAppId();
        if (error != null) {
            return failed(error);
        }
        String token = request == null ? null : request.getPurchaseToken();
        if (token == null || token.isEmpty()) {
            return failed(new IapApiException(new Status(OrderStatusCode.ORDER_STATE_PARAM_ERROR, "purchase token is empty")));
        }
        FakeHms.Owned consumed = FakeHms.consume(token);
        if (consumed == null) {
            return failed(new IapApiException(new Status(OrderStatusCode.ORDER_PRODUCT_NOT_OWNED, "product not owned")));
        }
        return succeeded(new ConsumeOwnedPurchaseResult(OrderStatusCode.ORDER_STATE_SUCCESS, consumed.data));
    }

    @Override
    public Task<OwnedPurchasesResult> obtainOwnedPurchases(OwnedPurchasesReq request) {
        Exception error = missingAppId();
        if (error != null) {
            return failed(error);
        }
        List<String> data = new ArrayList<>();
        List<String> signatures = new ArrayList<>();
        // The request's continuation token is ignored, and every owned purchase of the price type
        // comes back in one result. HMS can split the list and return a continuation token for the
        // next call.
        for (FakeHms.Owned purchase : FakeHms.owned(request.getPriceType())) {
            data.add(purchase.data);
            signatures.add(purchase.signature);
        }
        return succeeded(new OwnedPurchasesResult(data, signatures));
    }
}
