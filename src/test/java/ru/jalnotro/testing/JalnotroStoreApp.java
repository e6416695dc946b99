package ru.jalnotro.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import ru.jalnotro.auth.feature.auth.presentation.SdkAuthActivity;
import ru.jalnotro.auth.ipc.JalnoTroAuthService;
import ru.jalnotro.feature.sdkpay.presentation.SdkPayGeneralActivity;
import ru.jalnotro.store.JalnotroBillingServer;

/**
 * Installs the JalnoTro store app into a Robolectric device as the system would see an installed
 * app (package, exported sign-in service for ru.jalnotro.auth.ipc.REMOTE_AUTH, sign-in and payment
 * screens), starts the billing REST stand-in and points the SDK at it (jalnotro.api.url), and plays
 * the system's part afterwards: starting the activities the app asked for and returning the store
 * screens' results to their callers.
 */
public final class JalnotroStoreApp {
    public static final String PACKAGE = "ru.jalnotro";

    private JalnotroStoreApp() {
    }

    /** Installs the store app into a new app process; answers the running billing server. */
    public static JalnotroBillingServer install(Application app) throws IOException {
        resetSdk();
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = PACKAGE;
        packageManager.installPackage(info);

        ComponentName service = new ComponentName(PACKAGE, JalnoTroAuthService.class.getName());
        packageManager.addServiceIfNotPresent(service);
        packageManager.addIntentFilterForService(service, new IntentFilter(JalnoTroAuthService.ACTION));
        packageManager.addActivityIfNotPresent(new ComponentName(PACKAGE, SdkAuthActivity.class.getName()));
        packageManager.addActivityIfNotPresent(new ComponentName(PACKAGE, SdkPayGeneralActivity.class.getName()));

        Intent bind = new Intent(JalnoTroAuthService.ACTION).setComponent(service);
        IBinder binder = Robolectric.buildService(JalnoTroAuthService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(service, binder);

        // A device always has an ANDROID_ID (the SDK's analytics reads it); Robolectric's is unset.
        if (Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3b2c1d0e9a8b7c");
        }

        JalnotroBillingServer server = JalnotroBillingServer.start();
        System.setProperty(JalnotroBillingServer.API_URL_SETTING, server.getUrl());
        return server;
    }

    /**
     * A new app process for the SDK: Robolectric keeps static state between the tests of a sandbox,
     * so SdkApiClientDispatcher would keep an earlier test's application and ignore init.
     */
    public static void resetSdk() {
        try {
            Field initialized = Class.forName("ru.jalnotro.sdk.api.SdkApiClientDispatcher$Companion")
                    .getDeclaredField("isInitialized");
            initialized.setAccessible(true);
            initialized.setBoolean(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until the app asked to start an activity, then starts each one asked for and answers
     * the store screens they start for a result. Answers the app's activities started.
     */
    public static List<Activity> awaitStartedActivities(Application app) {
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        List<Activity> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (isStoreScreen(intent)) {
                continue;
            }
            started.add(start(intent));
        }
        return started;
    }

    /** Starts the app's activity the intent names and answers the store screen it starts for a result. */
    public static Activity start(Intent intent) {
        Activity activity = Robolectric.buildActivity(classOf(intent), intent).setup().get();
        answerStoreScreen(activity);
        return activity;
    }

    /** Runs the store screen the activity started for a result, and returns its result. */
    private static void answerStoreScreen(Activity caller) {
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        if (request == null || !isStoreScreen(request.intent)) {
            return;
        }
        Activity screen = Robolectric.buildActivity(classOf(request.intent), request.intent).setup().get();
        shadowOf(caller).receiveResult(request.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static boolean isStoreScreen(Intent intent) {
        return intent.getComponent() != null && PACKAGE.equals(intent.getComponent().getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError("No activity " + intent.getComponent(), e);
        }
    }

    /** Runs the main looper's due tasks (background threads post to it) until done holds, up to 10 s. */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }
}
