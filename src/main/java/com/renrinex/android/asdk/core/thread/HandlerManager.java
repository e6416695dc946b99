package com.renrinex.android.asdk.core.thread;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Handlers of the SDK's own background threads and of the main thread.
 */
public final class HandlerManager {
    public static Handler logHandler;
    public static Handler defaultReportHandler;
    private static Handler jniHandler;
    private static Handler mainHandler;

    public enum HandlerType {
        LogWriteDBHandler,
        DefaultReportHandler,
        JniHandler
    }

    /**
     * Starts a new background thread named after the type and returns a handler on its looper.
     */
    public static Handler createHandler(HandlerType type) {
        HandlerThread thread = new HandlerThread("asdk-" + type.name());
        thread.start();
        return new Handler(thread.getLooper());
    }

    /**
     * The one background thread that all network tasks share.
     */
    public static synchronized Handler getJniHandler() {
        if (jniHandler == null) {
            jniHandler = createHandler(HandlerType.JniHandler);
        }
        return jniHandler;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
