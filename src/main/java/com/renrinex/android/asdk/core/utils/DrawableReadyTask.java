/*
 * Main-thread task that GlideRequestListener posts once an image is ready; running it reports
 * success to that listener's callback.
 */
package com.renrinex.android.asdk.core.utils;

import android.graphics.drawable.Drawable;

public final class DrawableReadyTask implements Runnable {
    public final GlideRequestListener requestListener;
    public final Drawable drawable;

    public DrawableReadyTask(GlideRequestListener requestListener, Drawable drawable) {
        this.requestListener = requestListener;
        this.drawable = drawable;
    }

    @Override
    public final void run() {
        // GlideRequestListener posts this only when its callback is non-null, and this call relies
        // on that.
        requestListener.listener.onLoadSuccess();
    }
}
