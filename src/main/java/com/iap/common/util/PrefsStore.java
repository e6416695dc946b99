/*
 * String storage in one private SharedPreferences file shared by all three methods. A null context
 * makes reads return "" and writes do nothing.
 */
package com.iap.common.util;

import android.content.Context;
import android.content.SharedPreferences;

public final class PrefsStore {
    public static String getPref(Context context,String key){
        if (context == null) {
            return "";
        }
        Context applicationContext = context.getApplicationContext();
        SharedPreferences sharedPreferences = applicationContext.getSharedPreferences("sdk_shareP_Name", Context.MODE_PRIVATE);
        // A missing key also returns "", so callers cannot tell it apart from a stored empty
        // value.
        return sharedPreferences.getString(key, "");
    }

    public static void clearOncePerGame(Context context){
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences("sdk_shareP_Name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("once_per_game");
        // apply updates memory at once and writes to disk asynchronously.
        editor.apply();
    }

    public static void putString(Context context,String key,String value){
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences =  context.getApplicationContext().getSharedPreferences("sdk_shareP_Name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // Same asynchronous write; a following getPref already sees the new value.
        editor.apply();
    }
}
