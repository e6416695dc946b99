/*
 * Static helpers that turn billing-service JSON into purchase, SKU-offer and floating-item
 * objects, and that unwrap the service's code/data/desc response envelope for a ResultCallback.
 * Fields are read with opt* calls, so missing keys become defaults (empty string, 0, false) rather
 * than errors. Only structural reads such as "skus", the entries of "planDetails" and the
 * pricing-phase entries use get* calls and can throw. The class holds no state.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.apiHelper.IPurchase;
import com.iap.common.apiHelper.ISkuDetails;
import com.iap.common.floating.model.FloatingModel;
import com.iap.common.floating.model.StringBuilderUtil;
import com.iap.common.listener.ResultCallback;
import com.iap.common.util.IntentUtils;
import com.xiaomi.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PurchaseJsonParser {

    /**
     * Creates the Purchase via reflection, so the checked InstantiationException and
     * IllegalAccessException reach the caller. Invalid JSON returns that fresh instance unchanged.
     */
    public static IPurchase parsePurchase(String json) throws InstantiationException, IllegalAccessException {
        IPurchase purchase = Purchase.class.newInstance();
        if (IntentUtils.isInvalidJson(json)) {
            return purchase;
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            purchase.setPackageName(jsonObject.optString("packageName"));
            purchase.setOrderId(jsonObject.optString("orderId"));
            purchase.setPurchaseToken(jsonObject.optString("purchaseToken"));
            purchase.setPurchaseState(jsonObject.optInt("purchaseState"));
            purchase.setAcknowledged(jsonObject.optBoolean("acknowledged"));
            purchase.setPurchaseTime(jsonObject.optString("purchaseTime"));
            purchase.setQuantity(jsonObject.optInt("quantity"));
            purchase.setSignature(jsonObject.optString("signature"));
            purchase.setObfuscatedAccountId(jsonObject.optString("obfuscatedAccountId"));
            purchase.setObfuscatedProfileId(jsonObject.optString("obfuscatedProfileId"));
            purchase.setDeveloperPayload(jsonObject.optString("developerPayload"));
            purchase.setAutoRenewing(jsonObject.optBoolean("autoRenewing"));

            ArrayList<String> skuList = new ArrayList<>();
            // getJSONArray throws if "skus" is absent or not an array, and the catch below then
            // leaves every field set above in place but skus unset. Each entry must be an object
            // whose "id" is taken; for example, [{"id":"gem_100"}] gives ["gem_100"].
            JSONArray skuJsonArray = jsonObject.getJSONArray("skus");
            for (int i = 0; i < skuJsonArray.length(); i++) {
                skuList.add(skuJsonArray.getJSONObject(i).optString("id"));
            }
            purchase.setSkus(skuList);
        } catch (JSONException e) {
            Log.d("e", StringBuilderUtil.newStringBuilder("parsePurchase fail \uff1a ").append(e.getMessage()).toString());
        }
        return purchase;
    }

    /**
     * Returns null, not an empty list, for a null or empty array, so callers must check for null.
     * Entries that are not JSON objects are skipped, so an array holding only such entries yields
     * an empty list.
     */
    public static ArrayList<FloatingModel.Item> parseFloatingItems(JSONArray skuJsonArray) {
        if (skuJsonArray == null || skuJsonArray.length() <= 0) {
            return null;
        }
        ArrayList<FloatingModel.Item> skuList = new ArrayList<>();
        for (int i = 0; i < skuJsonArray.length(); i++) {
            JSONObject skuJsonObj = skuJsonArray.optJSONObject(i);
            if (skuJsonObj == null) {
                continue;
            }

            FloatingModel.Item skuItem = new FloatingModel.Item();
            skuItem.id = skuJsonObj.optString("id");
            skuItem.popupType = skuJsonObj.optInt("popupType");
            skuItem.popupUrl = skuJsonObj.optString("popupUrl");
            skuItem.jumpType = skuJsonObj.optInt("jumpType");
            skuItem.jumpUrl = skuJsonObj.optString("jumpUrl");
            skuItem.landscapeImage = skuJsonObj.optString("landscapeImage");
            skuItem.portraitImage = skuJsonObj.optString("portraitImage");
            skuItem.toastImage = skuJsonObj.optString("toastImage");
            skuItem.delayTime = skuJsonObj.optLong("delayTime");
            skuItem.dismissTime = skuJsonObj.optLong("dismissTime");
            skuItem.popFrequency = skuJsonObj.optInt("popFrequency");

            skuList.add(skuItem);
        }
        return skuList;
    }

    /**
     * Leaves skuDetails untouched when "oneTimePurchaseOfferDetails" is missing or not an object.
     * Otherwise it copies the four offer fields, with priceAmountMicros defaulting to 0.
     */
    public static <T extends ISkuDetails> void parseOneTimeOffer(T skuDetails, JSONObject detailsObject) {
        JSONObject otpOfferDetailsObject = detailsObject.optJSONObject("oneTimePurchaseOfferDetails");
        if (otpOfferDetailsObject == null) {
            return;
        }
        ISkuDetails.OneTimePurchaseOfferDetails details = new ISkuDetails.OneTimePurchaseOfferDetails();
        details.setOfferIdToken(otpOfferDetailsObject.optString("offerIdToken"));
        details.setFormattedPrice(otpOfferDetailsObject.optString("formattedPrice"));
        details.setPriceAmountMicros(otpOfferDetailsObject.optLong("priceAmountMicros"));
        details.setPriceCurrencyCode(otpOfferDetailsObject.optString("priceCurrencyCode"));
        skuDetails.setOneTimePurchaseOfferDetails(details);
    }

    /**
     * Unwraps a response envelope. Invalid JSON or a missing "code" yields failure code 6. Code 0
     * passes the "data" object as a string, or "{}" when data is absent or not an object. Any
     * other code passes that code with "desc", which is "" when absent. Example:
     * {"code":0,"data":{"a":1}} gives onSuccess of {"a":1}, and {"code":5,"desc":"x"} gives
     * onFailure(5,"x"). A JSONException from parsing propagates to the caller.
     */
    public static void handleResponse(String response, ResultCallback listener) throws JSONException {
        if (IntentUtils.isInvalidJson(response)) {
            listener.onFailure(6, "response data format illegal");
            return;
        }
        JSONObject jsonObject = new JSONObject(response);
        int subCode = jsonObject.optInt("code", 6);
        if (subCode == 0) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            if (dataObject == null) {
                dataObject = new JSONObject();
            }
            listener.onSuccess(dataObject.toString());
        } else {
            listener.onFailure(subCode, jsonObject.optString("desc"));
        }
    }

    /**
     * Parses one purchase JSON string and appends the result to the given list; invalid JSON adds
     * nothing.
     */
    public static void addPurchase(List purchases, String purchaseStr) {
        if (IntentUtils.isInvalidJson(purchaseStr)) {
            return;
        }
        IPurchase purchase = null;
        try {
            purchase = parsePurchase(purchaseStr);
        } catch (InstantiationException | IllegalAccessException e) {
            Log.d("e", StringBuilderUtil.newStringBuilder("parsePaymentPurchase fail \uff1a ").append(e.getMessage()).toString());
        }
        purchases.add(purchase);
    }

    /**
     * Copies each "planDetails" entry into a SubscriptionOfferDetails, mapping "planId" to the
     * base plan id and each pricing phase's "price" to its formatted price. When "planDetails" is
     * absent or not an array, the SKU is left unchanged, while an empty array sets an empty list.
     * A non-object entry makes getJSONObject throw, and the JSONException propagates without any
     * offers being set.
     */
    public static <T extends ISkuDetails> void parseSubscriptionOffers(T type, JSONObject skuObj) throws JSONException {
        ArrayList<ISkuDetails.SubscriptionOfferDetails> subscriptionOfferDetailsList = new ArrayList<>();

        JSONArray offerDetailsArray = skuObj.optJSONArray("planDetails");
        if (offerDetailsArray == null) {
            return;
        }
        for (int j = 0; j < offerDetailsArray.length(); j++) {
            JSONObject offerDetailsObj = offerDetailsArray.getJSONObject(j);
            ISkuDetails.SubscriptionOfferDetails offerDetails = new ISkuDetails.SubscriptionOfferDetails();
            offerDetails.setOfferId(offerDetailsObj.optString("offerId"));
            offerDetails.setOfferToken(offerDetailsObj.optString("offerToken"));
            offerDetails.setBasePlanId(offerDetailsObj.optString("planId"));
            ArrayList<ISkuDetails.PricingPhase> pricingPhasesList = new ArrayList<>();
            JSONArray pricingPhasesArray = new JSONArray();
            // Using opt plus instanceof lets a missing or non-array "pricingPhases" fall back to
            // an empty array, so the offer still gets a PricingPhases with an empty list instead
            // of failing.
            if (offerDetailsObj.opt("pricingPhases") instanceof JSONArray) {
                pricingPhasesArray = offerDetailsObj.getJSONArray("pricingPhases");
            }
            for (int k = 0; k < pricingPhasesArray.length(); k++) {
                JSONObject pricingPhaseObj = pricingPhasesArray.getJSONObject(k);
                ISkuDetails.PricingPhase pricingPhase = new ISkuDetails.PricingPhase();
                pricingPhase.setBillingPeriod(pricingPhaseObj.optString("billingPeriod"));
                pricingPhase.setBillingCycleCount(pricingPhaseObj.optInt("billingCycleCount"));
                pricingPhase.setFormattedPrice(pricingPhaseObj.optString("price"));
                pricingPhase.setRecurrenceMode(pricingPhaseObj.optInt("recurrenceMode"));
                pricingPhase.setPriceAmountMicros(pricingPhaseObj.optLong("priceAmountMicros"));
                pricingPhase.setPriceCurrencyCode(pricingPhaseObj.optString("priceCurrencyCode"));
                pricingPhasesList.add(pricingPhase);
            }
            ISkuDetails.PricingPhases pricingPhases = new ISkuDetails.PricingPhases();
            pricingPhases.setPricingPhaseList(pricingPhasesList);
            offerDetails.setPricingPhases(pricingPhases);
            ArrayList<String> offerTags = new ArrayList<>();
            JSONArray offerTagsArray = new JSONArray();
            // The same fallback applies to "offerTags"; getString turns non-string tags such as
            // numbers into text.
            if (offerDetailsObj.opt("offerTags") instanceof JSONArray) {
                offerTagsArray = offerDetailsObj.getJSONArray("offerTags");
            }
            for (int l = 0; l < offerTagsArray.length(); l++) {
                offerTags.add(offerTagsArray.getString(l));
            }
            offerDetails.setOfferTags(offerTags);
            subscriptionOfferDetailsList.add(offerDetails);
        }
        type.setSubscriptionOfferDetails(subscriptionOfferDetailsList);
    }
}
