package com.iap.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;

import com.iap.common.floating.model.FloatManager;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.ui.ProxyBillingActivity;
import com.xiaomi.mipicks.MiBillingService;
import com.xiaomi.mipicks.MiBillingStandIn;
import com.xiaomi.mipicks.MiPaymentActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs the store app stand-in (com.xiaomi.mipicks: MiBillingService and MiPaymentActivity) under
 * Robolectric the way the device would have it, and plays the system's part in starting its payment
 * screen. Payments stay unpaid unless the test calls MiBillingStandIn.setPaid(true).
 */
public final class MiStoreApp {

    private MiStoreApp() {
    }

    /**
     * Installs the store app: its package, its billing service behind the bind action (bindService
     * with action and package, as the client binds it, reaches the service's onBind binder) and its
     * payment screen behind the payment action. Starts the store with a fresh state.
     */
    public static void install(Context context) {
        Application app = (Application) context.getApplicationContext();
        MiBillingStandIn.reset();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = MiBillingStandIn.PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = MiBillingStandIn.PACKAGE;
        pm.installPackage(info);

        ComponentName service = new ComponentName(MiBillingStandIn.PACKAGE, MiBillingService.class.getName());
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter(MiBillingStandIn.ACTION_BIND));
        Intent bind = new Intent(MiBillingStandIn.ACTION_BIND).setPackage(MiBillingStandIn.PACKAGE);
        IBinder binder = Robolectric.buildService(MiBillingService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, binder);

        ComponentName payment = new ComponentName(MiBillingStandIn.PACKAGE, MiPaymentActivity.class.getName());
        pm.addActivityIfNotPresent(payment);
        IntentFilter paymentFilter = new IntentFilter(MiBillingStandIn.ACTION_PAYMENT);
        paymentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(payment, paymentFilter);

        // The client is a process-wide singleton that Robolectric keeps from test to test, bound to
        // an earlier test's application: it starts unconnected, as in a new process.
        ProxyBillingClient client = ProxyBillingClient.Holder.INSTANCE;
        client.billingManager = null;
        client.connectState = 0;
        client.isSetup = false;
        client.lastLaunchTime = 0L;
        // So is the float manager: an earlier test may have left its panel open, or closed its
        // activity (which makes it skip the next config).
        FloatManager floats = FloatManager.FloatManagerHolder.INSTANCE;
        floats.floatViewsDismissed = false;
        floats.isPanelShowing = false;
    }

    /**
     * Runs the payment the billing client started from launcher: ProxyBillingActivity starts, starts
     * the store's payment screen, which answers (cancelled, or paid after setPaid(true)), and the
     * answer goes back to ProxyBillingActivity, which reports it to the client's listener.
     */
    public static void completePayment(Activity launcher) {
        Intent proxyIntent = shadowOf(launcher).getNextStartedActivity();
        if (proxyIntent == null || proxyIntent.getComponent() == null
                || !ProxyBillingActivity.class.getName().equals(proxyIntent.getComponent().getClassName())) {
            throw new IllegalStateException("the billing client started no ProxyBillingActivity: " + proxyIntent);
        }
        ActivityController<ProxyBillingActivity> proxy = Robolectric.buildActivity(ProxyBillingActivity.class, proxyIntent).setup();
        ShadowActivity.IntentForResult request = shadowOf(proxy.get()).getNextStartedActivityForResult();
        ResolveInfo screen = request == null ? null
                : launcher.getPackageManager().resolveActivity(request.intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (screen == null || !MiPaymentActivity.class.getName().equals(screen.activityInfo.name)) {
            throw new IllegalStateException("the store's payment screen is not installed");
        }
        // A copy: building the activity rewrites its intent's component.
        ActivityController<MiPaymentActivity> store = Robolectric.buildActivity(MiPaymentActivity.class, new Intent(request.intent)).setup();
        ShadowActivity storeShadow = shadowOf(store.get());
        shadowOf(proxy.get()).receiveResult(request.intent, storeShadow.getResultCode(), storeShadow.getResultIntent());
        store.destroy();
        proxy.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
