/*
 * Rounded container holding the floating web page and a close button. Both a page's close-window
 * request and a back key press dismiss FloatingWindowController's shared instance.
 */
package com.iap.common.floating;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.ViewIds;
import com.iap.sdk.billingclient.Layouts;

public final class FloatingWebView extends RoundedCornerLayout {
    public final SdkWebView webView;
    public final ImageView closeButton;

    public FloatingWebView(@NonNull Context context) {
        super(context);
        inflate(context, Layouts.floatingWebView, this);
        webView = findViewById(ViewIds.webView);
        closeButton = findViewById(ViewIds.closeButton);
        // Runs after webView is found, since it sets the client on that view.
        setupWebClient();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is consumed on press-down here, before dispatch to children, so it never reaches
        // the web view.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            FloatingWindowController.InstanceHolder.INSTANCE.dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setOnCloseClickListener(@Nullable OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    public final void setupWebClient() {
        webView.setWebChromeClient(new CloseWindowChromeClient());
    }
}
