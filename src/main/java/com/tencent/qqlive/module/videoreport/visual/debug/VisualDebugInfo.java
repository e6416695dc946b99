package com.tencent.qqlive.module.videoreport.visual.debug;

import android.text.TextUtils;

/**
 * The visual-debug session a debug tool opens: its debug id and the app id it inspects. The
 * session is available once both are set.
 */
public final class VisualDebugInfo {
    public volatile String debugId;
    public volatile String appId;

    public boolean isAvailable() {
        return !TextUtils.isEmpty(debugId) && !TextUtils.isEmpty(appId);
    }

    public static final class InstanceHolder {
        public static final VisualDebugInfo INSTANCE = new VisualDebugInfo();
    }
}
