/*
 * Dismisses the shared floating web window when its page asks to close the window, after the
 * default chrome handling runs.
 */
package com.iap.common.floating;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

public final class CloseWindowChromeClient extends WebChromeClient {
    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        FloatingWindowController.InstanceHolder.INSTANCE.dismiss();
    }
}
