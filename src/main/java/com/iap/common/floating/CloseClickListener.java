/*
 * Click handler that finishes the given WebActivity, used for that page's close button; it holds
 * the activity strongly.
 */
package com.iap.common.floating;

import android.view.View;

/**
 * 关闭按钮点击监听器
 * 点击时关闭WebActivity页面
 */
public final class CloseClickListener implements View.OnClickListener {
    public final WebActivity activity;

    public CloseClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
