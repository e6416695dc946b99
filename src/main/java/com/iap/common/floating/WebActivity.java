/*
 * Shows the URL from the extra_url intent extra in the SDK web view, with a loading view and a
 * close button. On destroy it clears the float manager's web-open flag and asks it to show its
 * next queued item, so queued items wait while the page is open.
 */
package com.iap.common.floating;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatManager;
import com.iap.common.util.IntentUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.Layouts;
import com.iap.sdk.billingclient.ViewIds;

public class WebActivity extends Activity {

    public SdkWebView webView;
    public View loadingView;
    public ImageView closeButton;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentUtils.setTransparentStatusBar(this);

        setContentView(Layouts.activityWeb);

        webView = findViewById(ViewIds.webView);
        loadingView = findViewById(ViewIds.loadingView);
        closeButton = findViewById(ViewIds.webCloseButton);

        loadingView.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(new CloseClickListener(this));

        String url = getIntent().getStringExtra("extra_url");
        // A missing or empty URL loads nothing.
        if (!TextUtils.isEmpty(url)) {
            // 加载网页
            webView.loadUrl(url);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        FloatManager.FloatManagerHolder.INSTANCE.isWebOpen = false;
        FloatManager.FloatManagerHolder.INSTANCE.showNextQueued();
    }

    // 监听返回键事件
    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history and only finishes the activity when there is none.
        // Either way it returns false without calling the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
