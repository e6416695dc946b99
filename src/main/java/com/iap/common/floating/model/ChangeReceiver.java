/*
 * Forwards each broadcast it receives to its FloatManager. With a live activity it calls
 * onConfigChanged; without one it dismisses the floating views instead.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class ChangeReceiver extends BroadcastReceiver {
    public final FloatManager manager;

    public ChangeReceiver(FloatManager floatManager) {
        manager = floatManager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(manager.tag, "ChangeReceiver = ");
        Activity activity = manager.getActivity();
        // A null activity leaves nothing to lay the views out against, so they are removed rather
        // than updated.
        if (activity == null) {
            manager.dismissAll();
            return;
        }
        manager.onConfigChanged(activity);
    }
}
