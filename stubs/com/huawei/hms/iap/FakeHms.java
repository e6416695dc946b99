/*
 * Stand-in for HMS Core on the device (Huawei HMS, not served by any registry): the HUAWEI ID
 * sign-in, the app id HMS was started with and the owned purchases, kept in memory for the
 * process. Every payment ends cancelled (unpaid) unless a test calls payNext() first.
 */
package com.huawei.hms.iap;

import java.util.ArrayList;
import java.util.List;

public final class FakeHms {
    /** One owned purchase: its JSON record, its signature and its purchase token. */
    static final class Owned {
        final int priceType;
        final String data;
        final String signature;
        final String token;

        Owned(int priceType, String data, String signature, String token) {
            this.priceType = priceType;
            this.data = data;
            this.signature = signature;
            this.token = token;
        }
    }

    private static final List<Owned> owned = new ArrayList<>();
    private static boolean signedIn = true;
    private static boolean payNext = false;
    private static String appId;

    private FakeHms() {
    }

    /** Tests only: the next payment ends paid. */
    public static synchronized void payNext() {
        payNext = true;
    }

    /** Signs the HUAWEI ID out (or in); a signed-out pay asks to sign in first. */
    public static synchronized void setSignedIn(boolean value) {
        signedIn = value;
    }

    /** Forgets the purchases, the app id and a pending payNext; the user is signed in. */
    public static synchronized void reset() {
        owned.clear();
        signedIn = true;
        payNext = false;
        appId = null;
    }

    static synchronized boolean isSignedIn() {
        return signedIn;
    }

    static synchronized boolean takePayNext() {
        boolean value = payNext;
        payNext = false;
        return value;
    }

    /** HMS keeps the app id of the first client that carried one. */
    static synchronized void rememberAppId(String value) {
        if (appId == null) {
            appId = value;
        }
    }

    static synchronized String appId() {
        return appId;
    }

    static synchronized void addOwned(Owned purchase) {
        owned.add(purchase);
    }

    static synchronized List<Owned> owned(int priceType) {
        List<Owned> result = new ArrayList<>();
        for (Owned purchase : owned) {
            if (purchase.priceType == priceType) {
                result.add(purchase);
            }
        }
        return result;
    }

    /** Removes the purchase with this token; null when none is owned. */
    static synchronized Owned consume(String token) {
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).token.equals(token)) {
                return owned.remove(i);
            }
        }
        return null;
    }
}
