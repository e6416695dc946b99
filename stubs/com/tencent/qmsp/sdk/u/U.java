/*
 * Stand-in for the OAID part of Tencent's qmsp device-id SDK (com.tencent.qmsp.sdk.u.U), which no
 * registry serves. It reads the OAID the way the vendors publish it: Xiaomi's system class
 * com.android.id.impl.IdProviderImpl and vivo's id content provider; other devices have none and
 * get "".
 */
package com.tencent.qmsp.sdk.u;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.lang.reflect.Method;

public final class U {
    private static final String XIAOMI_ID_PROVIDER = "com.android.id.impl.IdProviderImpl";
    private static final Uri VIVO_OAID_URI = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");

    private U() {
    }

    /**
     * Returns the device's OAID, or "" when the device offers none. Blocks while the provider
     * answers, so callers stay off the main thread.
     */
    public static String getOAIDSync(Context context) {
        String oaid = fromXiaomi(context);
        if (oaid == null || oaid.isEmpty()) {
            oaid = fromVivo(context);
        }
        return oaid == null ? "" : oaid;
    }

    private static String fromXiaomi(Context context) {
        try {
            Class<?> clazz = Class.forName(XIAOMI_ID_PROVIDER);
            Object provider = clazz.newInstance();
            Method getOaid = clazz.getMethod("getOAID", Context.class);
            Object value = getOaid.invoke(provider, context);
            return value instanceof String ? (String) value : null;
        } catch (Throwable e) {
            return null;
        }
    }

    private static String fromVivo(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(VIVO_OAID_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("value");
                return index >= 0 ? cursor.getString(index) : null;
            }
            return null;
        } catch (Throwable e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
