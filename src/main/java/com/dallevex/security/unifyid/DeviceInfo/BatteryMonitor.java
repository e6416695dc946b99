/*
 * Holds one shared set of battery readings. BatteryChangedReceiver updates them once register has
 * subscribed it to battery-changed broadcasts.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.dallevex.security.utils.AppContextProvider;

public final class BatteryMonitor {
    public static Intent batteryStatus;
    public static BatteryMonitor instance = new BatteryMonitor();
    public BatteryChangedReceiver receiver;
    public BatteryManager batteryManager;
    /**
     * Guards register, so repeated calls leave a single receiver in place.
     */
    public boolean registered = false;
    public int         plugged = -1;
    public int         voltage = -1;
    public long        currentNow = 0;
    //功率（插电时计算）
    public float       power = -1;
    public static void register() {
        if(instance.registered){
            return;
        }
        Context appContext = AppContextProvider.getAppContext();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        // Set before registering because the receiver reads it on every broadcast, and the sticky
        // battery broadcast is delivered as soon as registration happens.
        instance.batteryManager = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
        instance.receiver = new BatteryChangedReceiver();
        // Battery-changed is a sticky broadcast, so this call returns the latest battery intent at
        // once.
        batteryStatus = appContext.registerReceiver(instance.receiver, filter);
        instance.registered = true;
    }
}
