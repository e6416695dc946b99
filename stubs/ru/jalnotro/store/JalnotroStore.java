/*
 * Stand-in for the JalnoTro store app and its backend (neither is served by any registry): the
 * phone's store account and its sign-in, the access tokens (HS256 JWTs whose `sub` is the user id),
 * the developer console's catalogue per application, the purchases and their acknowledgement, and
 * the analytics events received. Kept in memory for the process and shared by the auth service
 * (ru.jalnotro.auth.ipc.JalnoTroAuthService), the store's screens and JalnotroBillingServer.
 * A payment ends cancelled (unpaid) unless a test calls payNext() first.
 */
package ru.jalnotro.store;

import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import ru.jalnotro.auth.ipc.entity.AuthData;
import ru.jalnotro.auth.ipc.entity.AuthResult;
import ru.jalnotro.pay.ipc.entity.PayResult;
import ru.jalnotro.pay.ipc.entity.SdkOrder;

public final class JalnotroStore {
    /** getAuthData codes the SDK reads: 0 signed in, 3 nobody signed in. */
    public static final int AUTH_OK = 0;
    public static final int AUTH_NOT_SIGNED_IN = 3;
    /** PayResult codes the SDK reads: 0 paid, 1 cancelled, 2 the payment could not start. */
    public static final int PAY_OK = 0;
    public static final int PAY_CANCELLED = 1;
    public static final int PAY_START_ERROR = 2;

    private static final long TOKEN_LIFETIME_SECONDS = 3600;
    private static final String ISSUER = "jalnotro-store";
    private static final JalnotroStore INSTANCE = new JalnotroStore();

    /** An application's product or subscription in the developer console. */
    public static final class Item {
        public final String appId;
        public final String guid;
        public final String customId;
        public final String name;
        public final BigDecimal price;
        public final boolean subscription;

        Item(String appId, String guid, String customId, String name, BigDecimal price, boolean subscription) {
            this.appId = appId;
            this.guid = guid;
            this.customId = customId;
            this.name = name;
            this.price = price;
            this.subscription = subscription;
        }
    }

    /** A paid order of one item by one user; acknowledged once the app confirms it. */
    public static final class Purchase {
        public final String token = UUID.randomUUID().toString();
        public final String orderId = UUID.randomUUID().toString();
        public final String orderToken = UUID.randomUUID().toString();
        public final String userId;
        public final Item item;
        public final String accountId;
        public final String profileId;
        public final Date paidAt = new Date();
        public Date confirmedAt;

        Purchase(String userId, Item item, String accountId, String profileId) {
            this.userId = userId;
            this.item = item;
            this.accountId = accountId;
            this.profileId = profileId;
        }

        public boolean isConfirmed() {
            return confirmedAt != null;
        }

        /** Subscriptions run a month from the payment. */
        public Date nextPaymentDate() {
            Calendar next = Calendar.getInstance();
            next.setTime(paidAt);
            next.add(Calendar.MONTH, 1);
            return next.getTime();
        }
    }

    private final byte[] signingKey = new byte[32];
    private final List<Item> items = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();
    private final List<JsonObject> analytics = new ArrayList<>();
    private String userId = "jt-user-1";
    private String msisdn = "79000000001";
    private boolean signedIn = true;
    private boolean payNext;

    private JalnotroStore() {
        new SecureRandom().nextBytes(signingKey);
    }

    public static JalnotroStore get() {
        return INSTANCE;
    }

    /** The store account on the phone; signing in makes it the user the store answers. */
    public synchronized void setAccount(String userId, String msisdn) {
        this.userId = userId;
        this.msisdn = msisdn;
    }

    public synchronized void signIn() {
        signedIn = true;
    }

    public synchronized void signOut() {
        signedIn = false;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /** Tests only: the next payment ends paid. */
    public synchronized void payNext() {
        payNext = true;
    }

    /** Forgets the catalogue, purchases, events and a pending payNext; the account is signed in. */
    public synchronized void reset() {
        items.clear();
        purchases.clear();
        analytics.clear();
        payNext = false;
        signedIn = true;
    }

    /** Adds a product to the application's catalogue; answers its guid. */
    public String addProduct(String appId, String customId, String name, String price) {
        return addItem(appId, customId, name, price, false);
    }

    /** Adds a subscription to the application's catalogue; answers its guid. */
    public String addSubscription(String appId, String customId, String name, String price) {
        return addItem(appId, customId, name, price, true);
    }

    private synchronized String addItem(String appId, String customId, String name, String price, boolean subscription) {
        Item item = new Item(appId, appId + "-" + customId, customId, name, new BigDecimal(price), subscription);
        items.add(item);
        return item.guid;
    }

    /**
     * The answer of the auth service: the signed-in user with a token. A token the caller still
     * holds is kept while it is valid, unless a refresh is asked for.
     */
    public synchronized AuthResult getAuthData(String appId, String token, boolean refresh) {
        if (!signedIn) {
            return new AuthResult(AUTH_NOT_SIGNED_IN, "User is not signed in", null);
        }
        String answer = !refresh && token != null && userId.equals(userIdOf(token)) ? token : issueToken(appId);
        return new AuthResult(AUTH_OK, "OK", new AuthData(msisdn, answer, userId));
    }

    /** The store's sign-in screen: the account signs in and is answered as getAuthData does. */
    public synchronized AuthResult signInFor(String appId) {
        signedIn = true;
        return getAuthData(appId, null, true);
    }

    private String issueToken(String appId) {
        long now = System.currentTimeMillis() / 1000;
        JsonObject header = new JsonObject();
        header.addProperty("alg", "HS256");
        header.addProperty("typ", "JWT");
        JsonObject body = new JsonObject();
        body.addProperty("sub", userId);
        body.addProperty("aud", appId);
        body.addProperty("iss", ISSUER);
        body.addProperty("iat", now);
        body.addProperty("exp", now + TOKEN_LIFETIME_SECONDS);
        body.addProperty("jti", UUID.randomUUID().toString());
        String unsigned = base64Url(header.toString().getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(body.toString().getBytes(StandardCharsets.UTF_8));
        return unsigned + "." + base64Url(sign(unsigned));
    }

    /** The user id (`sub`) of a token this store signed and that has not expired; else null. */
    public synchronized String userIdOf(String token) {
        String[] parts = token.split("\\.");
        if (parts.length != 3) {
            return null;
        }
        byte[] expected = sign(parts[0] + "." + parts[1]);
        byte[] given;
        JsonObject body;
        try {
            given = Base64.decode(parts[2], Base64.URL_SAFE);
            body = JsonParser.parseString(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (RuntimeException e) {
            return null;
        }
        if (!MessageDigest.isEqual(expected, given) || !body.has("sub") || !body.has("exp")
                || body.get("exp").getAsLong() <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return body.get("sub").getAsString();
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] data) {
        return Base64.encodeToString(data, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * The store's payment screen: the order's item is sold to the signed-in user. Unpaid
     * (cancelled) unless payNext() was called; an unknown item or no user cannot start.
     */
    public synchronized PayResult pay(SdkOrder order) {
        String sessionId = UUID.randomUUID().toString();
        Item item = findItem(order.getAppId(), order.getProductId());
        if (!signedIn || item == null) {
            return new PayResult(order.getSdkOrderId(), sessionId, null, PAY_START_ERROR);
        }
        if (!payNext) {
            return new PayResult(order.getSdkOrderId(), sessionId, null, PAY_CANCELLED);
        }
        payNext = false;
        Purchase purchase = new Purchase(userId, item, order.getObfuscatedAccountId(), order.getObfuscatedProfileId());
        purchases.add(purchase);
        return new PayResult(order.getSdkOrderId(), sessionId, purchase.orderId, PAY_OK);
    }

    private Item findItem(String appId, String guid) {
        for (Item item : items) {
            if (item.appId.equals(appId) && item.guid.equals(guid)) {
                return item;
            }
        }
        return null;
    }

    /** The application's catalogue of products or of subscriptions. */
    public synchronized List<Item> items(String appId, boolean subscriptions) {
        List<Item> result = new ArrayList<>();
        for (Item item : items) {
            if (item.appId.equals(appId) && item.subscription == subscriptions) {
                result.add(item);
            }
        }
        return result;
    }

    /** The user's purchases in the application, of products or of subscriptions. */
    public synchronized List<Purchase> purchases(String userId, String appId, boolean subscriptions) {
        List<Purchase> result = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.userId.equals(userId) && purchase.item.appId.equals(appId)
                    && purchase.item.subscription == subscriptions) {
                result.add(purchase);
            }
        }
        return result;
    }

    /** Acknowledges the user's purchase of the item under the order; false if there is none. */
    public synchronized boolean acknowledge(String userId, String appId, String orderId, String itemGuid) {
        for (Purchase purchase : purchases(userId, appId, findSubscription(appId, itemGuid))) {
            if (purchase.orderId.equals(orderId) && purchase.item.guid.equals(itemGuid)) {
                confirm(purchase);
                return true;
            }
        }
        return false;
    }

    private boolean findSubscription(String appId, String guid) {
        Item item = findItem(appId, guid);
        return item != null && item.subscription;
    }

    /** Acknowledges the user's purchase with this purchase token; false if there is none. */
    public synchronized boolean acknowledgeByToken(String userId, String appId, String token) {
        for (Purchase purchase : purchases(userId, appId, false)) {
            if (purchase.token.equals(token)) {
                confirm(purchase);
                return true;
            }
        }
        return false;
    }

    private static void confirm(Purchase purchase) {
        if (purchase.confirmedAt == null) {
            purchase.confirmedAt = new Date();
        }
    }

    /** The purchase with this order id and order token, for the public order lookup; else null. */
    public synchronized Purchase findOrder(String orderId, String orderToken) {
        for (Purchase purchase : purchases) {
            if (purchase.orderId.equals(orderId) && purchase.orderToken.equals(orderToken)) {
                return purchase;
            }
        }
        return null;
    }

    public synchronized void recordAnalytics(JsonObject event) {
        analytics.add(event);
    }

    /** The action names of the analytics events received, in order. */
    public synchronized List<String> analyticsActions() {
        List<String> names = new ArrayList<>();
        for (JsonObject event : analytics) {
            names.add(event.has("actionName") ? event.get("actionName").getAsString() : "");
        }
        return names;
    }
}
