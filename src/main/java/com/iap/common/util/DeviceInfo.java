/*
 * Reads device, display, locale, network and identity facts from the Android platform for the SDK.
 * Values that cannot change while the process runs, such as manufacturer, brand and the install
 * id, are cached in static fields after first lookup, and getUuid also persists its id through
 * PrefsStore. The advertising id is read by reflection on a pool thread, and the result is written
 * into the shared AppInfo instance rather than returned. Methods that cannot get a value fall back
 * to "", "error", 0 or -1.
 */
package com.iap.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.iap.common.model.AppInfo;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class DeviceInfo {
    /**
     * Entries are lowercase because isXiaomiBrand lowercases the brand before lookup.
     */
    public static final List<String> xiaomiBrands = ListBuilder.listOf("xiaomi", "redmi", "poco", "black shark", "meitu");
    /**
     * Install id cache filled by getUuid: empty until first call, then the stored or newly
     * generated value.
     */
    public static String uuid;
    public static Boolean miuiNotch;
    public static String cachedModel;
    /**
     * Lazy cache of Build.BRAND, filled by getBrand.
     */
    public static String brand;
    public static String cachedDeviceName;
    /**
     * Lazy cache of Build.MANUFACTURER, filled by getManufacturer.
     */
    public static String manufacturer;

    @SuppressLint("PrivateApi")
    public static String getSystemProperty(String key) {
        // Reads a system property through the hidden SystemProperties class; "" is passed as the
        // default, so a missing key and any reflection failure both yield "".
        try {
            Class cls = Class.forName("android.os.SystemProperties");
            // The method is static, so the receiver passed to invoke is ignored.
            return (String) cls.getMethod("get", String.class, String.class).invoke(cls, key, "");
        } catch (Exception unused) {
            return "";
        }
    }

    public static String getLanguage() {
        String language;
        // From API 24 the first entry of the system (not app) locale list is used; older releases
        // read the JVM default locale. Either way the result is a language code such as "en".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList localeList = Resources.getSystem().getConfiguration().getLocales();
            return localeList.get(0).getLanguage();
        } else {
            language = Locale.getDefault().getLanguage();
        }
        return language;
    }

    public static String getNetworkType(Context context) {
        String networkType;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active or no connected network gives "error", as does any transport other than Wi-Fi
        // or mobile.
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            networkType = "error";
        } else {
            if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = "WIFI";
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNetworkInfo.getSubtype()) {
                    case 1: // GPRS
                    case 2:  // EDGE
                    case 4:  // CDMA
                    case 7:  // 1xRTT
                    case 11: // iDEN
                        networkType = "2G";
                        break;
                    case 3:  // UMTS
                    case 5:  // EVDO_0
                    case 6:  // EVDO_A
                    case 8:  // HSDPA
                    case 9:  // HSUPA
                    case 10: // HSPA
                    case 15: // HSPA+
                    case 14: // EHRPD
                    case 12: // EVDO_B
                        networkType = "3G";
                        break;
                    case 13: // LTE
                        networkType = "4G";
                        break;
                    // Subtype 20 is the NR radio type, reported as "5G".
                    case 20:
                        networkType = "5G";
                        break;
                    default:
                        // Unlisted subtypes fall back to the radio's own name; three names map to
                        // "3G", and any other name is returned unchanged.
                        networkType = activeNetworkInfo.getSubtypeName();
                        if (networkType.equalsIgnoreCase("TD-SCDMA")
                                || networkType.equalsIgnoreCase("WCDMA")
                                || networkType.equalsIgnoreCase("CDMA2000")) {
                            networkType = "3G";
                        }
                        break;
                }
            } else {
                networkType = "error";
            }
        }
        return networkType;
    }


    public static boolean isLandscape(Activity activity) {
        // A null activity counts as not landscape.
        return activity != null && activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenHeight(@NonNull Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        Point screenSize = new Point();
        // getRealSize includes system decorations, so this is the full panel height, not the app
        // window height; -1 means no WindowManager.
        windowManager.getDefaultDisplay().getRealSize(screenSize);
        return screenSize.y;
    }

    public static String getManufacturer() {
        if (manufacturer == null) {
            manufacturer = Build.MANUFACTURER;
        }
        return manufacturer;
    }

    public static boolean isRotatedSideways(final Context context) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final Display display = windowManager.getDefaultDisplay();
        // Rotation is relative to the display's natural orientation, so a device whose natural
        // orientation is landscape reports false at 0 degrees.
        final int rotation = display.getRotation();
        final int degrees;
        switch (rotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            case Surface.ROTATION_0:
            default:
                degrees = 0;
                break;
        }

        return degrees == 90 || degrees == 270;
    }

    public static boolean isNotFullscreen(@NonNull Activity activity) {
        // True when the FLAG_FULLSCREEN bit is clear in the window's layout flags.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0;
    }

    public static int getNavigationBarHeight() {
        int result = 0;
        Resources resources = Resources.getSystem();
        // Looks up the platform dimension by name; 0 when it is absent. It does not check whether
        // a navigation bar is actually shown.
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId != 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static int getScreenWidth(@NonNull Context context) {
        Point point = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return -1;
        }
        // Full physical width including decorations; -1 when there is no WindowManager.
        windowManager.getDefaultDisplay().getRealSize(point);
        return point.x;
    }

    public static String getUuid(Context context) {
        // Resolution order: memory cache, then the stored preference, then a new random id, which
        // is saved so later runs reuse it until app data is cleared.
        if (!IntentUtils.isAnyEmpty(uuid)) {
            return uuid;
        }
        uuid = PrefsStore.getPref(context, "uuid");
        if (IntentUtils.isAnyEmpty(uuid)) {
            // Produces "uuid_" followed by a 36-character random UUID string.
            uuid = "uuid_" + UUID.randomUUID().toString();
            PrefsStore.putString(context, "uuid", uuid);
        }
        return uuid;
    }

    // True when the manufacturer is unknown or Xiaomi, or the brand is one of the listed brands.
    public static boolean isXiaomiBrand() {
        String manufacturer = getManufacturer();
        // A manufacturer equal to the first list entry, in any case, short-circuits to true.
        // Otherwise the brand decides: brand "ABC" lowercases to "abc", which matches no entry, so
        // the result is false.
        if (manufacturer != null && !"xiaomi".equalsIgnoreCase(manufacturer)) {
            String brand = getBrand();
            // An empty brand or brand list counts as not Xiaomi.
            if (xiaomiBrands != null && !xiaomiBrands.isEmpty() && !TextUtils.isEmpty(brand)) {
                if (xiaomiBrands.contains(brand.toLowerCase())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public static void fetchAdvertisingIdAsync(final Context context) {
        // Returns at once; the blocking lookup runs on the shared pool, and its result appears
        // later in AppInfo's token.
        Runnable task = () -> fetchAdvertisingId(context);
        BackgroundExecutor.executor.execute(task);
    }

    public static boolean isDarkMode(Context context) {
        // Masks uiMode down to its night bits and compares them with UI_MODE_NIGHT_YES.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private static String getBrand() {
        if (DeviceInfo.brand == null) {
            DeviceInfo.brand = Build.BRAND;
        }
        return DeviceInfo.brand;
    }

    public static void fetchAdvertisingId(Context context) {
        // reads the advertising id through reflection
        try {
            Class<?> advertisingIdClientClass = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            Method getAdvertisingIdInfoMethod = advertisingIdClientClass.getMethod("getAdvertisingIdInfo", Context.class);
            // Static method, hence the null receiver; this call blocks on the library's service
            // connection, which is why callers go through fetchAdvertisingIdAsync.
            Object adInfo = getAdvertisingIdInfoMethod.invoke(null, context);
            Method getIdMethod = adInfo.getClass().getMethod("getId");
            String id = (String) getIdMethod.invoke(adInfo);
            // Only a non-empty id other than the compared constant is stored; in every other case,
            // including any exception, the token keeps its previous value.
            if (!TextUtils.isEmpty(id) && !id.equals("00000000-0000-0000-0000-000000000000")) {
                AppInfo.Holder.instance.token = id;
                return;
            }
        } catch (Exception e) {
            Log.d("GAID", "id.err : " + e.getMessage());
        }

    }
}
