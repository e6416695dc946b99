/*
 * Clips its own drawing to a rectangle with separately rounded corners. The four public radius
 * fields reach the eight-entry radii array only through updateCornerRadii, so callers change the
 * fields and then call it. onDraw tests the fields but clips with the array.
 */
package com.iap.common.floating;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

/**
 * 圆角布局容器
 */
public class RoundedCornerLayout extends FrameLayout {
    public float topLeftRadius = 0;     // 左上角圆角半径
    public float topRightRadius = 0;    // 右上角圆角半径
    public float bottomRightRadius = 0;
    public float bottomLeftRadius = 0;

    public final float[] cornerRadii;   // 圆角半径数组
    public final Path clipPath;         // 裁剪路径
    public final RectF rect;       // 布局区域矩形

    public RoundedCornerLayout(Context context) {
        this(context, null);
    }

    public RoundedCornerLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, null, 0);
    }

    public RoundedCornerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, null, 0);
        clipPath = new Path();
        rect = new RectF();
        // Path.addRoundRect reads x,y radius pairs in the order top-left, top-right, bottom-right,
        // bottom-left.
        cornerRadii = new float[8];

        updateCornerRadii();
    }

    /**
     * 更新圆角半径设置
     */
    public final void updateCornerRadii() {
        // 设置四个角的圆角半径（x和y方向相同）
        cornerRadii[0] = cornerRadii[1] = topLeftRadius;      // top-left
        cornerRadii[2] = cornerRadii[3] = topRightRadius;     // top-right
        cornerRadii[4] = cornerRadii[5] = bottomRightRadius;
        cornerRadii[6] = cornerRadii[7] = bottomLeftRadius;
        // Layouts skip onDraw by default; clearing the will-not-draw flag lets the clip in onDraw
        // run.
        setWillNotDraw(false); // 允许onDraw被调用
    }

    /**
     * 重写绘制方法，应用圆角裁剪
     */
    @Override
    public final void onDraw(Canvas canvas) {
        // With all radii zero, no clip is applied. Otherwise the rectangle spans the measured size
        // from the origin; for example, a 200 by 100 view with every radius 16 gets 16 pixel
        // corners on that box.
        if ((topLeftRadius > 0) || (topRightRadius > 0) || (bottomRightRadius > 0) || (bottomLeftRadius > 0)) {
            // 重置裁剪路径
            clipPath.reset();
            rect.left = 0;
            rect.right = getMeasuredWidth();
            rect.top = 0;
            rect.bottom = getMeasuredHeight();
            // 添加圆角矩形到裁剪路径
            clipPath.addRoundRect(rect, cornerRadii, Path.Direction.CW);
            // 应用裁剪
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
