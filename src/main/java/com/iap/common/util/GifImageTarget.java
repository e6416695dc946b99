/*
 * Glide target that shows a loaded GIF in an ImageView and starts it with a fixed loop count. The
 * request must decode to a GifDrawable, because the resource is cast without a check.
 */
package com.iap.common.util;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public final class GifImageTarget extends SimpleTarget {

    public final ImageView imageView;

    public GifImageTarget(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        GifDrawable gifDrawable = (GifDrawable) resource;
        //支持循环播放三次
        gifDrawable.setLoopCount(3);
        this.imageView.setImageDrawable(gifDrawable);
        gifDrawable.start();
    }
}
