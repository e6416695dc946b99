package com.iap.sdk.billingclient;

/**
 * Colour ids of the billing web pages.
 */
public final class Colors {
    public static final int webBackground = R.color.iap_web_background;
}
