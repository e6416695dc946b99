/*
 * Bottom-anchored confirmation dialog configured through a DialogParams object. The caller fills
 * params and assigns it before show; onCreate then inflates the layout, copies params into the
 * views through applyParams and sizes the window to full width. Each button calls its listener, if
 * any, with BUTTON_NEGATIVE or BUTTON_POSITIVE, then dismisses. A title or button whose text is
 * null keeps its layout state, while an empty message is hidden.
 */
package com.iap.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.iap.sdk.billingclient.Drawables;
import com.iap.sdk.billingclient.Layouts;
import com.iap.sdk.billingclient.ViewIds;

public final class ConfirmDialog extends Dialog {
    public TextView messageView;
    public TextView titleView;
    public Button negativeButton;
    public Button positiveButton;
    /**
     * Read in onCreate, so it must be assigned before show; a null params fails there.
     */
    public DialogParams params;

    public ConfirmDialog(Context context) {
        super(context);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // requestFeature has to run before setContentView, or the platform throws.
        if (getWindow() != null) {
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(Layouts.dialogConfirm);
        messageView = findViewById(ViewIds.dialogMessage);
        titleView = findViewById(ViewIds.dialogTitle);
        negativeButton = findViewById(ViewIds.negativeButton);
        positiveButton = findViewById(ViewIds.positiveButton);
        applyParams();
        // Overwrites any width the caller set, so the window always spans the full width.
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        if (getWindow() != null) {
            getWindow().setLayout(params.width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        getWindow().setBackgroundDrawableResource(Drawables.dialogBackground);
    }

    public final void applyParams() {
        if (messageView != null) {
            if (!TextUtils.isEmpty(params.showMessage)) {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(params.showMessage);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
        if (params.title != null) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(params.title);
        }
        if (params.negativeText != null) {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(params.negativeText);
            // The listener is captured in a local, so changing params later does not change an
            // already-wired button.
            DialogInterface.OnClickListener negativeClickListener = params.negativeListener;
            negativeButton.setOnClickListener(v -> onButtonClick(negativeClickListener, v));
        }
        if (params.positiveText != null) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(params.positiveText);
            DialogInterface.OnClickListener positiveClickListener = params.positiveListener;
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The listener runs first, and dismiss follows even when there is no listener.
                    if (positiveClickListener != null) {
                        positiveClickListener.onClick(ConfirmDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }
                    ConfirmDialog.this.dismiss();
                }
            });
        }
        // One flag controls both the back key and touches outside; with false, only the buttons
        // close the dialog.
        setCancelable(params.cancelable);
        setCanceledOnTouchOutside(params.cancelable);
    }

    private void onButtonClick(DialogInterface.OnClickListener clickListener, View view) {
        if (clickListener != null) {
            clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
        dismiss();
    }

    /**
     * Plain holder whose fields default to null or false, except width, so cancelable is false
     * unless set.
     */
    public static final class DialogParams {
        public CharSequence negativeText;
        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;
        public CharSequence showMessage;
        public boolean cancelable;
        public int width = WindowManager.LayoutParams.MATCH_PARENT;
        public CharSequence title;
        public CharSequence positiveText;
    }
}
