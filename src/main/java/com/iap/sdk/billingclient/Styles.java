package com.iap.sdk.billingclient;

/**
 * Window animation styles of the floating windows.
 */
public final class Styles {
    public static final int popupAnimation = R.style.Animation_App_PopupWindow;
    public static final int floatingWindowAnimation = R.style.Iap_FloatingWindowAnimation;
}
