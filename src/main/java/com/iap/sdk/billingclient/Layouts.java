/*
 * Maps twelve generated R.layout ids to public static fields, so other code inflates the billing
 * screens and floating views through these names; each field is an int id handed to an inflater,
 * not a view.
 */
package com.iap.sdk.billingclient;

/**
 * Layout ids of the billing client's screens and floating views.
 */
public final class Layouts {
    /**
     * The left and right variants are separate layout resources, and a caller picks one of the
     * pair.
     */
    public static final int floatBallLeft = R.layout.iap_float_ball_left;
    public static final int floatBallRight = R.layout.iap_float_ball_right;
    public static final int floatContainer = R.layout.iap_float_container;
    public static final int floatContainerRotated = R.layout.iap_float_container_rotated;
    public static final int floatingImagePortrait = R.layout.iap_floating_image_portrait;
    public static final int floatingImageLandscape = R.layout.iap_floating_image_landscape;
    public static final int floatPopup = R.layout.iap_float_popup;
    public static final int floatingWebView = R.layout.iap_floating_web_view;
    public static final int activityWeb = R.layout.iap_activity_web;
    public static final int activityExtraWeb = R.layout.iap_activity_extra_web;
    public static final int activityPaymentWeb = R.layout.iap_activity_payment_web;
    public static final int dialogConfirm = R.layout.iap_dialog_confirm;
}
