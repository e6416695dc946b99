/*
 * Wraps the SDK web view shown in the floating panel. Its layout is chosen once at construction,
 * depending on whether the screen is rotated sideways. A back press closes the panel through the
 * panel controller and sends the floating ball back to the screen edge.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.iap.common.util.DeviceInfo;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.Layouts;
import com.iap.sdk.billingclient.ViewIds;

/**
 * 浮动容器视图，承载WebView内容显示。
 */
public final class FloatingContainer extends FrameLayout {

    public final SdkWebView webView;
    public final ViewGroup closeContainer;

    public FloatingContainer(@NonNull Context context) {
        super(context);
        // 根据设备旋转方向选择布局
        if (DeviceInfo.isRotatedSideways(context)) {
            inflate(context, Layouts.floatContainerRotated, this);
        } else {
            inflate(context, Layouts.floatContainer, this);
        }
        // 获取 WebView 和关闭按钮容器
        webView = findViewById(ViewIds.floatWebView);
        // Both layouts are searched with the same ids, so each must contain the web view and the
        // close button.
        closeContainer = findViewById(ViewIds.closeButton);
    }

    /**
     * 处理返回键事件，用于关闭浮动容器
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key-down is handled and consumed; the matching key-up and all other keys
        // go to the default dispatch. The panel is dismissed before the ball animates.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            FloatPanelController.FloatPanelHolder.INSTANCE.dismiss(false);
            FloatingBallController.InstanceHolder.INSTANCE.animateToEdge();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * 设置关闭按钮点击监听器
     *
     * @param listener 点击监听器
     */
    public void setOnCloseClickListener(View.OnClickListener listener) {
        closeContainer.setOnClickListener(listener);
    }
}
