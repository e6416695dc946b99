/*
 * Singleton client that turns service and WebView responses into listener callbacks. Each dispatch
 * or post method builds a BillingResult, parses JSON into Purchase or SkuDetails objects where
 * needed, and posts the listener call to the main thread. A call is skipped when its listener is
 * null at post time. Listener fields are public, and purchasesListener also has a setter.
 */
package com.iap.common.model;

import android.util.Log;

import androidx.annotation.NonNull;

import com.iap.common.apiHelper.ISkuDetails;
import com.iap.common.floating.model.FloatManager;
import com.iap.common.util.IntentUtils;
import com.xiaomi.billingclient.api.AcknowledgePurchaseResponseListener;
import com.xiaomi.billingclient.api.BillingClientStateListener;
import com.xiaomi.billingclient.api.BillingResult;
import com.xiaomi.billingclient.api.ConsumeResponseListener;
import com.xiaomi.billingclient.api.Purchase;
import com.xiaomi.billingclient.api.PurchasesResponseListener;
import com.xiaomi.billingclient.api.PurchasesUpdatedListener;
import com.xiaomi.billingclient.api.SkuDetails;
import com.xiaomi.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ProxyBillingClient extends IBillingClientImpl {
    /**
     * The base class's PurchaseReceiver and showPaymentDialog also read this listener.
     */
    public PurchasesUpdatedListener purchasesListener;
    public BillingClientStateListener stateListener;
    public SkuDetailsResponseListener skuListener;
    /**
     * A single builder is reused for every result, so buildResult is synchronized; otherwise
     * concurrent calls could mix one call's code with another's message.
     */
    public final BillingResult.Builder resultBuilder = BillingResult.newBuilder();
    public ConsumeResponseListener consumeListener;
    public PurchasesResponseListener purchasesResponseListener;
    public AcknowledgePurchaseResponseListener acknowledgeListener;

    public static ProxyBillingClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Requires stateListener to be non-null; onAlreadyConnected checks it before posting.
     */
    private void notifyAlreadyConnected() {
        stateListener.onBillingSetupFinished(buildResult(0, "Service connection is valid. No need to reConnect"));
    }

    private void notifyQueryPurchases(BillingResult result, List<Purchase> list) {
        purchasesResponseListener.onQueryPurchasesResponse(result, list);
    }

    private void notifyAcknowledge(BillingResult billingResult) {
        acknowledgeListener.onAcknowledgePurchaseResponse(billingResult);
    }

    private void notifyConsume(BillingResult billingResult, String token) {
        consumeListener.onConsumeResponse(billingResult, token);
    }

    /**
     * After delivering SKU details, shows the first available pending floating item if the plugin
     * is new enough and an activity is registered, the views haven't been dismissed, and a
     * floating model is loaded.
     */
    private void notifySkuDetails(BillingResult billingResult, List<SkuDetails> list) {
        skuListener.onSkuDetailsResponse(billingResult, list);
        if (isOldPlugin()) {
            return;
        }
        FloatManager floatManager = FloatManager.FloatManagerHolder.INSTANCE;
        if (!floatManager.floatViewsDismissed && floatManager.floatingModel != null) {
            floatManager.showFirstAvailable(floatManager.floatingModel.pendingItems);
        }
    }

    /**
     * Delivers an error as a purchases update with an empty list.
     */
    private void notifyPurchasesUpdated(int responseCode, String debugMsg) {
        if (purchasesListener != null) {
            BillingResult billingResult = buildResult(responseCode, debugMsg);
            purchasesListener.onPurchasesUpdated(billingResult, Collections.emptyList());
        }
    }

    /**
     * The null check runs before posting; the private notify methods run on the main thread.
     */
    public void postQueryPurchases(final BillingResult result, final List<Purchase> list) {
        if (purchasesResponseListener == null) {
            return;
        }
        mainHandler.post(() -> notifyQueryPurchases(result, list));
    }

    public void postSkuDetails(final BillingResult result, final List<SkuDetails> list) {
        if (skuListener == null) {
            return;
        }
        mainHandler.post(() -> notifySkuDetails(result, list));
    }

    public void onAlreadyConnected() {
        Log.d(tag, "alreadyConnected");
        if (stateListener != null) {
            mainHandler.post(this::notifyAlreadyConnected);
        }
    }

    public BillingResult serviceUnavailable() {
        return buildResult(-1, "Service is unavailable, connect to service first");
    }

    public void setPurchasesUpdatedListener(@NonNull PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesListener = purchasesUpdatedListener;
    }

    /**
     * Used by ProxyPaymentCallback.onResult; the error reaches the purchases listener, not a query
     * listener.
     */
    @Override
    public void dispatchError(int responseCode, String debugMsg) {
        mainHandler.post(() -> notifyPurchasesUpdated(responseCode, debugMsg));
    }

    /**
     * Always reports code 0; invalid JSON gives an empty list, and a parse error stops the loop
     * with the items parsed so far, so purchases [a, b] with b failing yields [a].
     */
    @Override
    public void dispatchQueryPurchases(String purchases) {
        BillingResult queryResult = buildResult(0, "query purchases success");
        List<Purchase> list = new ArrayList<>();
        if (!IntentUtils.isInvalidJson(purchases)) {
            try {
                JSONObject purchasesObj = new JSONObject(purchases);
                JSONArray purchasesArray = purchasesObj.getJSONArray("purchases");
                for (int i = 0; i < purchasesArray.length(); i++) {
                    String json = purchasesArray.optJSONObject(i).toString();
                    Purchase purchase = (Purchase) PurchaseJsonParser.parsePurchase(json);
                    list.add(purchase);
                }
            } catch (JSONException | IllegalAccessException | InstantiationException e) {
                Log.d("e", "parseQueryPurchases fail \uff1a " + e.getMessage());
            }
        }
        postQueryPurchases(queryResult, list);
    }

    /**
     * Same pattern as dispatchQueryPurchases: code 0 always, and any exception, including
     * reflection errors, truncates the list at the failing entry.
     */
    @Override
    public void dispatchSkuDetails(String skuDetails) {
        BillingResult skuResult = buildResult(0, "query sku success");
        List<SkuDetails> list;
        if (IntentUtils.isInvalidJson(skuDetails)) {
            list = Collections.emptyList();
        } else {
            list = new ArrayList<>();
            try {
                JSONObject skusObj = new JSONObject(skuDetails);
                JSONArray skusArray = skusObj.getJSONArray("skus");
                for (int i = 0; i < skusArray.length(); i++) {
                    JSONObject skuObj = skusArray.getJSONObject(i);
                    // Created reflectively, so SkuDetails must have a public no-argument constructor.
                    ISkuDetails iSkuDetails = SkuDetails.class.newInstance();
                    iSkuDetails.setTitle(skuObj.optString("title"));
                    iSkuDetails.setSku(skuObj.optString("sku"));
                    iSkuDetails.setPrice(skuObj.optString("price"));
                    iSkuDetails.setType(skuObj.optString("type"));
                    iSkuDetails.setIconUrl(skuObj.optString("iconUrl"));
                    iSkuDetails.setDescription(skuObj.optString("description"));
                    iSkuDetails.setPriceRegion(skuObj.optString("priceRegion"));
                    iSkuDetails.setOriginalPrice(skuObj.optString("originalPrice"));
                    iSkuDetails.setOriginalPriceAmountMicros(skuObj.optString("originalPriceAmountMicros"));
                    iSkuDetails.setPriceAmountMicros(skuObj.optString("priceAmountMicros"));
                    iSkuDetails.setPriceCurrencyCode(skuObj.optString("priceCurrencyCode"));
                    // Offer details are read from the same JSON object after the flat fields.
                    PurchaseJsonParser.parseOneTimeOffer(iSkuDetails, skuObj);
                    PurchaseJsonParser.parseSubscriptionOffers(iSkuDetails, skuObj);
                    list.add((SkuDetails) iSkuDetails);
                }
            } catch (Exception e) {
                Log.d("e", "parseSkuDetails fail \uff1a " + e.getMessage());
            }
        }
        postSkuDetails(skuResult, list);

    }

    public void notifyAcknowledgeResponse(BillingResult result) {
        if (acknowledgeListener == null) {
            return;
        }
        mainHandler.post(() -> notifyAcknowledge(result));
    }

    public void notifyConsumeResponse(final BillingResult result, final String token) {
        if (consumeListener == null) {
            return;
        }
        mainHandler.post(() -> notifyConsume(result, token));
    }

    /**
     * Returns a fresh build for each call, with the shared builder's code and message overwritten
     * first.
     */
    public synchronized BillingResult buildResult(int responseCode, String debugMsg) {
        return resultBuilder.setResponseCode(responseCode).setDebugMessage(debugMsg).build();
    }

    public static final class Holder {
        public static final ProxyBillingClient INSTANCE = new ProxyBillingClient();
    }
}
