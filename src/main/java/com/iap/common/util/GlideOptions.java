/*
 * One shared option set: the same image shows while loading, for null sources and on errors, and
 * centerCrop fills the view.
 */
package com.iap.common.util;

import com.bumptech.glide.request.RequestOptions;
import com.iap.sdk.billingclient.ImageResources;

public final class GlideOptions {

    public static final RequestOptions defaultOptions =
            new RequestOptions()
                    .placeholder(ImageResources.defaultImage)
                    .fallback(ImageResources.defaultImage)
                    .error(ImageResources.defaultImage)
                    .centerCrop();
}
