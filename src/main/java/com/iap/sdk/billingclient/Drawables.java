package com.iap.sdk.billingclient;

/**
 * Drawable ids: the floating ball's bundled GIF and the confirm dialog's background.
 */
public final class Drawables {
    public static final int floatBallGif = R.drawable.iap_float_ball;
    public static final int dialogBackground = R.drawable.iap_dialog_background;
}
