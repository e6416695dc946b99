package com.renrinex.android.asdk.core.log;

/**
 * Receives every log line the SDK writes (priority as in android.util.Log).
 */
public interface LoggedCallBack {
    void onCallBack(int priority, String tag, String msg);
}
