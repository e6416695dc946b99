/*
 * Builds the JSON description of the SDK attached to requests.
 */
package com.iap.common.util;

import com.iap.common.model.AppInfo;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkInfoBuilder {
    /**
     * @param process value stored under "process"
     * @return content of sdk type and version
     */
    public static synchronized JSONObject buildSdkInfo(int process) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null value for a key makes JSONObject.put remove it, so a null package name or
            // payment mode leaves that key out. Keys here are never null, so the catch is not
            // reached through them.
            jsonObject.put("process", process);
            AppInfo appInfo = AppInfo.Holder.instance;
            jsonObject.put("packageName", appInfo.packageName);
            jsonObject.put("sdk_type", appInfo.paymentMode);
            // The SDK version number is fixed at 117.
            jsonObject.put("iap_sdk_v", 117);
            jsonObject.put("iap_sdk_system_time", System.currentTimeMillis());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
