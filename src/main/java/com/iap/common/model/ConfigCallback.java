/*
 * Handles the loaded configuration JSON from the billing service. It stores the raw text in the
 * AppInfo singleton, starts floating views with the client's activity reference unless the client
 * runs the old plugin, and derives the client's subscribeRegions list from the
 * "subscribeRegionList" array. Failure only logs the message, leaving earlier values in place.
 */
package com.iap.common.model;

import android.util.Log;

import com.iap.common.floating.model.FloatManager;
import com.iap.common.floating.model.StringBuilderUtil;
import com.iap.common.util.IntentUtils;
import com.xiaomi.billingclient.IBillingResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigCallback extends IBillingResultCallback.Stub {

    public final IBillingClientImpl client;

    public ConfigCallback(IBillingClientImpl client) {
        this.client = client;
    }

    @Override
    public final void onResponse(String data) {
        Log.d(client.tag, "loadConfig：originalJson = " + data);
        AppInfo.Holder.instance.configJson = data;
        if (!client.isOldPlugin()) {
            FloatManager.FloatManagerHolder.INSTANCE.start(client.activityRef, data);
        }
        // Extract the regions in which subscriptions are supported
        List regionList;
        // Invalid JSON yields an empty list, so subscribeRegions is non-null after every
        // successful response.
        if (IntentUtils.isInvalidJson(data)) {
            regionList = Collections.emptyList();
        } else {
            ArrayList parsedList = new ArrayList<>();
            try {
                JSONArray regionArray = new JSONObject(data).optJSONArray("subscribeRegionList");
                if (regionArray != null && regionArray.length() > 0) {
                    for (int i = 0; i < regionArray.length(); i++) {
                        parsedList.add(regionArray.getString(i));
                    }
                }
            } catch (JSONException e) {
                Log.d("e", StringBuilderUtil.newStringBuilder("parseSupportSubscribeRegionList fail \uff1a ").append(e.getMessage()).toString());
            }
            // A missing or empty array gives an empty list, and if parsing throws partway, the
            // strings already added are kept. Example: ["IN","ID"] gives a two-element list.
            regionList = parsedList;
        }
        client.subscribeRegions = regionList;
    }

    @Override
    public final void onResult(int code, final String message) {
        Log.d(client.tag, message);
    }

}
