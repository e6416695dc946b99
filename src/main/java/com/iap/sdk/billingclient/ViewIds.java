/*
 * Republishes twenty-two generated R.id values as public static fields under camel-case names, so
 * code outside the generated R class looks views up, for example with findViewById, through these
 * constants.
 */
package com.iap.sdk.billingclient;

/**
 * View ids the billing client's layouts declare.
 */
public final class ViewIds {
    /**
     * An id is only a resource name: the same id may appear in several layouts, so a lookup must
     * start from the root view of the layout that was actually inflated.
     */
    public static final int floatBall = R.id.iap_float_ball;
    public static final int leftImage = R.id.iap_left_image;
    public static final int rightImage = R.id.iap_right_image;
    public static final int floatLabel = R.id.iap_float_label;
    public static final int floatLabelText = R.id.iap_float_label_text;
    public static final int edgeBar = R.id.iap_edge_bar;
    public static final int floatWebView = R.id.iap_float_web_view;
    public static final int closeButton = R.id.iap_close_button;
    public static final int bannerImage = R.id.iap_banner_image;
    public static final int popupImage = R.id.iap_popup_image;
    public static final int webView = R.id.iap_web_view;
    public static final int loadingView = R.id.iap_loading_view;
    public static final int webCloseButton = R.id.iap_web_close_button;
    public static final int rootLayout = R.id.iap_root_layout;
    public static final int backButton = R.id.iap_back_button;
    public static final int overlayLayout = R.id.iap_overlay_layout;
    public static final int progressBar = R.id.iap_progress_bar;
    public static final int statusText = R.id.iap_status_text;
    /**
     * The dialog's title, message and two button ids come last; a lookup returns null when the
     * inflated layout does not declare the id.
     */
    public static final int dialogTitle = R.id.iap_dialog_title;
    public static final int dialogMessage = R.id.iap_dialog_message;
    public static final int negativeButton = R.id.iap_negative_button;
    public static final int positiveButton = R.id.iap_positive_button;
}
