/*
 * Holds the process-wide logging sinks: each dispatched entry goes first to a registered callback,
 * then is appended to a text file by a handler obtained from HandlerManager. dispatch drops every
 * entry while no callback has been set through setLoggedCallBack. initLogFactory sets the
 * directory that writeToFile uses for its hourly files. convertTupleToStr and
 * convertThrowableToString turn a FormattedMessage or a Throwable into text, and levelToString
 * picks the one-letter level written into each file line.
 */
package com.renrinex.android.asdk.core.log;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.renrinex.android.asdk.base.ASDKPublic;
import com.renrinex.android.asdk.core.thread.HandlerManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class LoggerFactory implements ASDKPublic {
    public static LoggedCallBack callBack;
    public static String SAVE_FILE_PATH;

    /**
     * The callback runs on the caller's thread, while the file write is posted to the handler. The
     * caller therefore does not wait on file I/O, and writes run in the order they were posted.
     */
    public static void dispatch(int priority, String tag, String msg) {
        if (callBack == null) {
            return;
        }

        // 回调上抛
        callBack.onCallBack(priority, tag, msg);

        // 写入日志文件
        Handler handler;
        // Locking on HandlerManager.class makes the null check and the creation a single step, so
        // concurrent first dispatches share one handler instead of each creating their own.
        synchronized (HandlerManager.class) {
            if (HandlerManager.logHandler == null) {
                HandlerManager.logHandler = HandlerManager.createHandler(HandlerManager.HandlerType.LogWriteDBHandler);
            }
            handler = HandlerManager.logHandler;
        }
        handler.post(() -> {
            writeToFile(tag, priority, msg);
        });
    }

    @SuppressWarnings("WeakerAccess")
    public static String convertThrowableToString(Throwable e) {
        if (e == null) {
            return "";
        }
        // 只写前20条堆栈
        int maxStackCount = 20;
        StringBuilder content = new StringBuilder();
        if (!TextUtils.isEmpty(e.getMessage())) {
            content.append("message: ").append(e.getMessage()).append("\n");
        }

        StackTraceElement[] elements = e.getStackTrace();

        // Caps the output: a throwable with 35 frames yields its message line plus its first 20
        // frames, each on its own line indented by two tabs. Null frames are skipped but still
        // count toward the 20.
        int count = Math.min(elements.length, maxStackCount);
        for (int i = 0; i < count; i++) {
            if (elements[i] != null) {
                content.append("\t\t").append(elements[i].toString()).append("\n");
            }
        }

        return content.toString();
    }

    @SuppressWarnings("WeakerAccess")
    public static String convertTupleToStr(FormattedMessage tp) {
        if (tp == null) {
            return "";
        }

        StringBuilder content = new StringBuilder();
        // An empty or null message adds nothing, so a message with a null pattern and a throwable
        // yields text that starts with the newline before the trace.
        if (!TextUtils.isEmpty(tp.message)) {
            content.append(tp.message);
        }

        if (tp.throwable != null) {
            content.append("\n").append(convertThrowableToString(tp.throwable));
        }

        return content.toString();
    }

    public static Logger getLogger(String name) {
        return new DefaultLogger(name);
    }

    public static void initLogFactory(Context mContext) {
        SAVE_FILE_PATH = mContext.getFilesDir().getAbsolutePath() + "/asdklog";
        File file = new File(SAVE_FILE_PATH);
        // An existing directory is kept as is; otherwise only the last path segment is created,
        // because mkdir does not create parent directories.
        if (file.exists()) {
            return;
        }
        //创建文件夹
        file.mkdir();
    }

    public static void setLoggedCallBack(LoggedCallBack loggedCallBack) {
        // Null is ignored, so once a callback is set it can be replaced but not cleared through
        // this method.
        if (loggedCallBack == null) {
            return;
        }

        LoggerFactory.callBack = loggedCallBack;
    }

    public static void writeToFile(String tag, int priority, String content) {
        // Opens, in append mode, a file named after the current hour, so entries at 14:05 and
        // 14:59 of one day land in the same file ending in " 14.txt", and a 15:00 entry starts a
        // new file. Each line holds a millisecond timestamp, a colon, the level letter and a dash,
        // then the tag and a space when the tag is non-empty, then the content.
        try (Writer fw = new FileWriter(SAVE_FILE_PATH + "/" + new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA).format(System.currentTimeMillis()) + ".txt", true)) {
            if (TextUtils.isEmpty(tag)) {
                fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(System.currentTimeMillis()) + ":" + levelToString(priority) + "-" + content + "\n");
            } else {
                fw.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA).format(System.currentTimeMillis()) + ":" + levelToString(priority) + "-" + tag + " " + content + "\n");
            }
        } catch (IOException e) {
            // Write failures are only printed, never rethrown, so the handler keeps serving later
            // entries.
            e.printStackTrace();
        }


    }

    public static String levelToString(int level) {
        switch (level) {
            case Log.VERBOSE:
                return "V";
            case Log.DEBUG:
                return "D";
            case Log.INFO:
                return "I";
            case Log.WARN:
                return "W";
            case Log.ERROR:
                return "E";
            // Any priority other than the five listed, such as Log.ASSERT, is written as I.
            default:
                return "I";
        }
    }


}
