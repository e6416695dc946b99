/*
 * Shows a secondary web page in a full-screen activity, taking the url and a type string from the
 * launching intent. The back button and the back key both end in goBack once the web view has no
 * history left. For types "1" and "3", goBack opens a ConfirmDialog instead of finishing at once.
 * Only type "1" sends a result back: code 300 with the type, and only when the negative button is
 * pressed.
 */
package com.iap.common.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.iap.common.util.IntentUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.Colors;
import com.iap.sdk.billingclient.Layouts;
import com.iap.sdk.billingclient.Strings;
import com.iap.sdk.billingclient.ViewIds;

public class ClientExtraWebActivity extends Activity {
    public final String tag = ClientExtraWebActivity.class.getSimpleName();
    public LinearLayout rootLayout;
    public View loadingView;
    public ImageView backButton;
    public SdkWebView webView;
    /**
     * Taken from the "type" extra and may be null; TextUtils.equals then matches neither "1" nor
     * "3", so goBack finishes without a dialog.
     */
    public String payType;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");

        IntentUtils.setTransparentStatusBar(this);
        setContentView(Layouts.activityExtraWeb);
        rootLayout = findViewById(ViewIds.rootLayout);
        loadingView = findViewById(
                ViewIds.loadingView);
        backButton = findViewById(ViewIds.backButton);
        webView = findViewById(ViewIds.webView);
        rootLayout.setBackgroundColor(getResources().getColor(
                Colors.webBackground));
        loadingView.setVisibility(View.VISIBLE);

        backButton.setOnClickListener(new BackClickListener(this));
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        payType = intent.getStringExtra("type");
        // Without a url there is nothing to show, so the activity closes before loading anything
        // and no result is set.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Web history comes first: back walks the page history and leaves through goBack only
            // once there is none.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                goBack();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final void goBack() {
        Log.d(tag, "goBack");
        // Types "1" and "3" ask for confirmation before leaving
        if (TextUtils.equals(payType, "1") || TextUtils.equals(payType, "3")) {
            showExitDialog();
        } else {
            finish();
        }
    }

    /**
     * Runs from the dialog's negative button; dialog and which are unused. Type "1" sets result
     * 300 with an Intent carrying the type, while type "3" finishes with no result.
     */
    private void finishWithResult(DialogInterface dialog, int which) {
        if (TextUtils.equals(payType, "1")) {
            setResult(300, new Intent().putExtra("type", payType));
        }
        finish();
    }

    public final void showExitDialog() {
        String title = getResources().getString(Strings.exitDialogTitle);
        String cancel = getResources().getString(Strings.exitDialogNegative);
        String confirm = getResources().getString(Strings.exitDialogPositive);
        DialogInterface.OnClickListener cancelListener = (dialog, which) -> finishWithResult(dialog, which);
        // The positive button has no action of its own, so pressing it only dismisses the dialog
        // and the page stays open.
        DialogInterface.OnClickListener confirmListener = (dialog, which) -> {

        };
        ConfirmDialog.DialogParams params = new ConfirmDialog.DialogParams();
        params.title = title;
        // Not cancelable, so neither the back key nor a touch outside closes the dialog; one of
        // the two buttons must be pressed.
        params.cancelable = false;
        params.negativeText = cancel;
        params.negativeListener = cancelListener;
        params.positiveText = confirm;
        params.positiveListener = confirmListener;
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.params = params;
        confirmDialog.show();
    }

}
