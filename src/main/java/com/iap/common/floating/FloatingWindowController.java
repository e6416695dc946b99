/*
 * Shows one full-screen dimmed window holding a web page from config.popupUrl over an activity,
 * either at once or after delayTime ms, and tears it down through dismiss. show replaces any open
 * window, adds the view through the activity's window manager and arms an optional auto-dismiss
 * timer on a main-thread handler. dismiss removes the view, cancels that timer and calls the
 * stored DismissCallback. The close button, the timer, the back key in FloatingWebView and a
 * page's close-window request all end in dismiss.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatingModel;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.IntentUtils;
import com.iap.sdk.billingclient.Styles;

import java.lang.ref.WeakReference;

public final class FloatingWindowController {
    public WindowManager windowManager;
    public Application app;
    /**
     * Called on every dismiss, including one with no window showing.
     */
    public DismissCallback callback;
    public FloatingModel.Item config;
    public WeakReference<Activity> activityRef;
    @Nullable
    public FloatingWebView floatView;
    /**
     * Main-looper handler, so the delayed show and the auto-dismiss run on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /** The pending auto-dismiss of the shown window, removed when it is dismissed. */
    private Runnable autoDismiss;

    public void showWithDelay(@NonNull WeakReference<Activity> activityRef, @NonNull FloatingModel.Item config, @NonNull DismissCallback callback) {
        // The activity is read from the reference only after delayTime ms. If it is gone or
        // unavailable by then, nothing is shown.
        handler.postDelayed(() -> onDelayElapsed(activityRef, config, callback), config.delayTime);
    }

    public void show(@NonNull WeakReference<Activity> activityRef, @NonNull FloatingModel.Item config, @NonNull DismissCallback callback) {
        // Replacing an open window fires the old callback first, since the new one is stored only
        // after dismiss.
        if (floatView != null) {
            dismiss();
        }
        // callback and activityRef are stored even if the activity turns out unavailable, so a
        // later dismiss reports to this callback.
        this.callback = callback;
        this.activityRef = activityRef;
        final Activity activity = activityRef.get();
        if (IntentUtils.isActivityUnavailable(activity)) {
            return;
        }
        app = (Application) activity.getApplicationContext();
        windowManager = activity.getWindowManager();
        this.config = config;
        floatView = new FloatingWebView(app);
        // The page starts loading before the window is added.
        floatView.webView.loadUrl(this.config.popupUrl);
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSPARENT;
        layoutParams.windowAnimations = Styles.floatingWindowAnimation;
        final Activity currentActivity = this.activityRef.get();
        int flags = layoutParams.flags;
        // Only for a fullscreen activity is the window laid out against the full screen, with
        // insets ignored on R and later.
        if (currentActivity != null && !DeviceInfo.isNotFullscreen(currentActivity)) {
            flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                layoutParams.setFitInsetsTypes(0);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Darkens what lies behind the window once FLAG_DIM_BEHIND is set below.
        layoutParams.dimAmount = 0.6f;
        // FLAG_NOT_FOCUSABLE is not set, so the window takes key input and FloatingWebView's back
        // handling can run.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | flags;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        windowManager.addView(floatView, layoutParams);
        this.floatView.setOnCloseClickListener((view) -> onCloseClicked(view));
        // A dismissTime of 0 or less keeps the window until closed. Otherwise it is dismissed after
        // dismissTime ms.
        if (this.config.dismissTime > 0) {
            handler.postDelayed(autoDismiss = new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, this.config.dismissTime);
        }
    }

    public void dismiss() {
        if (floatView != null) {
            if (floatView.isAttachedToWindow()) {
                // Removes the view synchronously, before the callback runs.
                windowManager.removeViewImmediate(floatView);
            }
            floatView = null;
        }
        // Cleared on every dismiss; show fetches it again from the activity.
        windowManager = null;
        handler.removeCallbacks(autoDismiss);
        if (callback != null) {
            callback.onDismiss();
        }
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    private void onDelayElapsed(WeakReference activityRef, FloatingModel.Item config, DismissCallback callback) {
        show(activityRef, config, callback);
    }

    /**
     * Holds the single shared controller that the views' dismiss calls reach.
     */
    public static final class InstanceHolder {
        public static final FloatingWindowController INSTANCE = new FloatingWindowController();
    }
}
