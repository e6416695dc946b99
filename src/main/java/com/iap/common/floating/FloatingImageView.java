/*
 * Banner view with an image loaded by URL and a close button, its layout picked once for landscape
 * or portrait when it is built. A back key press is consumed and calls dismiss on
 * FloatBallController's shared instance.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.iap.common.util.DeviceInfo;
import com.iap.sdk.billingclient.ViewIds;
import com.iap.sdk.billingclient.Layouts;

public final class FloatingImageView extends FrameLayout {
    public final ImageView bannerImage;
    public final ImageView closeButton;


    public FloatingImageView(@NonNull Context context) {
        super(context);
        // The layout is chosen only here, so a later rotation keeps it.
        if (DeviceInfo.isRotatedSideways(context)) {
            inflate(context, Layouts.floatingImageLandscape, this);
        } else {
            inflate(context, Layouts.floatingImagePortrait, this);
        }
        bannerImage = findViewById(ViewIds.bannerImage);
        closeButton = findViewById(ViewIds.closeButton);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the press-down of back is handled; the release goes on to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            FloatBallController.FloatBallHolder.INSTANCE.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    public void setImageUrl(String imageUrl) {
        // The loaded image replaces whatever the banner shows.
        Glide.with(this).load(imageUrl).into(bannerImage);
    }

    public void setOnCloseClickListener(@Nullable OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public void setOnImageClickListener(@Nullable OnClickListener listener) {
        bannerImage.setOnClickListener(listener);
    }
}
