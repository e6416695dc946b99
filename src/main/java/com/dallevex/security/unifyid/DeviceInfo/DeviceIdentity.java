/*
 * Collects device and SIM identifiers: a DRM-derived device ID, telephony fields, the SIM cards in
 * the system siminfo table, and call-capable phone accounts. The telephony getters share one
 * pattern: check READ_PHONE_STATE, and return "" on denial, null or exception. Each such case
 * records a ReportConfig status code under that field's key, so a caller can tell why a value is
 * empty. getMultiCardInfo stores its result in simCache, so the provider is queried again only
 * until a query succeeds without an exception.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaDrm;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dallevex.security.hydeviceid.ReportConfig;

import java.util.List;
import java.util.UUID;

public final class DeviceIdentity {
    /**
     * Shared cache returned by getMultiCardInfo; every caller receives this same instance.
     */
    public static SimCardsInfo simCache = new SimCardsInfo();

    public static final class SimCardsInfo{
        public String cardsText = "";
        /**
         * -2 means "not queried yet", -1 means the provider returned no cursor, and any other
         * value is the number of rows read.
         */
        public int cardCount = -2;
    }

    public static String getDrmDeviceId(){
        // Identifies the DRM scheme that MediaDrm opens; the device ID comes from that scheme's
        // deviceUniqueId property.
        UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
        String wideVineId = "";
        MediaDrm wvDrm = null;
        try {
            wvDrm = new MediaDrm(WIDEVINE_UUID);
            byte[] widevineId = wvDrm.getPropertyByteArray("deviceUniqueId");
            StringBuilder builder = new StringBuilder();
            for (byte b : widevineId) {
                // Writes two lowercase hex digits per byte. %x treats a negative byte as unsigned,
                // so bytes 0x0A and 0xFF give "0aff".
                builder.append(String.format("%02x", b));
            }
            wideVineId = builder.toString();
        } catch (Exception e) {
            wideVineId = "";
        }finally {
            if (wvDrm != null) {
                // The DRM object is freed in finally, with release on the listed older API levels
                // and close from API 28, even when reading the property failed.
                if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.JELLY_BEAN_MR2 &&
                        Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                    wvDrm.release();
                }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    wvDrm.close();
                }
            }

        }

        return wideVineId;
    }


    //电话信息 start
    @SuppressLint("MissingPermission")
    public static String getIccid(Context context) {
        // Returns the SIM serial number, or "" with a status code recorded under "iccid".
        String iccid = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED){
                ReportConfig.getInstance().putCode("iccid", ReportConfig.code10100);
                return "";
            }
            // From API 29 the serial is not requested at all. The method returns "" and records
            // code10302, the same code used for an exception.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                String tmp =tm.getSimSerialNumber();
                // A null result records code10000. Any exception records code10302.
                if(tmp == null){
                    iccid = "";
                    ReportConfig.getInstance().putCode("iccid", ReportConfig.code10000);
                }else{
                    iccid = tmp;
                }
            }else {
                iccid = "";
                ReportConfig.getInstance().putCode("iccid", ReportConfig.code10302);
            }
        } catch (Exception e) {
            e.printStackTrace();
            iccid = "";
            ReportConfig.getInstance().putCode("iccid", ReportConfig.code10302);
        }
        return iccid;
    }


    @SuppressLint("MissingPermission")
    public static String getTelephoneNumber(Context context) {
        String telephoneNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED){
                ReportConfig.getInstance().putCode("telephoneNumber", ReportConfig.code10100);
                return "";
            }
            String tmp =tm.getLine1Number();
            if(tmp == null){
                telephoneNumber = "";
                ReportConfig.getInstance().putCode("telephoneNumber", ReportConfig.code10000);
            }else{
                telephoneNumber =  tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            telephoneNumber = "";
            ReportConfig.getInstance().putCode("telephoneNumber", ReportConfig.code10302);
        }
        return telephoneNumber;
    }

    /**
     * Returns the voicemail number, with the same three status codes recorded under
     * "voiceMailNumber".
     */
    @SuppressLint("MissingPermission")
    public static String getVoiceMailNumber(Context context) {
        String voiceMailNumber = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED){
                ReportConfig.getInstance().putCode("voiceMailNumber", ReportConfig.code10100);
                return "";
            }
            String tmp =tm.getVoiceMailNumber();
            if(tmp == null){
                voiceMailNumber = "";
                ReportConfig.getInstance().putCode("voiceMailNumber", ReportConfig.code10000);
            }else{
                voiceMailNumber = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            voiceMailNumber = "";
            ReportConfig.getInstance().putCode("voiceMailNumber", ReportConfig.code10302);
        }
        return voiceMailNumber;
    }

    /**
     * Reads the network operator name, unlike getSimOperatorName, which reads the SIM provider
     * name. Status codes go under "networkOperatorName".
     */
    @SuppressLint("MissingPermission")
    //这里的getNetworkOperatorName是基站归属运营商名称
    public static String getNetworkOperatorName(Context context) {
        String  networkOperatorName = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED){
                ReportConfig.getInstance().putCode("networkOperatorName", ReportConfig.code10100);
                return "";
            }
            String tmp =tm.getNetworkOperatorName();
            if(tmp == null){
                networkOperatorName = "";
                ReportConfig.getInstance().putCode("networkOperatorName", ReportConfig.code10000);
            }else{
                networkOperatorName = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            networkOperatorName = "";
            ReportConfig.getInstance().putCode("networkOperatorName", ReportConfig.code10302);
        }
        return networkOperatorName;
    }

    /**
     * Returns the SIM provider name, with status codes recorded under "simOperatorName".
     */
    @SuppressLint("MissingPermission")
    public static String getSimOperatorName(Context context) {
        String  simOperatorName = "";
        try {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED){
                ReportConfig.getInstance().putCode("simOperatorName", ReportConfig.code10100);
                return "";
            }
            String tmp =tm.getSimOperatorName();
            if(tmp == null){
                simOperatorName = "";
                ReportConfig.getInstance().putCode("simOperatorName", ReportConfig.code10000);
            }else{
                simOperatorName = tmp;
            }
        } catch (Exception e) {
            e.printStackTrace();
            simOperatorName = "";
            ReportConfig.getInstance().putCode("simOperatorName", ReportConfig.code10302);
        }
        return simOperatorName;
    }

    /**
     * Reads every row of the siminfo provider table and caches the card count and a flat text
     * list. An exception records code10302 under "multiCardInfo" and leaves cardCount at -2, so
     * the next call queries again. A null cursor stores -1, which is then cached like a success.
     */
    @SuppressLint("MissingPermission")
    public static SimCardsInfo getMultiCardInfo(Context context) {
        if(simCache.cardCount!=-2){
            return simCache;
        }
        Cursor cursor = null;
        try {
            StringBuilder builder = new StringBuilder();
            int cardCount = -1;
            // 从系统 siminfo 表读取每张卡的 icc_id 与名称
            Uri uri = Uri.parse("content://telephony/siminfo");
            ContentResolver resolver = context.getContentResolver();
            cursor = resolver.query(uri, new String[] {
                            "_id",
                            "sim_id",
                            "icc_id",
                            "display_name"},
                    "0=0", new String[]{}, null);
            if(cursor != null){
                int itemCount = 0;
                while(cursor.moveToNext()){
                    itemCount++;
                    String iccid = cursor.getString(cursor.getColumnIndex("icc_id"));
                    String displayName = cursor.getString(cursor.getColumnIndex("display_name"));
                    int simid = cursor.getInt(cursor.getColumnIndex("sim_id"));
                    int subscription_id = cursor.getInt(cursor.getColumnIndex("_id"));
                    // Builds a comma-separated list: rows (A, X) and (B, Y) give "A,X,B,Y". The
                    // isLast check keeps a trailing comma off the end, and a null column is
                    // appended as the text "null".
                    builder.append(iccid).append(",").append(displayName);
                    if(!cursor.isLast()){
                        builder.append(",");
                    }
                }
                cardCount = itemCount;
            }

            simCache.cardCount = cardCount;
            simCache.cardsText = builder.toString();
        }catch (Exception e){
            ReportConfig.getInstance().putCode("multiCardInfo", ReportConfig.code10302);
            e.getStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return simCache;
    }

    /**
     * Returns JSON shaped like {"phoneAccount":[{"uri","label","desp","enable","id","component"},
     * ...]}. The permission check runs before the version check, so a denied permission records
     * code10100 on any API level, never code10301. No try block guards the telecom calls, so their
     * exceptions reach the caller.
     */
    @SuppressLint("MissingPermission")
    @TargetApi(Build.VERSION_CODES.M)
    public static String getPhoneAccounts(Context context){
        if(context.checkPermission(Manifest.permission.READ_PHONE_STATE, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED){
            ReportConfig.getInstance().putCode("phoneAccount", ReportConfig.code10100);
            return "";
        }

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            ReportConfig.getInstance().putCode("phoneAccount", ReportConfig.code10301);
            return "";
        }
        List<PhoneAccountHandle> phoneAccountHandles = context.getSystemService(TelecomManager.class).getCallCapablePhoneAccounts();

        JsonObject json = new JsonObject();
        JsonArray phoneAccoutJsonArray = new JsonArray();
        for(PhoneAccountHandle handle : phoneAccountHandles){
            PhoneAccount phoneAccount = context.getSystemService(TelecomManager.class).getPhoneAccount(handle);
            JsonObject phoneAccoutJson = new JsonObject();
            // An account may have no address or short description; those are sent as null.
            phoneAccoutJson.addProperty("uri",phoneAccount.getAddress() == null ? null : phoneAccount.getAddress().toString());
            phoneAccoutJson.addProperty("label",phoneAccount.getLabel().toString());
            phoneAccoutJson.addProperty("desp",phoneAccount.getShortDescription() == null ? null : phoneAccount.getShortDescription().toString());
            phoneAccoutJson.addProperty("enable",phoneAccount.isEnabled());
            phoneAccoutJson.addProperty("id",handle.getId());
            phoneAccoutJson.addProperty("component",handle.getComponentName().toString());
            phoneAccoutJsonArray.add(phoneAccoutJson);
        }
        json.add("phoneAccount", phoneAccoutJsonArray);
        return json.toString();
    }

}
