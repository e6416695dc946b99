/*
 * Bridges Glide load results to an optional ImageLoadCallback, posting each result to the main
 * looper so the callback runs on the UI thread. Without a callback it does nothing. Both methods
 * return false, so Glide still applies its own failure or success handling to the target.
 */
package com.renrinex.android.asdk.core.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public final class GlideRequestListener implements RequestListener<Drawable> {
    public final ImageLoader.ImageLoadCallback listener;

    public GlideRequestListener() {
        // The no-argument form leaves the callback null, so results are not reported.
        this(null);
    }

    public GlideRequestListener(ImageLoader.ImageLoadCallback listener) {
        this.listener = listener;
    }

    @Override
    public final boolean onLoadFailed(@Nullable final GlideException e, final Object model, final Target<Drawable> target, final boolean isFirstResource) {
        if (this.listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public final void run() {
                    GlideRequestListener.this.listener.onLoadFailed();
                }
            });
        }
        return false;
    }

    @Override
    public final boolean onResourceReady(final Drawable drawable, final Object model, final Target<Drawable> target, final DataSource dataSource, final boolean isFirstResource) {
        if (this.listener != null) {
            // Success goes through DrawableReadyTask, which calls onLoadSuccess on the main
            // thread.
            new Handler(Looper.getMainLooper()).post(new DrawableReadyTask(this, drawable));
        }
        return false;
    }
}
