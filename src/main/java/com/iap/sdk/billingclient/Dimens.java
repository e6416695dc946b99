/*
 * Holds four generated R.dimen ids under shorter names; the fields are ids, not sizes, and must be
 * resolved through Resources.
 */
package com.iap.sdk.billingclient;

/**
 * Dimension ids of the floating views.
 */
public final class Dimens {
    public static final int labelMaxWidth = R.dimen.iap_label_max_width;
    public static final int labelMaxWidthRotated = R.dimen.iap_label_max_width_rotated;
    public static final int edgeBarCornerRadius = R.dimen.iap_edge_bar_corner_radius;
    public static final int popupOffsetY = R.dimen.iap_popup_offset_y;
}
