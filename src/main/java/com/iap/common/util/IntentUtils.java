/*
 * Intent and broadcast helpers for the billing flow, plus small argument checks and window
 * styling. createAppIntent picks the target package from AppInfo, and sendPurchaseBroadcast
 * reports a result code to listeners in the same process. isAnyEmpty and hasNullArg are the shared
 * empty and null checks that other utilities, such as DeviceInfo.getUuid, rely on.
 */
package com.iap.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iap.common.constants.IapConstants;
import com.iap.common.model.AppInfo;

import java.util.List;

public final class IntentUtils {
    public static Intent createAppIntent(String getApps, String discover) {
        String targetApp = AppInfo.Holder.instance.bindTarget;
        // An empty bind target falls back to the default package. A target matching neither
        // hard-coded package yields an intent with no action, extra or package set.
        String packageName = isAnyEmpty(targetApp) ? IapConstants.packageName : targetApp;
        Intent intent = new Intent();
        if (TextUtils.equals(packageName, IapConstants.packageName)) {
            Log.d("a", "start getApps");
            intent.setAction(getApps);
            intent.putExtra("flag", "getApps");
            intent.setPackage(IapConstants.packageName);
        } else if (TextUtils.equals(packageName, "com.xiaomi.discover")) {
            Log.d("a", "start discover");
            intent.setAction(discover);
            intent.putExtra("flag", "discover");
            intent.setPackage("com.xiaomi.discover");
        }
        return intent;
    }

    public static void sendPurchaseBroadcast(Context context, int code, String... purchases) {
        String message;
        // Code 1 maps to the cancel message, 0 to success, and every other value, such as 2, to
        // "result unknown".
        if (code == 1) {
            message = "User pressed back or canceled a dialog";
        } else {
            message = code == 0 ? "Payment success" :
                    "Payment result unknown,please query later";
        }
        Intent intent = new Intent("com.xiaomi.launch.billing.local.broad.action");
        intent.putExtra("code", code);
        intent.putExtra("message", message);
        intent.putExtra("purchases", purchases);
        Log.d("a", "sendBroadcast = ");
        // Local broadcasts reach only receivers registered through LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static boolean isActivityUnavailable(Activity activity) {
        // isDestroyed needs API 17 or higher.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        boolean result = false;
        if (context != null) {
            // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, the ones
            // startActivity could launch; a null context gives false.
            List<ResolveInfo> queryIntentActivities = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (queryIntentActivities == null) {
                return false;
            }
            if (queryIntentActivities.size() > 0) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    public static boolean isInvalidJson(String message) {
        // Only the outer braces are checked, so "{x" fails and "{bad}" passes; a JSON array such
        // as "[1]" is rejected.
        if (TextUtils.isEmpty(message) || !message.startsWith("{") || !message.endsWith("}")) {
            Log.d("a", "jsonObject format illegal");
            return true;
        } else {
            return false;
        }
    }


    public static boolean hasNullArg(Object... args) {
        // No arguments means no null, so the result is false.
        for (Object arg : args) {
            if (arg == null) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAnyEmpty(String... args) {
        for (String arg : args) {
            // Both null and "" count as empty; with no arguments the result is false.
            if (TextUtils.isEmpty(arg)) {
                return true;
            }
        }
        return false;
    }

    public static void setTransparentStatusBar(Activity activity) {
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS would override the status bar color, so it is cleared first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // API 23 and up also ask for dark status bar icons.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                : View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw under the status bar, and LAYOUT_STABLE keeps the
        // reported insets fixed as bars show or hide.
        decorView.setSystemUiVisibility(flags);
        // setStatusBarColor only takes effect while the window draws its own system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}
