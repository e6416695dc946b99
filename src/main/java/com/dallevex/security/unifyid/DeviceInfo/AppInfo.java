/*
 * Resolves an app identifier for the host package and reports the app's install and update times
 * as JSON. getAppId fills the static appId once and returns that cached value on later calls. It
 * tries a fixed package-name table first, then the manifest meta-data entry HY_APPID, then the
 * package name itself. getInstallTimeJson reads PackageInfo timestamps and formats them, writing
 * "unknown" for any time that could not be read.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevex.security.utils.AppContextProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class AppInfo {
    /**
     * Cache for getAppId. Once it holds a non-empty value the whole lookup is skipped, so
     * assigning it beforehand overrides the resolution.
     */
    public static String  appId;
    public static String extraTag = "";
    public static String extraValue = "";

    public static String getAppId() {
        if(TextUtils.isEmpty(appId)) {
            Context context = AppContextProvider.getAppContext();
            String packageName = context.getPackageName();
            if(packageName.equals("com.duowan.kiwi")) {
                appId = "5008";
            }  else if (packageName.equals("com.duowan.live")) {
                appId = "5109";
            } else if(packageName.equals("com.dallevex.nimo") || packageName.contains("com.dallevex.nimogameassist")) {
                appId = "1005";
            } else if(packageName.equals("com.hucheng.lemon")) {
                appId = "350001";
            } else if(packageName.equals("com.dallevex.fig")) {
                appId = "5192";
            } else {
                String metaAppId = "";
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
                    if (appInfo.metaData != null) {
                        metaAppId = appInfo.metaData.getString("HY_APPID");
                        // Bundle.getString returns null when the entry was declared as an integer,
                        // so the value is read again with getInt. Because -1 is the "absent"
                        // sentinel, an integer entry of exactly -1 counts as missing. Example: an
                        // integer entry 123 gives "123".
                        if(metaAppId == null) {
                            int temp = appInfo.metaData.getInt("HY_APPID", -1);
                            if (temp != -1) {
                                metaAppId = String.valueOf(temp);
                            }
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    metaAppId =  null;
                    e.printStackTrace();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                appId = metaAppId;
                // Falls back to the package name when the meta-data is missing, empty or
                // unreadable.
                if(appId == null || appId.isEmpty()) {
                    appId = packageName;
                }

            }
        }
        return appId;
    }

    public static String getInstallTimeJson(Context context) {
        // -1 marks "not read". It survives only if getPackageInfo fails, and then both fields come
        // out as "unknown".
        long installTime = -1;
        long updateTime = -1;
        try {
            Context appContext = context.getApplicationContext();
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            installTime = packageInfo.firstInstallTime;
            updateTime = packageInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        String firstInstallTime;
        if (installTime < 0) {
            firstInstallTime = "unknown";
        }else {
            Date date = new Date(installTime);
            // Formats in the device's default time zone, giving text shaped like yyyy-MM-dd
            // HH:mm:ss.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            firstInstallTime = formatter.format(date);
        }

        String updateTimeStr;
        if (updateTime < 0) {
            updateTimeStr = "unknown";
        }else {
            Date date = new Date(updateTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            updateTimeStr = formatter.format(date);
        }

        map.put("app_first_install_time", firstInstallTime);
        map.put("app_update_time", updateTimeStr);
        // The result has two keys, app_first_install_time and app_update_time. Their order in the
        // JSON follows HashMap iteration, not insertion order.
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        return gson.toJson(map);
    }
}
