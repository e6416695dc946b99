/*
 * Keeps one web panel view that can be removed from the activity's window and added back without
 * reloading it. FloatManager fills activityRef, application, activity and windowManager and calls
 * loadPanel with the panel URL. Later, show re-adds the kept view and either calls the page's
 * onAppear hook or loads a new URL, and dismiss removes it, destroying the web view only when
 * asked to clear. show and dismiss both update FloatManager's isPanelShowing flag and let it try
 * the next queued popup.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatManager;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.IntentUtils;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class FloatPanelController {

    @Nullable
    public FloatingContainer panelView;
    public Application application;
    public Activity activity;
    public WindowManager windowManager;
    /**
     * Dark-mode state when the page was loaded; show reloads into a fresh container when the
     * current mode differs.
     */
    public boolean screenFlag;
    /**
     * URL currently loaded in the panel; show compares against it to choose between onAppear and a
     * full load.
     */
    public String url;
    public WeakReference<Activity> activityRef;
    public long showStartTime;

    /**
     * Holds the single shared instance, created when the holder class is first loaded.
     */
    public static final class FloatPanelHolder {
        public static final FloatPanelController INSTANCE = new FloatPanelController();
    }

    /**
     * Same full-screen, dimmed, non-focusable setup as the image popup, plus
     * FLAG_LAYOUT_NO_LIMITS; activityRef and application must be set before this is called.
     */
    public final WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // A cleared reference only skips the fullscreen flags and does not stop the panel from
        // being added.
        Activity topActivity = this.activityRef.get();
        if (null != topActivity) {
            if (!DeviceInfo.isNotFullscreen(topActivity)) {
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
                // Android 11(API 30)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    params.setFitInsetsTypes(0);
                }
            }
        }
        params.dimAmount = 0.6f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // 悬浮窗位置
        if (DeviceInfo.isRotatedSideways(application)) {
            params.gravity = Gravity.START;
        } else {
            params.gravity = Gravity.BOTTOM;//竖屏底部
        }
        return params;
    }
    /**
     * Builds a fresh container with the application context and records the current dark mode, so
     * show can detect a later mode change; application must already be set.
     */
    public final void loadPanel(String url) {
        panelView = new FloatingContainer(application);
        panelView.webView.loadUrl(url);
        panelView.setOnCloseClickListener(this::onCloseClick);
        screenFlag = DeviceInfo.isDarkMode(application);
    }

    /**
     * Closing keeps the web view (clear false), so the next show can re-add it without reloading
     * the page.
     */
    private void onCloseClick(View v) {
        dismiss(false);
        FloatingBallController.InstanceHolder.INSTANCE.animateToEdge();//更新状态
    }

    /**
     * clear true destroys the web view and drops the reference, forcing loadPanel on the next
     * show, while false only detaches it; in both cases the panel flag is cleared and the queue
     * gets a chance to run.
     */
    public final void dismiss(boolean clear) {
        if (panelView != null) {
            if (panelView.isAttachedToWindow()) {
                windowManager.removeViewImmediate(panelView);
            }
            if (clear) {
                panelView.webView.destroy();
                panelView = null;
            }
        }
        FloatManager manager = FloatManager.FloatManagerHolder.INSTANCE;
        manager.isPanelShowing = false;
        manager.showNextQueued();
        // Unlike the image popup, this page-end event carries only the duration, with no page type
        // or card id.
        if (showStartTime > 0) {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("event_name", "cashier_page_end");
                eventData.put("duration", System.currentTimeMillis() - showStartTime);
                ProxyBillingClient.Holder.INSTANCE.sendData("cashier_page_end", eventData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showStartTime = 0;
        }
    }

    /**
     * Returns early when no application is set or the panel is already attached; a non-empty url
     * argument takes precedence over the stored one.
     */
    public final void show(@Nullable String url) {
        if (application == null) return;
        if (panelView != null && panelView.isAttachedToWindow()) {
            return;
        }
        //面板移除、暗模式变化，重新加载页面
        if (panelView == null || screenFlag != DeviceInfo.isDarkMode(application)) {
            if (IntentUtils.isAnyEmpty(url)) {
                loadPanel(this.url);
            } else {
                loadPanel(url);
            }
        }
        FloatManager manager = FloatManager.FloatManagerHolder.INSTANCE;
        // The flag is set before showNextQueued, so that call returns at once and no queued popup
        // starts while the panel opens.
        manager.isPanelShowing = true;
        manager.showNextQueued();
        // Records the orientation at panel open as the baseline onConfigChanged compares against.
        manager.isLandscape = DeviceInfo.isLandscape(activity);
        // 配置了跳转链接
        if (!TextUtils.isEmpty(url)) {
            // For the same URL the page is kept and told it reappeared; for a new URL it is loaded
            // and stored in this.url.
            if (TextUtils.equals(this.url, url)) {
                panelView.webView.loadUrl("javascript:window.onAppear()");
            } else {
                panelView.webView.loadUrl(url);
                this.url = url;
            }
        } else {
            panelView.webView.loadUrl("javascript:window.onAppear()");
        }

        // A failing addView is printed, and the panel counts as not showing.
        try {
            windowManager.addView(panelView, createLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
            manager.isPanelShowing = false;
            return;
        }
        // Set only after a successful add, so a dismiss after a failed add sends no page-end
        // event.
        showStartTime = System.currentTimeMillis();

    }

}
