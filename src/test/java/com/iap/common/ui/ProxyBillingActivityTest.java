/*
 * Robolectric tests that start ProxyBillingActivity with a sku extra and record each code it
 * broadcasts on a local action. Each test registers the recording receiver first, drives the
 * activity to an ending and idles the main looper so queued broadcasts arrive. It then asserts
 * that exactly one code was recorded, with the expected value.
 */
package com.iap.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The store's payment screen closed without a result (back pressed) must still answer the
 * purchases listener, or the pay flow waits forever; so must a store screen that cannot be started.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyBillingActivityTest {

    @Test
    public void storeClosedWithoutResultIsReportedAsCancelled() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> codes = purchaseCodes(app);

        Intent start = new Intent(app, ProxyBillingActivity.class).putExtra("sku", "gold_100");
        ProxyBillingActivity activity = Robolectric.buildActivity(ProxyBillingActivity.class, start).setup().get();
        activity.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // LocalBroadcastManager delivers sendBroadcast on the main looper, so the codes list stays
        // empty until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(1), codes);
    }

    @Test
    public void storeScreenThatCannotStartEndsThePayUnknown() {
        Context app = RuntimeEnvironment.getApplication();
        List<Integer> codes = purchaseCodes(app);
        // No store app handles the payment action: starting its screen throws.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        Intent start = new Intent(app, ProxyBillingActivity.class).putExtra("sku", "gold_100");
        ActivityController<ProxyBillingActivity> proxy = Robolectric.buildActivity(ProxyBillingActivity.class, start).setup();
        // The system destroys a screen that finished.
        if (proxy.get().isFinishing()) {
            // Destroy runs only when setup already left the screen finishing, as the system would
            // do; the assertion then expects exactly one code, 9.
            proxy.destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(9), codes);
    }

    private static List<Integer> purchaseCodes(Context app) {
        List<Integer> codes = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -100 is recorded when a broadcast has no code extra, so a missing extra makes
                // the equality check fail.
                codes.add(intent.getIntExtra("code", -100));
            }
        }, new IntentFilter("com.xiaomi.launch.billing.local.broad.action"));
        return codes;
    }
}
