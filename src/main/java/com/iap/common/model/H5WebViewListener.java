/*
 * Completes the client's h5Task when the H5 WebView finishes loading, so runH5Mode stops waiting.
 * On error it also builds a fresh WebView and reloads the message page without setting a load
 * listener on it.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.constants.IapConstants;
import com.iap.common.listener.WebViewLoadListener;
import com.iap.common.util.BackgroundExecutor;
import com.iap.common.web.IapWebView;

public final class H5WebViewListener implements WebViewLoadListener {
    public final IBillingClientImpl billing;

    public H5WebViewListener(IBillingClientImpl billing) {
        this.billing = billing;
    }

    @Override
    public void onError() {
        Log.d(billing.tag, "initH5WebVie.error");
        // Running the FutureTask completes it; later runs of the same task do nothing.
        BackgroundExecutor.executor.execute(billing.h5Task);
        // 重新创建 h5 WebView
        H5Helper h5Helper = H5Helper.Holder.INSTANCE;
        Log.d(h5Helper.tag, "initH5WebView");
        // Replaces the failed WebView held by H5Helper.
        h5Helper.webView = new IapWebView(billing.context);
        h5Helper.webView.loadUrl(IapConstants.messageUrl);
    }

    @Override
    public void onSuccess() {
        Log.d(billing.tag, "initH5WebVie.success");
        BackgroundExecutor.executor.execute(billing.h5Task);
    }
}
