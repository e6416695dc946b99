/*
 * Finds the application Context by reflection on framework classes and caches it in a static
 * field. It then uses that context to decide whether the calling process is the app's main
 * process. isCurrentProcessMain reads the app's declared process name from the package manager and
 * passes it to isMainProcess. isMainProcess compares it with the running process name, which it
 * obtains differently depending on the API level.
 */
package com.dallevex.security.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.List;

/**
 * 基于反射的 Application Context 提供工具类。
 * <p>
 * 该类通过 Android 内部 API 反射获取 Application Context，
 * 调用方无需持有 {@link android.content.Context}。
 * </p>
 */
public final class AppContextProvider {

    /**
     * 缓存 Application Context，防止重复反射调用。
     */
    public static Context appContext;

    /**
     * 通过反射获取全局 Application Context。
     *
     * @return Application Context，如果失败则为 {@code null}
     */
    public static Context getAppContext() {
        // A cached non-null context skips all reflection. A null result is not cached, so a failed
        // lookup is retried on every call.
        if (appContext != null) {
            return appContext;
        }

        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentApplication = activityThread.getMethod("currentApplication");
            // currentApplication is static, so the receiver passed to invoke is ignored. The
            // AppGlobals fallback runs only when this call returns null, not when the lookup
            // throws, because an exception jumps straight to the catch.
            appContext = (Context) currentApplication.invoke(activityThread);

            // 备用方法：直接从 AppGlobals 获取
            if (appContext == null) {
                Class<?> appGlobals = Class.forName("android.app.AppGlobals");
                Method getInitialApplication = appGlobals.getMethod("getInitialApplication");
                appContext = (Context) getInitialApplication.invoke(appGlobals);
            }
        } catch (Exception ex) {
            appContext = null;
        }

        return appContext;
    }

    /**
     * 判断当前是否在主进程中。
     *
     * @param pid 当前进程 ID（可通过 {@link android.os.Process#myPid()} 获取）
     * @return 如果是主进程返回 {@code true}，否则 {@code false}
     */
    public static boolean isCurrentProcessMain(int pid) {
        boolean isMainProcess = false;
        Context context = AppContextProvider.getAppContext();

        try {
            PackageManager pm = context.getPackageManager();
            // The declared processName is the name the main process runs under. A missing package
            // is caught and leaves the result false.
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), 0);

            isMainProcess = isMainProcess(pid, appInfo.processName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isMainProcess;
    }

    /**
     * 判断指定进程名是否为主进程。
     *
     * @param pid         当前进程 ID
     * @param processName 要检查的进程名称
     * @return true 表示是主进程，false 表示否
     */
    public static boolean isMainProcess(int pid, String processName) {
        if (processName == null) {
            return false;
        }

        String runningProcessName;
        // From API 28 the name comes from the static Application.getProcessName, and pid is not
        // used. If reflection fails, processName itself is used, so the check then returns true.
        if (Build.VERSION.SDK_INT >= 28) {
            String myAppName = null;
            try {
                Class<?> clz = Class.forName("android.app.Application");
                Method getProcessName = clz.getDeclaredMethod("getProcessName");
                myAppName = (String) getProcessName.invoke(null);
            } catch (Throwable e) {
                e.printStackTrace();
                myAppName = processName;
            }
            runningProcessName = myAppName;
        } else {
            // Below API 28 the running process's name is looked up by its pid.
            runningProcessName = null;
            ActivityManager am = (ActivityManager) getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
            if (processes != null) {
                // The last entry whose pid matches wins. With no match the name stays null, and
                // the comparison below yields false.
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        runningProcessName = info.processName;
                    }
                }
            }
        }

        // This is an exact string comparison. For example, a declared name com.example.app against
        // a running com.example.app:remote gives false.
        boolean isMainProcess = processName.equals(runningProcessName);

        Log.i("hyudb", "isMain:" + isMainProcess + " pid:" + pid);
        Log.i("hyudb", "processName:" + runningProcessName);

        return isMainProcess;
    }
}
