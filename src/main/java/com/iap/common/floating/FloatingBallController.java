/*
 * Manages one draggable floating ball window added over an activity. show builds the view and
 * window params from a FloatingModel.Layout, loads its GIF, shows the optional label and reports
 * exposure. One second later an entrance animation slides the ball to the nearer edge, then off
 * screen, then back so only a third shows as an edge bar. Drags move the window directly, and
 * release runs animateToEdge, while a tap on the edge bar calls reposition. dockToSide and
 * animateToEdge write targetX, offscreenX and partlyVisibleX for the animators, and every animated
 * step ends in updatePosition, which clamps y and may move it off a notch.
 */
package com.iap.common.floating;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.iap.common.floating.model.FloatingModel;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.GifImageTarget;
import com.iap.common.util.GlideOptions;
import com.iap.common.util.IntentUtils;
import com.iap.sdk.billingclient.Dimens;
import com.iap.sdk.billingclient.Drawables;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class FloatingBallController {
    public static final int edgeMargin;
    public static final int ballSize;
    public WindowManager windowManager;
    public Application app;
    /**
     * True when the ball is docked on the left; dockToSide sets it both ways, while show only ever
     * sets it to true.
     */
    public boolean onLeft;
    /**
     * Resting x for the docked side: edgeMargin on the left, or screenWidth - ballSize -
     * edgeMargin - labelWidth on the right, e.g. 1080 - 180 - 15 - 0 = 885.
     */
    public int targetX;
    /**
     * x at which the ball is fully off screen: -ballSize on the left, screenWidth on the right.
     */
    public int offscreenX;
    /**
     * x at which a third of the ball width stays on screen, plus the label width on the right; on
     * the left (-180 << 1) / 3 = -120 leaves 60 px visible.
     */
    public int partlyVisibleX;
    /**
     * Label width in pixels taken off the right-side positions so the label stays on screen; 0
     * once the label is hidden.
     */
    public int labelWidth;
    /**
     * Set by hideLabel; from then on playEntranceAnimation takes labelWidth as 0.
     */
    public boolean labelHidden;
    /**
     * Cutout bounds in pixels cached by updatePosition; the lookup repeats until both are
     * positive.
     */
    public int cutoutTop;
    public int cutoutBottom;
    @Nullable
    public FloatBallView floatBall;
    public FloatingModel.Layout config;
    /**
     * The set most recently built; cancelAnimation stops it before a drag or a new animation takes
     * over the window position.
     */
    public AnimatorSet animatorSet;

    static {
        // Converts 5 dp and 60 dp to pixels with the system density, rounding to nearest; at
        // density 3.0 edgeMargin is (int) 15.5 = 15 and ballSize is (int) 180.5 = 180, the numbers
        // used in the examples here.
        edgeMargin = (int) (5 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
        ballSize = (int) (60 * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Picks the side again from the current x and moves the window straight to targetX, with no
     * animation.
     */
    public final void reposition() {
        if (floatBall == null) {
            return;
        }
        // Stops any running slide so it cannot write x after the jump.
        cancelAnimation();
        // Brings the full ball back in place of the edge bar.
        floatBall.setFloatBallVisibility(View.VISIBLE);
        floatBall.setEdgeBarVisibility(View.GONE);
        final int screenWidth = DeviceInfo.getScreenWidth(app);
        final ImageView edgeBarView = floatBall.getEdgeBarView();
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatBall.getLayoutParams();
        final FrameLayout.LayoutParams edgeBarLayoutParams = (FrameLayout.LayoutParams) edgeBarView.getLayoutParams();
        animatorSet = new AnimatorSet();
        dockToSide(screenWidth, edgeBarView, layoutParams, edgeBarLayoutParams);
        // The window jumps to the resting x in a single layout update instead of animating there.
        layoutParams.x = targetX;
        if (floatBall.isAttachedToWindow()) {
            windowManager.updateViewLayout(floatBall, layoutParams);
        }
    }

    public final void show(@NonNull WeakReference<Activity> activityRef, @NonNull FloatingModel.Layout layout, @Nullable Runnable callback) {
        // A second call while the view exists does nothing.
        if (floatBall != null) {
            return;
        }
        final Activity activity = activityRef.get();
        // Nothing is stored when the activity is unavailable, so config and windowManager keep
        // their previous values.
        if (IntentUtils.isActivityUnavailable(activity)) {
            return;
        }
        // The view and the screen-size lookups use the application context, while the window goes
        // through the activity's own window manager.
        app = (Application) activity.getApplicationContext();
        config = layout;
        windowManager = activity.getWindowManager();
        final FloatingModel.Layout config = this.config;
        final int screenWidth = DeviceInfo.getScreenWidth(app);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        // posX at or below 0.5 docks left at edgeMargin; above it, the ball's right edge sits
        // edgeMargin short of posX of the width, e.g. posX 1.0 on 1080 px gives 1080 - 180 - 15 =
        // 885. onLeft is left unchanged on that branch.
        if (config.posX <= 0.5f) {
            onLeft = true;
            layoutParams.x = edgeMargin;
        } else {
            layoutParams.x = (int) (screenWidth * config.posX - ballSize - edgeMargin);
        }
        // posY 0 or below puts the top just under the status bar, 1 or above puts the bottom just
        // above the navigation bar, and values between centre the ball at that fraction of the
        // height, e.g. 0.5 on 2400 px gives 1200 - 90 = 1110.
        if (config.posY <= 0f) {
            final Resources res = Resources.getSystem();
            final int identifier = res.getIdentifier("status_bar_height", "dimen", "android");
            layoutParams.y = res.getDimensionPixelSize(identifier);
        } else if (config.posY >= 1f) {
            layoutParams.y = DeviceInfo.getScreenHeight(app) - DeviceInfo.getNavigationBarHeight() - ballSize;
        } else {
            layoutParams.y = (int) (DeviceInfo.getScreenHeight(app) * config.posY) - (ballSize / 2);
        }
        // NO_LIMITS lets x go negative for the off-screen positions, and IN_SCREEN measures x and
        // y from the screen's corner.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Keeps system bar insets from shifting the window on R and later.
            layoutParams.setFitInsetsTypes(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the window be placed over a cutout on the short edges.
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // Not focusable, so key input keeps going to the activity's window.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;

        floatBall = new FloatBallView(app, config, onLeft);
        windowManager.addView(floatBall, layoutParams);

        final FloatBallView ballView = floatBall;
        final String iconUrl = config.icon;
        // Without a configured icon the bundled GIF is shown.
        if (TextUtils.isEmpty(iconUrl)) {
            Glide.with(ballView.getContext())
                    .asGif()
                    .load(Drawables.floatBallGif)
                    .apply(GlideOptions.defaultOptions.clone().diskCacheStrategy(DiskCacheStrategy.RESOURCE))
                    .into(new GifImageTarget(ballView.ballView));
        } else {
            Glide.with(ballView.getContext())
                    .asGif()
                    .load(iconUrl)
                    .apply(GlideOptions.defaultOptions)
                    .into(new GifImageTarget(ballView.ballView));
        }
        // Shows the label, starts its hide timer and reports it, then queues the entrance
        // animation on the view 1000 ms later.
        showLabelAndReport();
        floatBall.postDelayed(this::playEntranceAnimation, 1000);
        floatBall.setOnClickListener(new FloatBallView.ClickListener() {
            @Override
            public void onFloatBallClick() {
                // The ball opens the panel given by the caller.
                if (callback != null) {
                    callback.run();
                }
            }

            @Override
            public void onFloatLabelClick() {
                // The label shows only with an action, whose url the panel opens.
                FloatPanelController.FloatPanelHolder.INSTANCE.show(config.action.url);
            }

            @Override
            public void onEdgeBarClick() {
                // The docked edge bar brings the whole ball back on screen.
                reposition();
            }
        });
        floatBall.setOnDetectDragListener(new FloatBallView.DragDetectListener() {
            @Override
            public void onDragDetect(float deltaX, float deltaY) {
                // Stops any slide so its updates do not fight the drag.
                cancelAnimation();
                final WindowManager.LayoutParams lp = (WindowManager.LayoutParams) ballView.getLayoutParams();
                // Deltas are truncated to whole pixels and added to the window position; y is not
                // clamped here, unlike in updatePosition.
                lp.x += (int) deltaX;
                lp.y += (int) deltaY;
                // updateViewLayout throws for a view that is not attached to the window manager.
                if (ballView.isAttachedToWindow()) {
                    windowManager.updateViewLayout(ballView, lp);
                }
            }

            @Override
            public void onDragUp() {
                // Releasing the ball docks it at the edge again.
                animateToEdge();
            }
        });
        // The ball's own exposure is reported with item_type defaulting to "Floating"; a
        // JSONException skips the report.
        final JSONObject jsonObject = new JSONObject();
        try {
            String itemType = this.config.itemType;
            jsonObject.put("event_name", "cashier_item_exposure");
            jsonObject.put("item_type", TextUtils.isEmpty(itemType) ? "Floating" : itemType);
            ProxyBillingClient.Holder.INSTANCE.sendData("cashier_item_exposure", jsonObject);
        } catch (JSONException jsonException) {
        }
    }

    /**
     * Slides the ball in from off screen to partlyVisibleX as the edge bar; it runs after a drag
     * and when the label is hidden on the right.
     */
    public final void animateToEdge() {
        if (floatBall == null) {
            return;
        }
        cancelAnimation();
        final int screenWidth = DeviceInfo.getScreenWidth(app);
        final ImageView edgeBarView = floatBall.getEdgeBarView();
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatBall.getLayoutParams();
        final FrameLayout.LayoutParams edgeBarLayoutParams = (FrameLayout.LayoutParams) edgeBarView.getLayoutParams();
        animatorSet = new AnimatorSet();
        // The side is chosen by a fixed 300 px threshold on x rather than the midpoint used in
        // dockToSide, and onLeft is not updated here; the positions match dockToSide's with the
        // current labelWidth.
        if (layoutParams.x < 300) {
            targetX = edgeMargin;
            offscreenX = -ballSize;
            partlyVisibleX = (offscreenX << 1) / 3;
            if (edgeBarLayoutParams.gravity == Gravity.START) {
                edgeBarLayoutParams.gravity = Gravity.END;
                edgeBarView.animate().rotationBy(180).start();
            }
        } else {
            targetX = screenWidth - ballSize - edgeMargin - labelWidth;
            offscreenX = screenWidth;
            partlyVisibleX = screenWidth - (ballSize / 3) - labelWidth;
            if (edgeBarLayoutParams.gravity == Gravity.END) {
                edgeBarLayoutParams.gravity = Gravity.START;
                edgeBarView.animate().rotationBy(180).start();
            }
        }
        // The only phase starts at offscreenX, so the window jumps off screen first and then
        // slides in; no duration is set, so the animator's default applies.
        final ValueAnimator phase3Animator = ObjectAnimator.ofInt(offscreenX, partlyVisibleX);
        phase3Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The ball is swapped for the edge bar as soon as the slide starts.
                floatBall.setFloatBallVisibility(View.GONE);
                floatBall.setEdgeBarVisibility(View.VISIBLE);
            }
        });
        phase3Animator.addUpdateListener((value) -> onEdgeSlideUpdate(layoutParams, value));
        animatorSet.playSequentially(phase3Animator);
        animatorSet.start();
    }

    /**
     * Runs three 200 ms phases in order: current x to targetX, then after 1000 ms out to
     * offscreenX, then back in to partlyVisibleX as the edge bar. For a right-docked ball on 1080
     * px with no label, x goes 885, then 1080, then 1020.
     */
    public final void playEntranceAnimation() {
        if (floatBall == null) {
            return;
        }
        // Resets to the full ball in case the edge bar is showing.
        floatBall.setFloatBallVisibility(View.VISIBLE);
        floatBall.setEdgeBarVisibility(View.GONE);
        final int screenWidth = DeviceInfo.getScreenWidth(app);
        final ImageView edgeBarView = floatBall.getEdgeBarView();
        // The edge bar image is loaded from config.iconHalf only when it is non-empty.
        final String iconUrl = config.iconHalf;
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(app)
                    .load(iconUrl)
                    .apply(GlideOptions.defaultOptions.clone().transform(new RoundedCorners(app.getResources().getDimensionPixelSize(Dimens.edgeBarCornerRadius))))
                    .into(edgeBarView);
        }
        // Must be set before dockToSide, since targetX and partlyVisibleX on the right side subtract it. On
        // that side this keeps the label on screen.
        labelWidth = labelHidden ? 0 : floatBall.getLabelView().getWidth();
        final WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) floatBall.getLayoutParams();
        final FrameLayout.LayoutParams edgeBarLayoutParams = (FrameLayout.LayoutParams) edgeBarView.getLayoutParams();
        animatorSet = new AnimatorSet();
        dockToSide(screenWidth, edgeBarView, layoutParams, edgeBarLayoutParams);
        final ValueAnimator phase1Animator = ObjectAnimator.ofInt(layoutParams.x, targetX).setDuration(200);
        phase1Animator.addUpdateListener((value) -> onPhase1Update(layoutParams, value));
        final ValueAnimator phase2Animator = ObjectAnimator.ofInt(targetX, offscreenX).setDuration(200);
        // The pause is how long the ball rests at targetX before sliding out.
        phase2Animator.setStartDelay(1000);
        phase2Animator.addUpdateListener((value) -> onPhase2Update(layoutParams, value));
        final ValueAnimator phase3Animator = ObjectAnimator.ofInt(offscreenX, partlyVisibleX).setDuration(200);
        phase3Animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The ball is swapped for the edge bar before the last phase, so the bar is what
                // slides back in.
                floatBall.setFloatBallVisibility(View.GONE);
                floatBall.setEdgeBarVisibility(View.VISIBLE);
            }
        });
        phase3Animator.addUpdateListener((value) -> onPhase3Update(layoutParams, value));

        animatorSet.playSequentially(phase1Animator, phase2Animator, phase3Animator);
        animatorSet.start();
    }

    /**
     * Sets targetX (resting x), offscreenX and partlyVisibleX for the
     * nearer side. It also sets onLeft from those positions.
     */
    public final void dockToSide(final int screenWidth, final ImageView edgeBarView, WindowManager.LayoutParams layoutParams, FrameLayout.LayoutParams edgeBarLayoutParams) {
        // The midpoint is (screenWidth - ballSize) / 2, e.g. (1080 - 180) / 2 = 450, so x 449
        // docks left and x 450 docks right.
        if (layoutParams.x < (screenWidth - ballSize) / 2f) {
            targetX = edgeMargin;
            offscreenX = -ballSize;
            partlyVisibleX = (offscreenX << 1) / 3;
            if (edgeBarLayoutParams.gravity == Gravity.START) {
                edgeBarLayoutParams.gravity = Gravity.END;
                // The edge bar turns 180 degrees only when its gravity flips, that is, only on a
                // change of side.
                edgeBarView.animate().rotationBy(180).start();
            }
            onLeft = true;
        } else {
            targetX = screenWidth - ballSize - edgeMargin - labelWidth;
            offscreenX = screenWidth;
            partlyVisibleX = screenWidth - (ballSize / 3) - labelWidth;
            if (edgeBarLayoutParams.gravity == Gravity.END) {
                edgeBarLayoutParams.gravity = Gravity.START;
                edgeBarView.animate().rotationBy(180).start();
            }
            onLeft = false;
        }
        if (floatBall != null) {
            // The side indicators are only swapped while one of them is showing.
            if (floatBall.leftImageView.getVisibility() == View.VISIBLE || floatBall.rightImageView.getVisibility() == View.VISIBLE) {
                // On the left the right image is shown, and on the right the left image.
                if (onLeft) {
                    floatBall.leftImageView.setVisibility(View.GONE);
                    floatBall.rightImageView.setVisibility(View.VISIBLE);
                } else {
                    floatBall.leftImageView.setVisibility(View.VISIBLE);
                    floatBall.rightImageView.setVisibility(View.GONE);
                }
            }
        }
    }

    public final void showLabelAndReport() {
        if (floatBall == null) {
            return;
        }
        // The ball image on the docked side is shown only for point 1.
        if (config.point == 1) {
            // Shows the side image on the current docked side.
            floatBall.setSideImageVisibility(onLeft, View.VISIBLE);
        }
        final FloatingModel.Action action = config.action;
        if (action != null) {
            floatBall.setFloatLabelVisibility(View.VISIBLE);
            floatBall.setBallLabelTxt(action.label);
            // The label hides after dismissTime plus 1000 ms, e.g. dismissTime 3000 gives 4000 ms.
            long hideDelayMs = action.dismissTime + 1000;
            floatBall.postDelayed(this::hideLabel, hideDelayMs);
            final JSONObject jsonObject = new JSONObject();
            try {
                String itemType = config.action.itemType;
                jsonObject.put("event_name", "cashier_item_exposure");
                // Label exposure uses the action's item type, or "other" when it is empty.
                jsonObject.put("item_type", TextUtils.isEmpty(itemType) ? "other" : itemType);
                ProxyBillingClient.Holder.INSTANCE.sendData("cashier_item_exposure", jsonObject);
            } catch (JSONException jsonException) {
            }
        }
    }

    public final void hideLabel() {
        if (floatBall == null) {
            return;
        }
        // Acts only while the label is showing, so the delayed call does nothing once the label is
        // gone.
        boolean labelVisible = floatBall.getLabelView() != null && floatBall.getLabelView().getVisibility() == View.VISIBLE;
        if (labelVisible) {
            floatBall.setFloatLabelVisibility(View.GONE);
            labelHidden = true;
            // Clearing labelWidth moves the right-side positions outward by the label width.
            labelWidth = 0;
            if (!onLeft) {
                // On the right the ball slides again to drop the label's space; on the left the
                // positions do not depend on labelWidth.
                animateToEdge();
            }
        }
    }

    public final void cancelAnimation() {
        // Only a running set is cancelled; a finished or null set is left alone.
        if (animatorSet != null && animatorSet.isRunning()) {
            animatorSet.cancel();
        }
    }

    /**
     * Each of the four listeners only forwards to updatePosition.
     */
    private void onPhase1Update(WindowManager.LayoutParams layoutParams, ValueAnimator updatedValue) {
        updatePosition(layoutParams, updatedValue);
    }

    private void onPhase2Update(WindowManager.LayoutParams layoutParams, ValueAnimator updatedValue) {
        updatePosition(layoutParams, updatedValue);
    }

    private void onPhase3Update(WindowManager.LayoutParams layoutParams, ValueAnimator updatedValue) {
        updatePosition(layoutParams, updatedValue);
    }

    private void onEdgeSlideUpdate(WindowManager.LayoutParams layoutParams, ValueAnimator updatedValue) {
        updatePosition(layoutParams, updatedValue);
    }

    /**
     * Takes the animator's current value as x, adjusts y, then pushes the params to the window.
     */
    public final void updatePosition(WindowManager.LayoutParams layoutParams, ValueAnimator updatedValue) {
        layoutParams.x = (int) updatedValue.getAnimatedValue();
        // The notch check runs only when rotated sideways.
        if (DeviceInfo.isRotatedSideways(app)) {
            // MIUI reports its notch through a system property; the result is cached.
            Boolean miuiNotch = DeviceInfo.miuiNotch;
            if (miuiNotch == null) {
                miuiNotch = DeviceInfo.miuiNotch = TextUtils.equals(DeviceInfo.getSystemProperty("ro.miui.notch"), "1");
            }
            if (miuiNotch) {
                int currentY = layoutParams.y;
                cutoutCheck:
                {
                    // Cached bounds skip the lookup once both are positive; otherwise, on Q and
                    // later, the first bounding rect of the display cutout is read.
                    if (cutoutTop > 0 && cutoutBottom > 0) {
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        final Display defaultDisplay = windowManager.getDefaultDisplay();
                        final DisplayCutout cutout = defaultDisplay.getCutout();
                        if (cutout == null) {
                            // With no cutout, y becomes the screen height, which the clamp below
                            // lowers to maxY, so the ball ends at the bottom.
                            currentY = DeviceInfo.getScreenHeight(app);
                            break cutoutCheck;
                        }
                        final List<Rect> boundingRects = cutout.getBoundingRects();
                        if (boundingRects != null && boundingRects.size() > 0) {
                            cutoutTop = boundingRects.get(0).top;
                            cutoutBottom = boundingRects.get(0).bottom;
                        }
                    }
                    // A y inside the cutout's vertical span moves 100 px above its top; before Q,
                    // or with no rects, both bounds stay 0, so only y 0 moves, to -100.
                    if (currentY >= cutoutTop && currentY <= cutoutBottom) {
                        currentY = cutoutTop - 100;
                    }
                }
                layoutParams.y = currentY;
            }
        }
        final int screenHeight = DeviceInfo.getScreenHeight(app);
        final int navigationBarHeight = DeviceInfo.getNavigationBarHeight();
        // y is clamped only from above, keeping the bottom edge over the navigation bar, e.g. 2400
        // - 120 - 180 = 2100.
        final int maxY = screenHeight - navigationBarHeight - ballSize;
        int y = layoutParams.y;
        if (y > maxY) {
            layoutParams.y = maxY;
        }
        if (floatBall != null && floatBall.isAttachedToWindow()) {
            windowManager.updateViewLayout(floatBall, layoutParams);
        }
    }

    /**
     * Holds the single shared controller, created when the holder class is first used.
     */
    public static final class InstanceHolder {
        public static final FloatingBallController INSTANCE = new FloatingBallController();
    }
}
