/*
 * Shows one popup image as a full-screen, dimmed, non-focusable window over the activity, and
 * removes it again. FloatManager calls scheduleShow, which posts show on the main-thread handler
 * after the item's delay. show builds the image view, wires its click and close listeners,
 * optionally posts an auto-dismiss, adds the view and sends an exposure event. Image click, close
 * click and auto-dismiss all run dismiss, which removes the view, cancels the pending
 * auto-dismiss, runs the dismiss callback and sends a page-end event with the time measured from
 * showStartTime. Callers use the one instance held by FloatBallHolder.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatManager;
import com.iap.common.floating.model.FloatingModel;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.IntentUtils;
import com.iap.sdk.billingclient.R;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public final class FloatBallController {

    /**
     * Non-null from show until dismiss, and dismiss checks it before touching the window, so a
     * second dismiss leaves the window alone.
     */
    @Nullable
    public FloatingImageView ballView;
    /**
     * Taken from the activity in show and cleared in dismiss, so it only holds a value while a
     * ball may be attached.
     */
    public WindowManager windowManager;
    public Application application;
    public WeakReference<Activity> activityRef;
    public FloatingModel.Item config;
    /**
     * Set on every show call, including one that returns early, and run by every dismiss call;
     * with TypeTwoFinishCallback this clears the manager's popupType-2 flag and lets the queue
     * move on.
     */
    public DismissCallback callback;
    /**
     * Wall-clock start of the current exposure, or 0 when no exposure has been reported; dismiss
     * computes the duration from it and sends page-end only while it is above 0.
     */
    public long showStartTime;
    /** The pending auto-dismiss of the shown image, removed when it is dismissed. */
    private Runnable autoDismiss;

    /**
     * Holds the single shared instance, which is created when the holder class is first loaded.
     */
    public static final class FloatBallHolder {
        public static final FloatBallController INSTANCE = new FloatBallController();
    }

    /**
     * Works even when nothing is shown: the view removal and page-end event are skipped, but the
     * auto-dismiss is still cancelled and the callback still runs.
     */
    public final void dismiss() {
        if (ballView != null) {
            // The view can exist without being attached, for example when show returned because
            // the chosen image URL was empty, so removal is tried only for an attached view.
            if (ballView.isAttachedToWindow()) {
                // removeViewImmediate detaches at once, so the view is already gone when the
                // callback below may start the next popup.
                windowManager.removeViewImmediate(ballView);

            }
            ballView = null;
        }
        windowManager = null;
        // Removes the Runnable stored in autoDismiss so a stale timer cannot later dismiss a newer
        // ball.
        handler.removeCallbacks(autoDismiss);
        if (callback != null) {
            callback.onDismiss();
        }

        // Example: shown at 1000 ms and dismissed at 4500 ms sends duration 3500; resetting to 0
        // afterwards keeps a repeated dismiss from sending a second page-end event.
        if (showStartTime > 0) {
            JSONObject eventData = new JSONObject();
            try {
                eventData.put("event_name", "cashier_page_end");
                eventData.put("cashier_page_type", "float_popup");
                eventData.put("cashier_page_category", "image");
                eventData.put("cashier_card_id", config.id);
                eventData.put("duration", System.currentTimeMillis() - showStartTime);
                ProxyBillingClient.Holder.INSTANCE.sendData("cashier_page_end", eventData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            showStartTime = 0;
        }
    }

    /**
     * Bound to the main looper, so the delayed show and the auto-dismiss run on the UI thread,
     * where the window may be changed.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * item.delayTime is the delay in milliseconds before show runs. A delay of 0 shows on the next
     * loop pass.
     */
    public final void scheduleShow(@NonNull WeakReference<Activity> activity, @NonNull FloatingModel.Item item, @NonNull DismissCallback callback) {
        // The lambda captures the three arguments, and the posted Runnable is not kept anywhere,
        // so dismiss cannot cancel a show that is still waiting out its delay.
        handler.postDelayed(() -> show(callback, activity, item), item.delayTime);
    }

    public final void show(@NonNull DismissCallback callback, @NonNull WeakReference<Activity> activityRef, @NonNull FloatingModel.Item item) {
        // A ball already on screen is closed first, so its callback and page-end event fire before
        // the new ball's state is set.
        if (ballView != null) {
            dismiss();
        }
        this.activityRef = activityRef;
        this.callback = callback;
        Activity activity = activityRef.get();
        // A missing or unusable activity ends show here, before any view is built; callback and
        // activityRef have already been replaced at this point.
        if (IntentUtils.isActivityUnavailable(activity)) {
            return;
        }
        // The view is created with the application context, while the window manager comes from
        // the activity, whose window receives the added view.
        application = (Application) activity.getApplicationContext();
        if (application == null) {
            return;
        }
        windowManager = activity.getWindowManager();
        this.config = item;
        ballView = new FloatingImageView(application);
        //图片根据模式区分显示
        if (DeviceInfo.isRotatedSideways(application)) {
            if (TextUtils.isEmpty(config.landscapeImage)) return;
            ballView.setImageUrl(config.landscapeImage);
        } else {
            if (TextUtils.isEmpty(config.portraitImage)) return;
            ballView.setImageUrl(config.portraitImage);
        }
        ballView.setOnImageClickListener(this::onImageClick);
        ballView.setOnCloseClickListener(this::onCloseClick);
        // dismissTime is a delay in milliseconds before the ball dismisses itself. At 0 or below it
        // stays until it is clicked or closed.
        if (config.dismissTime > 0) {
            // The assignment keeps the posted Runnable in autoDismiss, so dismiss can remove
            // exactly this callback.
            handler.postDelayed(autoDismiss = this::onAutoDismiss, config.dismissTime);
        }
        // Full screen, translucent, dimmed 0.6 behind and not focusable, so key input keeps going
        // to the activity while the image covers it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        params.format = PixelFormat.TRANSLUCENT;
        params.windowAnimations = R.style.Animation_App_PopupWindow;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        Activity topActivity = this.activityRef.get();
        if (null != topActivity) {
            // Only for a fullscreen activity the window is laid out in the whole screen, and from
            // API 30 it fits no system-bar insets either.
            if (!DeviceInfo.isNotFullscreen(topActivity)) {
                params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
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
        params.gravity = Gravity.CENTER;
        // The exposure event and showStartTime come only after the view was added, so a show that
        // returned earlier reports nothing.
        windowManager.addView(ballView, params);
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("event_name", "cashier_page_exposure");
            eventData.put("cashier_page_type", "float_popup");
            eventData.put("cashier_page_category", "image");
            eventData.put("cashier_card_id", config.id);
            ProxyBillingClient.Holder.INSTANCE.sendData("cashier_page_exposure", eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.showStartTime = System.currentTimeMillis();
    }

    private void onAutoDismiss() {
        dismiss();
    }

    /**
     * Dismisses first, then config.jumpType picks the target: 1 opens the panel with config.jumpUrl,
     * 2 opens it as a web page, and other values only send the click event.
     */
    private void onImageClick(View v) {
        // dismiss runs before the jump, so its callback, and any queued popup that callback
        // starts, come before the panel or web page opens.
        dismiss();
        if (config.jumpType == 1) {
            // config stays set after dismiss, which is why the jump target and the card id in the
            // event below can still be read.
            FloatPanelController.FloatPanelHolder.INSTANCE.show(config.jumpUrl);
        } else if (config.jumpType == 2) {
            FloatManager.FloatManagerHolder.INSTANCE.openWebPage(config.jumpUrl);
        }
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("event_name", "cashier_item_click");
            eventData.put("cashier_page_type", "float_popup");
            eventData.put("cashier_page_category", "image");
            eventData.put("cashier_card_id", config.id);
            eventData.put("item_type", "image");
            ProxyBillingClient.Holder.INSTANCE.sendData("cashier_item_click", eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Close only dismisses and reports the close-button click; unlike an image click there is no
     * jump.
     */
    private void onCloseClick(View v) {
        dismiss();
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("event_name", "cashier_item_click");
            eventData.put("cashier_page_type", "float_popup");
            eventData.put("cashier_page_category", "image");
            eventData.put("cashier_card_id", config.id);
            eventData.put("item_type", "close_button");
            ProxyBillingClient.Holder.INSTANCE.sendData("cashier_item_click", eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
