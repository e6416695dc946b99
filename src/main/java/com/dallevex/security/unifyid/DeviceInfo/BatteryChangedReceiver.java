/*
 * Copies each battery-changed broadcast into the shared BatteryMonitor singleton. While the device
 * is on AC, USB or wireless power, it also derives charging power from current and voltage.
 */
package com.dallevex.security.unifyid.DeviceInfo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

public final class BatteryChangedReceiver extends BroadcastReceiver {
    public final BatteryMonitor monitor = BatteryMonitor.instance;

    @Override
    public final void onReceive(Context context,Intent intent){
        String action = intent.getAction();
        if (action == null || !action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            return;
        }
        monitor.plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        monitor.voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Uses the BatteryManager that BatteryMonitor.register stores before it registers this
            // receiver.
            monitor.currentNow = monitor.batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        }
        if (monitor.plugged == BatteryManager.BATTERY_PLUGGED_AC || monitor.plugged == BatteryManager.BATTERY_PLUGGED_USB || monitor.plugged ==BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            if (monitor.voltage != -1 && monitor.currentNow != -1) {
                // Current is in microamperes and voltage in millivolts, so this yields watts:
                // 1,500,000 µA and 4,000 mV give 1.5 × 4.0 = 6.0. When the device is unplugged,
                // power keeps its last value.
                monitor.power = (monitor.currentNow/1000000.0f)*(monitor.voltage/1000.0f);
            }
        }
    }
}
