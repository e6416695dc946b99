/*
 * Displays the popup image, loaded from a URL with Glide, together with a close button; the
 * manager wires both clicks. A back key-down dismisses through the shared popup manager rather
 * than any reference held by this view, and is consumed. Other keys go to the default handling.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.iap.sdk.billingclient.Layouts;
import com.iap.sdk.billingclient.ViewIds;

/**
 * 浮动性内容显示视图，用于显示浮动广告弹窗。
 */
public final class FloatingPopupView extends FrameLayout {
    public final ImageView imageView;
    public final ImageView closeView;

    public FloatingPopupView(@NonNull Context context) {
        super(context);
        inflate(context, Layouts.floatPopup, this);

        // 获取视图引用
        imageView = findViewById(ViewIds.popupImage);
        closeView = findViewById(ViewIds.closeButton);
    }

    /**
     * 处理返回键事件，实现点击返回键关闭弹窗
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            FloatingPopupManager.Holder.INSTANCE.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 使用Glide加载图片资源
     */
    public void setImageUrl(String imageUrl) {
        // The load is asynchronous, so the image may appear after the view is already on screen.
        Glide.with(this).load(imageUrl).into(imageView);
    }

    public void setOnCloseClickListener(@Nullable View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setOnImageClickListener(@Nullable View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
    }
}
