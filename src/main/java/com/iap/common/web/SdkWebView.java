/*
 * An IapWebView whose constructor replaces ErrorViewClient with PaymentUrlViewClient, so non-web
 * links leave the view but main-frame errors no longer reach loadListener.
 */
package com.iap.common.web;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SdkWebView extends IapWebView {

    public SdkWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setViewClient(new PaymentUrlViewClient(context));
    }

}
