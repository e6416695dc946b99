/*
 * A static entry point that passes session-change listeners to the VideoReportInner singleton for
 * registration.
 */
package com.tencent.qqlive.module.videoreport;

import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;

public final class SessionListenerRegistry {
    /**
     * 注册SessionId变化回调
     */
    public static void register(SessionChangeListener listener) {
        VideoReportInner.getInstance().registerSessionChangeListener(listener);
    }

}
