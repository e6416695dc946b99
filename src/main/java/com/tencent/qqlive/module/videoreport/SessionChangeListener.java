/*
 * A listener notified with a SessionStartReason when the session id changes.
 */
package com.tencent.qqlive.module.videoreport;

public interface SessionChangeListener {
    /**
     * SessionId变化通知
     *
     * @param sessionReason 新会话启动原因码
     */
    void onSessionChanged(SessionStartReason sessionReason);

}
