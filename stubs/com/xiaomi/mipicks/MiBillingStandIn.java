/*
 * Stand-in for the store app's billing service (the Xiaomi store app, com.xiaomi.mipicks, that the
 * embedded billing client binds with com.xiaomi.global.payment.BIND_SERVICE): its catalogue, the
 * purchases it keeps, its signed-in account and its config. MiBillingService answers the client's
 * binder calls from this state; MiPaymentActivity is the store's payment screen.
 * Payments answer unpaid: a billing flow ends cancelled unless a test calls setPaid(true).
 */
package com.xiaomi.mipicks;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class MiBillingStandIn {

    /** The store app's package; the client binds it first. */
    public static final String PACKAGE = "com.xiaomi.mipicks";
    public static final String ACTION_BIND = "com.xiaomi.global.payment.BIND_SERVICE";
    public static final String ACTION_PAYMENT = "com.xiaomi.global.payment.PAYMENT";
    /** Version the plugin reports; 113 and above lets the client start the payment screen itself. */
    public static final int PLUGIN_VERSION = 121;
    /** The store's signed-in account. */
    public static final String ACCOUNT_ID = "1000000001";

    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private static final AtomicLong orderCounter = new AtomicLong();
    private static volatile boolean paid;
    private static volatile String config = "{}";
    private static volatile String webHookUrl;
    private static volatile boolean signedIn;

    private MiBillingStandIn() {
    }

    private static final class Product {
        final String title;
        final long priceAmountMicros;
        final String currencyCode;

        Product(String title, long priceAmountMicros, String currencyCode) {
            this.title = title;
            this.priceAmountMicros = priceAmountMicros;
            this.currencyCode = currencyCode;
        }
    }

    /** Whether the next payments are paid. Only tests set it; the store answers unpaid otherwise. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public static boolean isPaid() {
        return paid;
    }

    /** Puts a product on sale: sku details are answered only for skus set here. */
    public static synchronized void setPrice(String sku, long priceAmountMicros, String currencyCode) {
        catalogue.put(sku, new Product(sku, priceAmountMicros, currencyCode));
    }

    /** The JSON the store answers to the client's sdk/v1/loadConfig request. */
    public static void setConfig(String json) {
        config = json;
    }

    public static String getConfig() {
        return config;
    }

    /** Forgets catalogue, purchases, account and switches, as a fresh install of the store app. */
    public static synchronized void reset() {
        catalogue.clear();
        purchases.clear();
        paid = false;
        config = "{}";
        webHookUrl = null;
        signedIn = false;
    }

    static void setWebHookUrl(String url) {
        webHookUrl = url;
    }

    /** {"skus":[...]} for the requested skus the catalogue has. */
    static synchronized String skuDetails(String skuType, List<String> skus) throws JSONException {
        JSONArray array = new JSONArray();
        if (skus != null) {
            for (String sku : skus) {
                Product product = catalogue.get(sku);
                if (product == null) {
                    continue;
                }
                String formatted = String.format(Locale.US, "%s %.2f", product.currencyCode, product.priceAmountMicros / 1_000_000.0);
                JSONObject offer = new JSONObject()
                        .put("offerIdToken", sku)
                        .put("formattedPrice", formatted)
                        .put("priceAmountMicros", product.priceAmountMicros)
                        .put("priceCurrencyCode", product.currencyCode);
                array.put(new JSONObject()
                        .put("sku", sku)
                        .put("type", skuType)
                        .put("title", product.title)
                        .put("description", product.title)
                        .put("price", formatted)
                        .put("priceAmountMicros", String.valueOf(product.priceAmountMicros))
                        .put("priceCurrencyCode", product.currencyCode)
                        .put("oneTimePurchaseOfferDetails", offer));
            }
        }
        return new JSONObject().put("skus", array).toString();
    }

    static synchronized boolean onSale(String sku) {
        return sku != null && catalogue.containsKey(sku);
    }

    /** The order the payment screen is opened with (the client's payInfo before plugin 113). */
    static String payInfo(String sku, String accountId, String profileId) throws JSONException {
        return new JSONObject()
                .put("sku", sku)
                .put("obfuscatedAccountId", accountId)
                .put("obfuscatedProfileId", profileId)
                .put("webhook", webHookUrl)
                .toString();
    }

    /** Records a paid purchase of sku and returns its JSON as the client parses it. */
    static synchronized String purchase(String packageName, String sku, String skuType, String accountId, String profileId) throws JSONException {
        String token = UUID.randomUUID().toString();
        JSONObject purchase = new JSONObject()
                .put("orderId", "MI" + System.currentTimeMillis() + orderCounter.incrementAndGet())
                .put("packageName", packageName)
                .put("purchaseToken", token)
                .put("purchaseState", 1)
                .put("acknowledged", false)
                .put("purchaseTime", String.valueOf(System.currentTimeMillis()))
                .put("quantity", 1)
                .put("obfuscatedAccountId", accountId == null ? "" : accountId)
                .put("obfuscatedProfileId", profileId == null ? "" : profileId)
                .put("developerPayload", "")
                .put("autoRenewing", "subs".equals(skuType))
                .put("skus", new JSONArray().put(new JSONObject().put("id", sku)));
        purchase.put("signature", digest(purchase.toString()));
        purchase.put("type", skuType == null ? "inapp" : skuType);
        purchases.put(token, purchase);
        return purchaseJson(purchase);
    }

    private static String purchaseJson(JSONObject stored) throws JSONException {
        JSONObject copy = new JSONObject(stored.toString());
        copy.remove("type");
        return copy.toString();
    }

    /** {"purchases":[...]}: the unconsumed purchases of the given type. */
    static synchronized String purchases(String skuType) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject purchase : purchases.values()) {
            if (skuType == null || skuType.equals(purchase.optString("type"))) {
                array.put(new JSONObject(purchaseJson(purchase)));
            }
        }
        return new JSONObject().put("purchases", array).toString();
    }

    /** Consumes the purchase; false when the token owns nothing. */
    static synchronized boolean consume(String token) {
        return token != null && purchases.remove(token) != null;
    }

    /** Acknowledges the purchase; false when the token owns nothing. */
    static synchronized boolean acknowledge(String token) throws JSONException {
        JSONObject purchase = token == null ? null : purchases.get(token);
        if (purchase == null) {
            return false;
        }
        purchase.put("acknowledged", true);
        return true;
    }

    /** Purchase tokens the store still holds (not consumed). */
    public static synchronized List<String> purchaseTokens() {
        return new ArrayList<>(purchases.keySet());
    }

    /** Signs the store's account in (the store's sign-in screen) and answers it. */
    static String login() throws JSONException {
        signedIn = true;
        return account();
    }

    /** The signed-in account, or null before a sign-in. */
    static String loginInfo() throws JSONException {
        return signedIn ? account() : null;
    }

    private static String account() throws JSONException {
        return new JSONObject()
                .put("userId", ACCOUNT_ID)
                .put("nickName", "Mi user " + ACCOUNT_ID)
                .toString();
    }

    private static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
