/*
 * Describes the display in three ways: real physical size as JSON, a large-screen flag, and an
 * app-window size string. The size string is kept in static fields after the first successful
 * read.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.json.JSONObject;

public final class DisplayInfo {
    public static int screenWidth;
    public static int screenHeight;

    //获取真实屏幕长宽信息
    public static String getRealScreenJson(Context context) {
        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics includes system decoration such as the navigation bar, so these
            // values can exceed those from getScreenSize. Output looks like {"W":1080,"H":2340},
            // and any failure returns "".
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("W", metrics.widthPixels);
            jsonObject.put("H", metrics.heightPixels);
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // 判断是否是大屏幕设备 比如平板
    public static String isLargeScreen(Context context) {
        // Masks the layout down to its size bucket and compares it against large, so both large
        // and xlarge screens report "1".
        if ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration
                .SCREENLAYOUT_SIZE_LARGE) {
            return "1";
        } else {
            return "0";
        }
    }


    public static String getScreenSize(Context context) {
        try {
            // Metrics are read only while both fields are 0, so the first successful size is kept
            // even after the screen rotates. After a failure the result is "W:0; H:0", and the
            // next call tries again.
            if(screenWidth==0&&screenHeight==0){
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics metrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(metrics);
                screenWidth=metrics.widthPixels;
                screenHeight=metrics.heightPixels;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return StringBuilderFactory.newBuilderWith("W:")
                .append(screenWidth).append("; H:").append(screenHeight).toString();
    }

}
