/*
 * Exposes three generated R.string ids; the fields hold ids, so the text comes from resources in
 * the current locale.
 */
package com.iap.sdk.billingclient;

/**
 * String ids of the exit confirmation.
 */
public final class Strings {
    public static final int exitDialogTitle = R.string.iap_exit_dialog_title;
    public static final int exitDialogNegative = R.string.iap_exit_dialog_negative;
    public static final int exitDialogPositive = R.string.iap_exit_dialog_positive;
}
