/*
 * Shows one image popup at a time as an application window at the top center of an activity,
 * through a single shared instance. scheduleShow posts show after the item's delay. show replaces
 * any current popup, adds the view, arms an optional auto-dismiss and sends an exposure event.
 * Image clicks, close clicks and the popup's back key all route to dismiss. dismiss removes the
 * view, notifies the listener and sends a page-end event with the time the popup was shown.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatManager;
import com.iap.common.floating.model.FloatingModel;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.util.IntentUtils;
import com.iap.sdk.billingclient.Dimens;
import com.iap.sdk.billingclient.Styles;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 浮动弹窗管理器，负责管理应用的浮动图片弹窗显示。
 */
public final class FloatingPopupManager {

    /**
     * Main-looper handler used for both the delayed show and the auto-dismiss, so those callbacks
     * run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public Application appContext;
    public WindowManager windowManager;
    @Nullable
    public FloatingPopupView popupView;
    /**
     * Set on each show and never cleared, so it is the callback of the most recent show.
     */
    public DismissCallback popupListener;
    /**
     * The item of the latest show. It is kept after dismiss, so click handlers and the end event
     * can still read its id and jump fields.
     */
    public FloatingModel.Item popupInfo;

    /**
     * Time the popup was added, or zero when no exposure is open. It guards the end event so that
     * event is sent at most once per show.
     */
    public long showTimeMillis = 0;
    /** The pending auto-dismiss of the shown popup, removed when it is dismissed. */
    private Runnable autoDismiss;

    /**
     * 延迟到期后显示弹窗
     */
    private void showDelayed(final WeakReference<Activity> activity, final FloatingModel.Item model, final DismissCallback callback) {
        show(activity, model, callback);
    }

    private void onImageClick(final View view) {
        // Dismiss runs first, so the popup window is gone before the panel or web page opens.
        dismiss();
        // jumpType selects the click action: 1 opens the float panel, 2 opens a web page, and any
        // other value only closes the popup.
        if (popupInfo.jumpType == 1) {
            FloatPanelController.FloatPanelHolder.INSTANCE.show(popupInfo.jumpUrl);
        } else if (popupInfo.jumpType == 2) {
            FloatManager.FloatManagerHolder.INSTANCE.openWebPage(popupInfo.jumpUrl);
        }

        JSONObject object = new JSONObject();
        try {
            object.put("event_name", "cashier_item_click");
            object.put("cashier_page_type", "float_popup");
            object.put("cashier_page_category", "toast");
            object.put("cashier_card_id", popupInfo.id);
            object.put("item_type", "toast");
            ProxyBillingClient.Holder.INSTANCE.sendData(object.optString("event_name"), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onCloseClick(final View view) {
        dismiss();

        JSONObject object = new JSONObject();
        try {
            object.put("event_name", "cashier_item_click");
            object.put("cashier_page_type", "float_popup");
            object.put("cashier_page_category", "toast");
            object.put("cashier_card_id", popupInfo.id);
            object.put("item_type", "close_button");
            ProxyBillingClient.Holder.INSTANCE.sendData(object.optString("event_name"), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭弹窗
     */
    public void dismiss() {
        if (popupView != null) {
            if (popupView.isAttachedToWindow()) {
                // The view is removed only if it is still attached; a view whose window is already
                // gone is just dropped.
                windowManager.removeViewImmediate(popupView);
            }
            popupView = null;
        }
        windowManager = null;
        // Cancels a pending auto-dismiss. Delayed shows posted by scheduleShow are not cancelled
        // here.
        handler.removeCallbacks(autoDismiss);

        // The listener stays set, so every dismiss call invokes it again.
        if (popupListener != null) {
            popupListener.onDismiss();
        }

        if (showTimeMillis > 0) {
            JSONObject object = new JSONObject();
            try {
                object.put("event_name", "cashier_page_end");
                object.put("cashier_page_type", "float_popup");
                object.put("cashier_page_category", "toast");
                object.put("cashier_card_id", popupInfo.id);
                // duration is the time on screen in milliseconds: a popup shown at 1000 and
                // dismissed at 4500 reports 3500.
                object.put("duration", System.currentTimeMillis() - showTimeMillis);
                ProxyBillingClient.Holder.INSTANCE.sendData(object.optString("event_name"), object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showTimeMillis = 0;
        }
    }

    /**
     * 使用WeakReference延迟安排弹窗显示
     */
    public void scheduleShow(@NonNull final WeakReference<Activity> context, final FloatingModel.Item model, @NonNull final DismissCallback listener) {
        // model.delayTime is the delay in milliseconds before showing. The activity is held weakly
        // because it may be destroyed during the wait.
        handler.postDelayed(() -> showDelayed(context, model, listener), model.delayTime);
    }

    /**
     * 显示浮动图片弹窗
     */
    public void show(@NonNull final WeakReference<Activity> context, final FloatingModel.Item model, @NonNull DismissCallback listener) {
        // An existing popup is dismissed first. That calls the previous listener and closes its
        // exposure before the new listener is stored.
        if (popupView != null) {
            dismiss();
        }

        // The listener is stored even when the activity turns out to be unavailable, so a later
        // dismiss still calls it.
        popupListener = listener;

        Activity activity = context.get();
        // If the activity was collected or can no longer be used, nothing is shown and no events
        // are sent.
        if (IntentUtils.isActivityUnavailable(activity)) {
            return;
        }

        // 初始化应用上下文和窗口管理器
        appContext = (Application) activity.getApplicationContext();
        windowManager = activity.getWindowManager();
        popupInfo = model;

        // The view is built with the application context, while the window manager comes from the
        // activity.
        popupView = new FloatingPopupView(appContext);
        popupView.setImageUrl(popupInfo.toastImage);
        popupView.setOnImageClickListener(this::onImageClick);
        popupView.setOnCloseClickListener(this::onCloseClick);

        // 设置自动消失定时器
        final long showTime = popupInfo.dismissTime;
        // dismissTime is the visible duration in milliseconds. Zero or less keeps the popup until it
        // is closed.
        if (showTime > 0) {
            // autoDismiss is replaced on each show, and dismiss removes it from the handler.
            handler.postDelayed(autoDismiss = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, showTime);
        }

        // 配置窗口布局参数并添加视图到窗口
        windowManager.addView(popupView, getLayoutParams());

        JSONObject object = new JSONObject();
        try {
            object.put("event_name", "cashier_page_exposure");
            object.put("cashier_page_type", "float_popup");
            object.put("cashier_page_category", "toast");
            object.put("cashier_card_id", popupInfo.id);
            ProxyBillingClient.Holder.INSTANCE.sendData(object.optString("event_name"), object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Recorded only after the window is added and the exposure is sent; this is what arms the
        // end event in dismiss.
        showTimeMillis = System.currentTimeMillis();

    }

    /**
     * 配置窗口布局参数
     */
    private WindowManager.LayoutParams getLayoutParams() {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The window uses TOP and horizontal-center gravity, so y is a downward offset from the
        // top equal to the popupOffsetY dimension.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        // 距窗口顶部的偏移
        layoutParams.y = appContext.getResources().getDimensionPixelSize(Dimens.popupOffsetY);
        layoutParams.format = PixelFormat.TRANSPARENT;

        // 使用自定义动画样式
        layoutParams.windowAnimations = Styles.popupAnimation;

        // 窗口标志设置：布局在整个屏幕内，不接收焦点
        layoutParams.flags = layoutParams.flags | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // 顶部居中显示
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        return layoutParams;
    }

    /**
     * 单例持有者类，实现延迟初始化
     */
    public static final class Holder {
        /**
         * Created when Holder is first loaded, which happens on the first access to INSTANCE.
         */
        public static final FloatingPopupManager INSTANCE = new FloatingPopupManager();
    }

}
