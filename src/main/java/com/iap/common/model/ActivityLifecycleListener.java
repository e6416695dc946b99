/*
 * Ties floating-view handling to one activity's lifecycle by listening to every activity of the
 * application and acting only on the activity it was built with. Resuming that activity passes it
 * to the FloatManager singleton as a config change. Destroying it tears down floating views,
 * clears the client's activity reference and float flag, and unregisters the listener.
 */
package com.iap.common.model;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.floating.model.FloatManager;

public final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {

    public final IBillingClientImpl client;

    public final Activity activity;

    public ActivityLifecycleListener(IBillingClientImpl client, Activity activity) {
        this.client = client;
        this.activity = activity;
    }

    @Override
    public final void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public final void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public final void onActivityResumed(@NonNull Activity activity) {
        Log.d(client.tag, "onActivityResumed");
        // This is an identity comparison, because other activities of the same application also
        // trigger this callback and must be ignored.
        if (this.activity == activity) {
            FloatManager.FloatManagerHolder.INSTANCE.onConfigChanged(this.activity);
        }
    }

    @Override
    public final void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public final void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public final void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public final void onActivityDestroyed(@NonNull Activity activity) {
        Log.d(client.tag, "onActivityDestroyed");
        if (activity == this.activity) {
            // Floating views are dismissed only when the client is not on the old plugin, matching
            // ConfigCallback, which starts FloatManager only in that case.
            if (!client.isOldPlugin()) {
                FloatManager.FloatManagerHolder.INSTANCE.dismissAll();
            }
            client.activityRef = null;
            client.floatViewEnabled = false;
            // Unregistering here means the teardown runs at most once for each registration of
            // this listener.
            this.activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

}
