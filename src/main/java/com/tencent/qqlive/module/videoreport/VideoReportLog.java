/*
 * Wrappers over android.util.Log that print only while VideoReportInner is in debug mode, and add
 * "DT#" to the front of every tag. Each method calls getLogger() first, and getLogger returns the
 * configured logger or, when that is null, the static default.
 */
package com.tencent.qqlive.module.videoreport;

import android.util.Log;

import com.tencent.qqlive.module.videoreport.inner.DefaultLogger;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;

public final class VideoReportLog {

    /**
     * 记录verbose日志
     *
     * @param msg 日志内容
     */
    public static void verbose(String msg) {
        // verbose takes no tag argument, so every verbose message is printed under
        // "DT#ViewGroupDrawingCompat".
        String tag = "ViewGroupDrawingCompat";
        getLogger();
        if (VideoReportInner.getInstance().isDebugMode()) {
                Log.v("DT#" + tag, msg);
        }
    }
    /**
     * 记录info日志
     *
     * @param msg 日志内容
     * @param tag 日志标记
     */
    public static void info(String tag, String msg) {
        // For example, build() calls info with "sdk_init.Configuration", which is printed under
        // the tag "DT#sdk_init.Configuration".
        getLogger();
        if (VideoReportInner.getInstance().isDebugMode()) {
                Log.i("DT#" + tag, msg);
        }
    }

    /**
     * 记录error日志
     *
     * @param msg 日志内容
     * @param tag 日志标记
     */
    public static void error(String tag, String msg) {
        getLogger();
        if (VideoReportInner.getInstance().isDebugMode()) {
            Log.e("DT#" + tag, msg);
        }
    }

    /**
     * 记录warn日志
     *
     * @param msg 日志内容
     * @param tag 日志标记
     */
    public static void warn(String tag, String msg) {
        getLogger();
        if (VideoReportInner.getInstance().isDebugMode()) {
            Log.w("DT#" + tag, msg);
        }
    }

    /**
     * 记录debug日志
     *
     * @param msg 日志内容
     * @param tag 日志标记
     */
    public static void debug(String tag, String msg) {
        getLogger();
        if (VideoReportInner.getInstance().isDebugMode()) {
            Log.d("DT#" + tag, msg);
        }
    }

    public static ReportLogger getLogger() {
        // Reads the logger through VideoReportInner's current configuration; a null logger there
        // falls back to VideoReportConfiguration.defaultLogger.
        DefaultLogger logger = VideoReportInner.getInstance().getConfiguration().logger;
        return logger == null ? VideoReportConfiguration.defaultLogger : logger;
    }
}
