/*
 * Starts a Glide load of a model into an ImageView, using a RequestManager tied to the caller's
 * lifecycle owner, or else to the application context. ImageLoadCallback is the callback type that
 * GlideRequestListener reports to.
 */
package com.renrinex.android.asdk.core.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.renrinex.android.asdk.core.ASDKManager;

public abstract class ImageLoader {
    public static <T> void loadImage(@NonNull T t, @NonNull Object model, @NonNull ImageView imageView, @NonNull RequestOptions options) {
        RequestManager requestManager = null;
        // 加载
        try {
            // Fragments are used only when added. FragmentActivity is tested before Activity, and
            // Activity before Context, because each extends the later type.
            if (t instanceof Fragment && ((Fragment) t).isAdded()) {
                requestManager = Glide.with((Fragment) t);
            } else if (t instanceof android.app.Fragment && ((android.app.Fragment) t).isAdded()) {
                requestManager = Glide.with((android.app.Fragment) t);
            } else if (t instanceof FragmentActivity) {
                requestManager = Glide.with((FragmentActivity) t);
            } else if (t instanceof Activity) {
                requestManager = Glide.with((Activity) t);
            } else if (t instanceof View) {
                requestManager = Glide.with((View) t);
            } else if (t instanceof Context) {
                requestManager = Glide.with((Context) t);
            }
        }catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Fall back to the application context
            if (requestManager == null) {
                requestManager = Glide.with(ASDKManager.app);
            }
        }
        // The listener has no callback, so it reports nothing; the null thumbnail request means no
        // thumbnail is loaded.
        requestManager.load(model).apply(options).listener(new GlideRequestListener()).thumbnail((RequestBuilder) null).into(imageView);
    }

    public interface ImageLoadCallback {
        void onLoadFailed();
        void onLoadSuccess();
    }
}
