/*
 * Builds the draggable floating ball from a left- or right-anchored layout holding the ball, side
 * images, an edge bar and a text label. Taps on the ball, label and edge bar go to an optional
 * ClickListener, and each also sends a cashier_item_click analytics event through the billing
 * client. Once movement passes the touch slop, onInterceptTouchEvent takes the gesture.
 * onTouchEvent then reports per-move offsets, clamped away from the status and navigation bars, to
 * an optional DragDetectListener, and calls onDragUp on release. The view never moves itself; it
 * only reports offsets.
 */
package com.iap.common.floating;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatingModel;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.util.DeviceInfo;
import com.iap.sdk.billingclient.Dimens;
import com.iap.sdk.billingclient.Layouts;
import com.iap.sdk.billingclient.ViewIds;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮球自定义视图，提供可拖拽的浮动按钮和可展开的标签。
 */
public final class FloatBallView extends FrameLayout {
    /**
     * Source of the item types reported in click events. It must be non-null, and the label click
     * also reads its action field.
     */
    public FloatingModel.Layout floatData;
    /**
     * Platform minimum travel in pixels before a touch counts as a drag. Each axis is compared
     * with it separately against the raw down position.
     */
    public final int touchSlop;

    public final ImageView ballView;
    public final ImageView leftImageView;
    public final ImageView rightImageView;
    public final ImageView edgeBarView;
    public final View labelView;
    public final TextView labelText;

    @Nullable
    public ClickListener clickListener;
    @Nullable
    public DragDetectListener dragListener;

    /**
     * Raw screen coordinates of the last reference point. They are set on ACTION_DOWN and advanced
     * on every handled move, so reported offsets are incremental.
     */
    public float downX;
    public float downY;

    public FloatBallView(@NonNull Context context, FloatingModel.Layout layout, boolean isLeft) {
        super(context);
        floatData = layout;
        // 根据位置选择布局
        inflate(context, isLeft ? Layouts.floatBallLeft : Layouts.floatBallRight, this);

        // 获取视图引用
        ballView = findViewById(ViewIds.floatBall);
        leftImageView = findViewById(ViewIds.leftImage);
        rightImageView = findViewById(ViewIds.rightImage);
        labelView = findViewById(ViewIds.floatLabel);
        labelText = findViewById(ViewIds.floatLabelText);
        edgeBarView = findViewById(ViewIds.edgeBar);

        // 触摸滑动阈值
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // 设置点击事件监听
        ballView.setOnClickListener(this::onBallClick);
        labelText.setOnClickListener(this::onLabelClick);
        edgeBarView.setOnClickListener(this::onEdgeClick);
    }

    /**
     * 悬浮球点击事件处理（展开）
     */
    private void onBallClick(final View view) {
        // The listener is called before the event is sent. A null listener only skips the
        // callback; the analytics event still goes out.
        if (clickListener != null) {
            clickListener.onFloatBallClick();
        }
        JSONObject object = new JSONObject();
        try {
            String itemType = floatData.itemType;
            object.put("event_name", "cashier_item_click");
            // An empty item type is reported as Floating.
            object.put("item_type", TextUtils.isEmpty(itemType) ? "Floating" : itemType);
            // unfold marks the ball expanding. The edge bar sends fold with the same item_type
            // fallback.
            object.put("item_status", "unfold");
            ProxyBillingClient.Holder.INSTANCE.sendData(object.optString("event_name"), object);
        } catch (JSONException e) {
            // Ignore JSON exceptions
        }
    }

    private void onLabelClick(final View view) {
        // The label is hidden before the callback, so the listener already sees it gone.
        setFloatLabelVisibility(View.GONE);
        if (clickListener != null) {
            clickListener.onFloatLabelClick();
        }

        JSONObject object = new JSONObject();
        try {
            String actionType = floatData.action.itemType;
            object.put("event_name", "cashier_item_click");
            // Unlike the ball and edge bar, the label reports the action's item type, falls back
            // to other, and sends no item_status.
            object.put("item_type", TextUtils.isEmpty(actionType) ? "other" : actionType);
            ProxyBillingClient.Holder.INSTANCE.sendData(object.optString("event_name"), object);
        } catch (JSONException e) {
            // Ignore JSON exceptions
        }
    }

    /**
     * 边缘条点击事件处理（收起）
     */
    private void onEdgeClick(final View view) {
        if (clickListener != null) {
            clickListener.onEdgeBarClick();
        }

        JSONObject object = new JSONObject();
        try {
            String itemType = floatData.itemType;
            object.put("event_name", "cashier_item_click");
            object.put("item_type", TextUtils.isEmpty(itemType) ? "Floating" : itemType);
            object.put("item_status", "fold");
            ProxyBillingClient.Holder.INSTANCE.sendData(object.optString("event_name"), object);
        } catch (JSONException e) {
            // Ignore JSON exceptions
        }
    }

    /**
     * 设置两侧图片可见性：显示时只显示一侧，隐藏时两侧都隐藏
     */
    public final void setSideImageVisibility(boolean showRight, int visibility) {
        // Showing changes only the chosen side and leaves the other as it was; any other
        // visibility value is applied to both sides. For example, showRight true with VISIBLE
        // reveals the right image but does not hide an already visible left image.
        if (visibility == View.VISIBLE) {
            (showRight ? rightImageView : leftImageView).setVisibility(visibility);
        } else {
            leftImageView.setVisibility(visibility);
            rightImageView.setVisibility(visibility);
        }
    }

    public ImageView getEdgeBarView() {
        return edgeBarView;
    }

    /**
     * 获取边缘条可见性
     */
    public int getEdgeBarVisibility() {
        return edgeBarView.getVisibility();
    }

    public int getFloatBallVisibility() {
        return ballView.getVisibility();
    }

    public int getFloatLabelVisibility() {
        return labelView.getVisibility();
    }

    public View getLabelView() {
        return labelView;
    }

    /**
     * 拦截触摸事件，判断是否需要拦截
     */
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 记录按下位置
                downX = ev.getRawX();
                downY = ev.getRawY();
                break;

            // Either axis alone can pass the slop: with a slop of 8, a 9 pixel sideways move
            // intercepts even with no vertical motion. Returning true takes the gesture from the
            // child views, so their clicks do not fire and later events come to onTouchEvent.
            case MotionEvent.ACTION_MOVE:
                // 检测滑动距离
                if ((Math.abs(ev.getRawX() - downX) > touchSlop) || (Math.abs(ev.getRawY() - downY) > touchSlop)) {
                    // 移动距离超过阈值，拦截事件，不传递给子视图
                    return true;
                }
                break;
        }
        // 不超过阈值，不拦截事件
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 处理触摸事件，实现拖拽功能
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        float newX;
        float newY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                newX = ev.getRawX();
                newY = ev.getRawY();
                // 不允许向上拖入状态栏区域
                float viewTop = newY - ev.getY();
                // viewTop is the view's top edge on screen: raw Y minus the touch's Y inside the
                // view. An upward move while that edge is above the status bar height is cancelled
                // by resetting newY to downY, which zeroes the vertical offset while horizontal
                // movement still passes. Example: with a status bar of 60, raw Y 100 and local Y
                // 50, the top is at 50, so a move up from downY 110 is blocked.
                Resources system = Resources.getSystem();
                int statusBarHeight = system.getDimensionPixelSize(system.getIdentifier("status_bar_height", "dimen", "android"));
                if ((viewTop < statusBarHeight && newY < downY)) {
                    newY = downY;
                }
                // 不允许向下拖入导航栏区域
                float viewBottom = newY + this.getHeight() - ev.getY();
                // The same rule applies at the bottom. A downward move whose bottom edge passes
                // screen height minus navigation bar height keeps newY at downY.
                int screenHeight = DeviceInfo.getScreenHeight(this.getContext());
                int navigationBarHeight = DeviceInfo.getNavigationBarHeight();
                if (viewBottom > screenHeight - navigationBarHeight && newY > downY) {
                    newY = downY;
                }

                // 将本次移动的偏移量交给拖拽监听者
                if (dragListener != null) {
                    // Offsets are relative to the previous reported point, not the gesture start.
                    // A raw X going 100, 112, 115 reports 12 and then 3.
                    dragListener.onDragDetect(newX - downX, newY - downY);
                }

                // 更新初始按下位置
                downX = newX;
                downY = newY;

                // 返回true表示已处理事件
                return true;
            // Each ACTION_UP that reaches this view reports onDragUp, whether or not a drag
            // happened, and then still falls through to the default handling.
            case MotionEvent.ACTION_UP:
                Log.d("FloatBallView", "ACTION_UP");
                if (dragListener != null) {
                    dragListener.onDragUp();
                }
                break;
        }
        //默认返回
        return super.onTouchEvent(ev);
    }

    public void setBallLabelTxt(String text) {
        labelText.setText(text);
    }

    public void setEdgeBarVisibility(int visibility) {
        edgeBarView.setVisibility(visibility);
    }

    public void setFloatBallVisibility(int visibility) {
        ballView.setVisibility(visibility);
    }

    public void setFloatLabelVisibility(int visibility) {
        labelView.setVisibility(visibility);
    }

    public void setLabelTxtViewMaxWidth(Context context) {
        // The rotated width is chosen when the screen is sideways. The maximum width is set only
        // here, so this must be called again after a rotation.
        final int resId = DeviceInfo.isRotatedSideways(context) ? Dimens.labelMaxWidthRotated : Dimens.labelMaxWidth;
        int labelWidth = context.getResources().getDimensionPixelSize(resId);
        labelText.setMaxWidth(labelWidth);
    }

    /**
     * Replaces any earlier listener. Passing null turns the callbacks off, while the analytics
     * events are still sent.
     */
    public void setOnClickListener(@Nullable ClickListener listener) {
        this.clickListener = listener;
    }


    public void setOnDetectDragListener(@Nullable DragDetectListener listener) {
        this.dragListener = listener;
    }

    /**
     * 点击监听接口
     */
    public interface ClickListener {
        void onFloatBallClick();

        void onFloatLabelClick();

        void onEdgeBarClick();
    }

    /**
     * Receives per-move offsets in pixels and the end of a touch; the receiver is what actually
     * moves the ball.
     */
    public interface DragDetectListener {
        void onDragDetect(float deltaX, float deltaY);

        void onDragUp();
    }

}
