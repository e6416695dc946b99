package com.iap.common.util;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * onResourceReady casts to GifDrawable, so this target only suits GIF loads. Any other resource
 * throws ClassCastException.
 */
public final class GifImageTarget2 extends SimpleTarget {

    public final ImageView imageView;

    public GifImageTarget2(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public final void onResourceReady(@NonNull Object resource, @Nullable Transition transition) {
        GifDrawable gifDrawable = (GifDrawable) resource;
        // Set before start, so the animation stops after three loops and never repeats forever.
        gifDrawable.setLoopCount(3);
        this.imageView.setImageDrawable(gifDrawable);
        gifDrawable.start();
    }
}
