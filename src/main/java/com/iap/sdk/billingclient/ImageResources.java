package com.iap.sdk.billingclient;

/**
 * Image shown while a remote image loads, when it is missing and when it fails.
 */
public final class ImageResources {
    public static final int defaultImage = R.drawable.iap_default_image;
}
