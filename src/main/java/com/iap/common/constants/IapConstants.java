/*
 * Holds shared SDK constants. The base URL is chosen once at class load by a device brand check,
 * and the two derived URLs are built from it at that moment.
 */
package com.iap.common.constants;

import com.iap.common.util.DeviceInfo;

public final class IapConstants {
    public static final String TAG = "IapJsKit";
    public static String baseUrl = DeviceInfo.isXiaomiBrand() ? "https://iap.pay.example" : "https://iap.store.example";
    public static String packageName = "com.xiaomi.mipicks";
    public static String messageUrl = baseUrl + "/message";
    public static String couponPopUrl = baseUrl + "/iappop/couponpop";
    public static String loadConfigPath = "sdk/v1/loadConfig";
}
