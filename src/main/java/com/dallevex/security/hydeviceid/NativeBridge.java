package com.dallevex.security.hydeviceid;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dallevex.security.SecurityCore;
import com.dallevex.security.SecurityListener;
import com.dallevex.security.unifyid.DeviceInfo.AppInfo;
import com.dallevex.security.unifyid.DeviceInfo.BatteryMonitor;
import com.dallevex.security.unifyid.DeviceInfo.ContextHolder;
import com.dallevex.security.unifyid.DeviceInfo.DeviceStorage;
import com.dallevex.security.unifyid.DeviceInfo.DisplayInfo;
import com.dallevex.security.unifyid.DeviceInfo.DeviceIdentity;
import com.dallevex.security.unifyid.DeviceInfo.MobileNetworkClassifier;
import com.dallevex.security.utils.AppContextProvider;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Static entry points for the hydeviceid native library. Most lookups are keyed switches, and each
 * has its own fallback for a missing context or an unknown key.
 */
public class NativeBridge {


    public static boolean nativeModuleLoaded = false;

    public NativeBridge() {
    }

    static {
        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch below. On
        // any load failure the flag stays false, and the native methods at the end of the class
        // must not be called.
        try {
            System.loadLibrary("hydeviceid");
            nativeModuleLoaded = true;
        } catch (Exception e) {
            e.printStackTrace();
            nativeModuleLoaded = false;
        } catch (UnsatisfiedLinkError e) {
            nativeModuleLoaded = false;
        }

    }

    public static boolean isFeatureEnabled(int pid) {
        return AppContextProvider.isCurrentProcessMain(pid);
    }

    /**
     * method 0 sends a POST and method 1 sends a GET, which carries no body. Any other value
     * throws inside the try and ends as a null return. The body is built before the method is
     * checked, so a GET still gzips the data.
     */
    public static byte[] sendRequest(int method, String url, boolean ignoredFlag, boolean ignoredOption, byte[] data, String contentType) {
        HashMap<String, Object> map = new HashMap();
        map.put("iVersion", 4);
        // The request id is in seconds, not milliseconds.
        map.put("iRequestId", System.currentTimeMillis() / 1000L);
        map.put("sServantName", "huyaudbapkureui");
        map.put("sFuncName", "dfpReportAlias");
        Gson gson = new Gson();
        HashMap<String, Object> tReqMap = new HashMap();
        HashMap codeMap = new HashMap();
        codeMap.put("appid", AppInfo.appId);
        codeMap.put("terminal", "android");
        // Each gzipped byte is boxed into this list so Gson writes a JSON array of signed numbers
        // from -128 to 127, not a string.
        ArrayList byteArray = new ArrayList();

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(data);
            gos.close();
            byte[] bytes = bos.toByteArray();
            for (int i = 0; i < bytes.length; ++i) {
                byteArray.add(bytes[i]);
            }
        } catch (IOException e) {
            return null;
        }
        codeMap.put("codeData", byteArray);
        tReqMap.put("tReq", codeMap);
        // sBuffer holds the inner request as a JSON string inside the outer JSON, so the payload
        // is encoded twice.
        map.put("sBuffer", gson.toJson(tReqMap));
        byte[] postdata = gson.toJson(map).getBytes();
        HttpURLConnection connection = null;
        OutputStream out = null;
        InputStream responseStream = null;
        byte[] result = null;

        try {
            connection = (HttpURLConnection) (new URL(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestProperty("i-ver", "1");
            if ("json".equals(contentType)) {
                connection.setRequestProperty("Content-type", "application/json");
            } else {
                connection.setRequestProperty("Content-type", "application/octet-stream");
            }
            // The request method must be set before connect(); after connecting, HttpURLConnection
            // rejects the change.
            if (method == 1) {
                connection.setUseCaches(false);
                connection.setRequestMethod("GET");
                connection.connect();
            } else {
                if (method != 0) {
                    throw new Exception("unSupport ContentType");
                }

                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                connection.setUseCaches(false);
                connection.connect();
                out = new DataOutputStream(connection.getOutputStream());
                out.write(postdata);
                out.flush();
            }

            // Only status 200 produces a body. Any other status, or any error thrown above, leaves
            // result null, and the method returns null.
            if (connection.getResponseCode() == 200) {
                responseStream = new BufferedInputStream(connection.getInputStream());
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                byte[] buffer = new byte[256];

                int read;
                // read() returns -1 at end of stream, which ends the loop.
                while ((read = responseStream.read(buffer)) > 0) {
                    bos.write(buffer, 0, read);
                }

                result = bos.toByteArray();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            try {
                if (responseStream != null) {
                    responseStream.close();
                }

                if (out != null) {
                    out.close();
                }

                if (connection != null) {
                    connection.disconnect();
                }
            } catch (Exception ignored) {
            }

        }

        if (result == null) {
            return null;
        }

        byte[] reply = null;
        // This unwraps the double encoding. The sBuffer string is parsed again and only tRsp is
        // re-serialized. If either key is missing, the method returns null even though the HTTP
        // call succeeded.
        HashMap responseMap = gson.fromJson(new String(result), HashMap.class);
        if (responseMap != null && responseMap.containsKey("sBuffer")) {
            HashMap bufferMap = gson.fromJson((String)responseMap.get("sBuffer"), HashMap.class);
            if (bufferMap != null && bufferMap.containsKey("tRsp")) {
                reply = gson.toJson(bufferMap.get("tRsp")).getBytes();
            }
        }

        return reply;
    }

    /**
     * An exception from one listener propagates, and the remaining listeners are not called.
     */
    public static void dispatchEvent(String eventName) {
        for (SecurityListener listener : SecurityCore.getInstance().listeners) {
            listener.onEvent(eventName);
        }
    }

    /**
     * Returns null when no application context is held and for unknown keys. Some keys return
     * fixed strings without reading the device.
     */
    public static String getDeviceInfo(int key) {
        Context context = ContextHolder.appContext;
        if (context == null) {
            return null;
        } else {
            switch (key) {
                case 1:
                    return AppInfo.getAppId();
                case 2: {
                    // This uses AppContextProvider's context, not the ContextHolder one checked
                    // above.
                    Context appContext = AppContextProvider.getAppContext();
                    PackageManager pmTemp = appContext.getPackageManager();
                    String appVersionName = null;
                    try {
                        appVersionName = pmTemp.getPackageInfo(appContext.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    return appVersionName;
                }
                case 9:
                    // A fixed value; no hardware address is read.
                    String macAddress = "02:00:00:00:00:00";
                    return macAddress;
                case 11:
                    String sdCardId = "[]";
                    return sdCardId;
                case 12:
                    return DisplayInfo.getScreenSize(context);
                case 13:
                    return "";
                case 14:
                    return DeviceIdentity.getIccid(context);
                case 15:
                    return DeviceIdentity.getTelephoneNumber(context);
                case 16:
                    return DeviceIdentity.getSimOperatorName(context);
                case 17:
                    return DeviceIdentity.getNetworkOperatorName(context);
                case 18:
                    return DeviceIdentity.getVoiceMailNumber(context);
                case 19:
                    return DeviceIdentity.getMultiCardInfo(context).cardsText;
                case 20:
                    return "1.14.9-public";
                case 24:
                    return DisplayInfo.isLargeScreen(context);
                case 25: {
                    // Diagonal in inches from pixels divided by density. For example, 1080 px at
                    // 400 dpi is 2.7 and 1920 px at 400 dpi is 4.8, and sqrt(7.29 + 23.04) is
                    // about 5.51.
                    WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    DisplayMetrics dm = new DisplayMetrics();
                    display.getMetrics(dm);
                    double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                    double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
                    double screenInches = Math.sqrt(x + y);  //计算得到屏幕物理尺寸
                    return String.valueOf(screenInches);
                }
                case 121:
                    return DisplayInfo.getRealScreenJson(context);
                case 201: {
                    // Produces one "package&&version;" entry per package. A null or empty version
                    // gives "package&&;", e.g. "a.b&&1.0;c.d&&;". A null list gives "unknown".
                    List<PackageInfo> packageinfos = context.getPackageManager().getInstalledPackages(0);
                    String result = "";
                    if (packageinfos == null) {
                        return "unknown";
                    } else {
                        for(int i = 0; i < packageinfos.size(); ++i) {
                            String appPackageName = "";
                            String appVersionName = "";
                            String appName = "";
                            PackageInfo packageinfo = packageinfos.get(i);
                            appPackageName = packageinfo.packageName;
                            appVersionName = packageinfo.versionName;
                            appName = packageinfo.applicationInfo.name;
                            result = StringUtils.concat(result + appPackageName, "&&");
                            if (appVersionName == null || appVersionName.length() == 0) {
                                result = StringUtils.concat(result, ";");
                            } else {
                                result = StringUtils.concat(StringUtils.concat(result, appVersionName), ";");
                            }
                        }
                        return result;
                    }
                }
                case 202: {
                    PackageManager pm = context.getPackageManager();
                    String systemAppPackages = "";
                    String thirdAppPackages = "";
                    String thirdAppLabels = "";
                    List<PackageInfo> packageinfos = pm.getInstalledPackages(0);
                    for(int i = 0; i < packageinfos.size(); ++i) {
                        String appPackageName = "";
                        String appVersionName = "";
                        PackageInfo packageinfo = packageinfos.get(i);
                        appPackageName = packageinfo.packageName;
                        appVersionName = packageinfo.versionName;
                        ApplicationInfo applicationInfo = packageinfo.applicationInfo;

                        boolean isSystemApp = (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        if (isSystemApp) {
                            systemAppPackages = StringUtils.concat(systemAppPackages + appPackageName,"&&");
                            if (appVersionName == null || appVersionName.length() == 0) {
                                systemAppPackages = StringUtils.concat(systemAppPackages,";");
                            } else {
                                systemAppPackages = StringUtils.concat(StringUtils.concat(systemAppPackages,appVersionName), ";");
                            }
                        } else {
                            String label = "";
                            // A failed label lookup leaves the label empty, so thirdAppLabels
                            // keeps one entry per thirdAppPackageName entry, in the same order.
                            try {
                                label = pm.getApplicationLabel(applicationInfo).toString();
                            } catch (Exception ignored) {
                            }
                            thirdAppPackages = StringUtils.concat(thirdAppPackages + appPackageName, "&&");
                            thirdAppLabels = StringUtils.concat(thirdAppLabels + label, ";");
                            if (appVersionName == null || appVersionName.length() == 0) {
                                thirdAppPackages = StringUtils.concat(thirdAppPackages, ";");
                            } else {
                                thirdAppPackages = StringUtils.concat(StringUtils.concat(thirdAppPackages, appVersionName), ";");
                            }
                        }
                    }

                    Map<String, String> map = new HashMap();
                    map.put("systemAppPackageName", systemAppPackages);
                    map.put("thirdAppPackageName", thirdAppPackages);
                    map.put("thirdAppLabels", thirdAppLabels);
                    Gson gson = (new GsonBuilder()).disableHtmlEscaping().create();
                    return gson.toJson(map);
                }
                case 204:
                    return AppInfo.getInstallTimeJson(context);
                case 205:
                    return AppInfo.extraTag;
                case 206:
                    return AppInfo.extraValue;
                case 300:
                    return DeviceIdentity.getPhoneAccounts(context);
                case 304:
                    return DeviceIdentity.getDrmDeviceId();
                case 305:
                    return Settings.System.getString(context.getContentResolver(), "android_id");
                case 306:
                    return "";
                case 403:
                    // Every battery key calls register() before reading the monitor's fields.
                    BatteryMonitor.register();
                    return String.valueOf(BatteryMonitor.instance.voltage);
                case 404:
                    BatteryMonitor.register();
                    return String.valueOf(BatteryMonitor.instance.plugged);
                case 405:
                    BatteryMonitor.register();
                    return String.valueOf(BatteryMonitor.instance.currentNow);
                case 406:
                    BatteryMonitor.register();
                    return String.valueOf(BatteryMonitor.instance.power);
                case 500:
                    return new Gson().toJson(ReportConfig.properties);
                case 501:
                    return "";
                default:
                    return null;
            }
        }
    }

    /**
     * Returns -1 when no context is held and -2 for an unknown key, so callers can tell the two
     * cases apart.
     */
    public static long getDeviceInfoLong(int key) {
        Context context = ContextHolder.appContext;
        if (context == null) {
            return -1L;
        } else {
            long value;
            AudioManager am;
            switch (key) {
                case 3:
                    return DeviceStorage.getTotalMemoryKb(context);
                case 4:
                    return DeviceStorage.getDataTotalKb();
                case 5:
                    return DeviceStorage.getDataAvailableKb();
                case 6:
                    return DeviceStorage.getExternalTotalKb();
                case 7:
                    // Network codes are 1 for offline, 4 for Wi-Fi, 3 for Ethernet, and 2 for
                    // unknown, SIM not ready, or any failure. Mobile networks map to 5-13 by
                    // operator group and generation.
                    boolean isOnline = false;
                    byte network_type;
                    try {
                        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                        if (networkInfo != null) {
                            isOnline = networkInfo.isConnected() || networkInfo.isAvailable() && networkInfo.isConnectedOrConnecting();
                        }
                    } catch (Throwable ignored) {
                    }

                    if (!isOnline) {
                        network_type = 1;
                    } else {
                        try {
                            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                            // WIFI_STATE_ENABLED reports that the Wi-Fi radio is on, not that the
                            // active network is Wi-Fi, so that network's type must be TYPE_WIFI too.
                            if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                                    && ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                                network_type = 4;
                            } else {
                                ConnectivityManager connect = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
                                int generation;
                                // A null active network throws here, and the catch below turns
                                // that into 2.
                                if (connect.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_ETHERNET) {
                                    network_type = 3;
                                } else {
                                    TelephonyManager telManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                                    String operator = telManager.getSimOperator();
                                    byte mobileType;
                                    // The operator string is the MCC+MNC of the SIM, and the codes
                                    // below split it into three groups.
                                    if (telManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                                        mobileType = 2;
                                    } else if (operator.equals("46000")
                                            || operator.equals("46002")
                                            || operator.equals("46007")
                                            || operator.equals("46020")) {
                                        // Generations 1, 2 and 3 from the classifier map to
                                        // consecutive codes within each group. Any other result
                                        // falls back to 2.
                                        generation = MobileNetworkClassifier.getGeneration(connect);
                                        if (generation == 1) {
                                            mobileType = 8;
                                        } else if (generation == 2) {
                                            mobileType = 9;
                                        } else if (generation == 3) {
                                            mobileType = 10;
                                        } else {
                                            mobileType = 2;
                                        }
                                    } else if (!operator.equals("46001") && !operator.equals("46006")) {
                                        if (!operator.equals("46003") && !operator.equals("46005")) {
                                            mobileType = 2;
                                        } else {
                                            generation = MobileNetworkClassifier.getGeneration(connect);
                                            if (generation == 1) {
                                                mobileType = 11;
                                            } else if (generation == 2) {
                                                mobileType = 12;
                                            } else if (generation == 3) {
                                                mobileType = 13;
                                            } else {
                                                mobileType = 2;
                                            }
                                        }
                                    } else {
                                        generation = MobileNetworkClassifier.getGeneration(connect);
                                        if (generation == 1) {
                                            mobileType = 5;
                                        } else if (generation == 2) {
                                            mobileType = 6;
                                        } else if (generation == 3) {
                                            mobileType = 7;
                                        } else {
                                            mobileType = 2;
                                        }
                                    }

                                    network_type = mobileType;
                                }
                            }
                        } catch (Exception e) {
                            network_type = 2;
                        }
                    }

                    return network_type;
                case 20:
                    return DeviceIdentity.getMultiCardInfo(context).cardCount;
                case 21:
                    return DeviceStorage.getExternalAvailableKb();
                case 22:
                    // Screen size is cached on DisplayInfo, and 0 means it has not been read yet.
                    // The same rule applies to the height below.
                    if (DisplayInfo.screenWidth == 0) {
                        DisplayInfo.getScreenSize(context);
                    }

                    return DisplayInfo.screenWidth;
                case 23:
                    if (DisplayInfo.screenHeight == 0) {
                        DisplayInfo.getScreenSize(context);
                    }

                    return DisplayInfo.screenHeight;
                case 130:
                case 131:
                    value = 0L;
                    break;
                case 203:
                    value = 0L;
                    break;
                case 401:
                    BatteryMonitor.register();
                    // 99999 is returned when the battery intent lacks the extra.
                    value = BatteryMonitor.batteryStatus.getIntExtra("voltage", 99999);
                    break;
                case 402:
                    BatteryMonitor.register();
                    value = BatteryMonitor.batteryStatus.getIntExtra("temperature", 99999);
                    break;
                case 601:
                    am = (AudioManager)AppContextProvider.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    value = am.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
                    break;
                case 602:
                    am = (AudioManager)AppContextProvider.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    value = am.getStreamVolume(AudioManager.STREAM_SYSTEM);
                    break;
                case 603:
                    am = (AudioManager)AppContextProvider.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    value = am.getStreamVolume(AudioManager.STREAM_RING);
                    break;
                case 604:
                    am = (AudioManager)AppContextProvider.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    value = am.getStreamVolume(AudioManager.STREAM_MUSIC);
                    break;
                case 605:
                    am = (AudioManager)AppContextProvider.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    value = am.getStreamVolume(AudioManager.STREAM_ALARM);
                    break;
                case 606:
                    am = (AudioManager)AppContextProvider.getAppContext().getSystemService(Context.AUDIO_SERVICE);
                    value = am.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
                    break;
                default:
                    value = -2L;
            }

            return value;
        }
    }

    /**
     * Returns the MD5 digest as lowercase hex. Any failure, including a missing file, returns an
     * empty string.
     */
    public static String md5OfFile(String absPath) {
        MessageDigest messageDigest;
        FileInputStream in;
        String result = "";

        try {
            byte[] buffer = new byte[1024];
            messageDigest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(absPath);

            int len;

            while((len = in.read(buffer)) != -1) {
                messageDigest.update(buffer, 0, len);
            }

            in.close();
            BigInteger bigInt = new BigInteger(1, messageDigest.digest());
            result = String.format("%032x", bigInt);
        } catch (Exception e) {
        }

        return result;
    }


    /**
     * These native methods require the library to have loaded, i.e. nativeModuleLoaded is true.
     */
    public static native void init();

    public static native String getCDIDNative();
    public static native String getSDIDNative();


}
