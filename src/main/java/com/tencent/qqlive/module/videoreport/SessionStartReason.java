/*
 * Session start reasons, each carrying a numeric code in reason.
 */
package com.tencent.qqlive.module.videoreport;

public enum SessionStartReason {
    /**
     * 应用启动
     */
    APP_START_UP(0),
    /**
     * 外部唤端
     */
    CALL_UP_FROM_OUTER(1),
    /**
     * 停留超时后重回前台
     */
    REENTER_FOREGROUND_AND_TIMEOUT(2),
    /**
     * 附加会话模式下重回前台
     */
    ADDITIONAL_SESSION_REENTER_FOREGROUND(3);

    /**
     * The codes follow declaration order; for example, REENTER_FOREGROUND_AND_TIMEOUT has reason
     * 2.
     */
    public final int reason;

    SessionStartReason(int reason) {
        this.reason = reason;
    }

}
