/*
 * Base billing client that manages two payment paths: binding to an external billing service over
 * AIDL (native mode) or, when binding fails, a hidden WebView (h5 mode). bindService builds the
 * intent. On connection, serviceConnection stores the IBillingManager, marks the state connected,
 * links a death recipient, reads the plugin version and requests config. On failure, runH5Mode
 * waits up to four seconds for h5Task and then calls onSetupFinished. billingManager, connectState
 * and isSetup are shared between binder callbacks, the main handler and the background executor,
 * and several methods cast this to ProxyBillingClient.
 */
package com.iap.common.model;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iap.common.constants.IapConstants;
import com.iap.common.util.BackgroundExecutor;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.IntentUtils;
import com.iap.common.util.SdkInfoBuilder;
import com.iap.common.web.IapWebView;
import com.xiaomi.billingclient.IBillingManager;
import com.xiaomi.billingclient.api.Purchase;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 连接抽象类
 *
 */
public abstract class IBillingClientImpl {

    public final String tag = getClass().getSimpleName();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public PurchaseReceiver localReceiver;
    /**
     * H5WebViewListener runs this task on load success or error, and runH5Mode blocks on it; a
     * FutureTask runs only once, so after the first completion later waits return immediately.
     */
    public final FutureTask<Void> h5Task = new FutureTask<>(() -> null);
    public long lastLaunchTime = 0L;

    /**
     * Source-only constants for connectState; 0 means not connected and is set on disconnect and
     * on binder death.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConnectState {
        int process = 1;
        int connect = 2;
    }

    /**
     * volatile so writes from binder callbacks are visible to threads calling isConnected.
     */
    public volatile int connectState;

    /**
     * Set true by onSetupFinished after h5 setup and cleared by notifyDispatchMode when the native
     * service connects; isConnected treats it as connected.
     */
    public boolean isSetup;
    public IBillingManager billingManager;

    /**
     * V_113 is the threshold isOldPlugin compares pluginVersion against.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PluginVersionCode {
        int V_113 = 113;
        int V_121 = 121;
    }

    // 插件版本号
    public int pluginVersion;
    // 宿主 appVersionCode
    public int versionCode;
    // 宿主 appVersionName
    public String versionName;
    /**
     * Holds the application context once setContext runs, never the activity passed in.
     */
    public Context context;

    /**
     * Guards enableFloatView so lifecycle callbacks are registered at most once.
     */
    public boolean floatViewEnabled;
    /**
     * Weak so the client doesn't keep the activity alive; while it is null, isOldPlugin returns
     * true.
     */
    public WeakReference<Activity> activityRef;

    public List<String> subscribeRegions;

    /**
     * Creates a WebView, so it must run on the main thread; initH5Async posts it there.
     */
    private void initH5WebView() {
        H5Helper h5Helper = H5Helper.Holder.INSTANCE;
        H5WebViewListener listener = new H5WebViewListener(this);
        Log.d(h5Helper.tag, "initH5WebView.listener");
        Log.d(h5Helper.tag, "initH5WebView");
        h5Helper.webView = new IapWebView(context);
        h5Helper.webView.loadUrl(IapConstants.messageUrl);
        h5Helper.webView.setWebViewLoadListener(listener);
    }

    /**
     * Runs on the background executor because h5Task.get blocks; setup is reported as finished
     * even after a timeout or failure.
     */
    private void runH5Mode() {
        AppInfo.Holder.instance.paymentMode = "h5";
        initH5Async();
        // 等待 h5 初始化 结果返回
        try {
            h5Task.get(4L, TimeUnit.SECONDS);
        } catch (ExecutionException | InterruptedException | TimeoutException e) {
            Log.d(tag, "h5 mode task : " + e.getMessage());
        }
        Log.d(tag, "h5 mode task finish ");
        // onSetupFinished calls the state listener, so it is posted back to the main thread.
        mainHandler.post(this::onSetupFinished);
    }

    /**
     * Targets the configured plugin package only if it is installed and enabled; otherwise,
     * including a null context or an empty package name, the intent targets the fallback package.
     * The chosen target is recorded in AppInfo.bindTarget.
     */
    public final Intent buildBindIntent() {
        Intent intent = new Intent();
        intent.setAction("com.xiaomi.global.payment.BIND_SERVICE");
        // 检查插件应用是否可用
        boolean enabled = true;
        String targetPackage = IapConstants.packageName;
        if (context != null && !IntentUtils.isAnyEmpty(targetPackage)) {
            try {
                int enableState = context.getPackageManager().getApplicationEnabledSetting(targetPackage);
                Log.d("a", "enableState = " + enableState);
                // Only ENABLED or DEFAULT count as usable; any disabled state selects the
                // fallback.
                if (enableState != PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        && enableState != PackageManager.COMPONENT_ENABLED_STATE_DEFAULT) {
                    enabled = false;
                }
            } catch (IllegalArgumentException e) {
                Log.d("a", "enableState.exception = " + e.getMessage());
                enabled = false;
            }
        } else {
            Log.d("a", "checkApplicationEnabled params is empty");
            enabled = false;
        }
        if (enabled) {
            Log.d(tag, "bind get apps");
            intent.setPackage(IapConstants.packageName);
            AppInfo.Holder.instance.bindTarget = IapConstants.packageName;
        } else {
            Log.d(tag, "bind discover");
            intent.setPackage("com.xiaomi.discover");
            AppInfo.Holder.instance.bindTarget = "com.xiaomi.discover";
        }
        return intent;
    }

    /**
     * Reports a numbered process event through sendData; without a bound service the call fails
     * quietly inside sendData.
     */
    public final void reportEvent(int event) {
        sendData("cashier_process", SdkInfoBuilder.buildSdkInfo(event));
    }

    /**
     * If activity is null the flag is still set and nothing is registered, so a later call with a
     * real activity does nothing.
     */
    public final void enableFloatView(Activity activity) {
        Log.d(tag, "enableFloatView");
        if (floatViewEnabled) {
            return;
        }
        floatViewEnabled = true;
        this.activityRef = new WeakReference<>(activity);
        Activity currentActivity = this.activityRef.get();
        if (currentActivity != null) {
            Application application = currentActivity.getApplication();
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener(this, currentActivity));
        }
    }

    /**
     * On NameNotFoundException, versionCode and versionName keep their earlier values.
     */
    public final void setContext(@NonNull Context context) {
        this.context = context.getApplicationContext();
        AppInfo.Holder.instance.packageName = this.context.getPackageName();
        PackageInfo packageInfo;
        try {
            packageInfo = this.context.getPackageManager()
                    .getPackageInfo(this.context.getPackageName(), 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(tag, "getDeveloperAppVersion exception :" + e.getMessage());
        }
        Log.d(tag, "setContext");
        // Tests the parameter, not this.context, which now holds the application context and is
        // never an Activity.
        if (context instanceof Activity) {
            Log.d(tag, context.getClass().getSimpleName());
            enableFloatView(((Activity) context));
        }
    }

    /**
     * Reports h5-mode setup as done with response code 0; runH5Mode posts it to the main thread.
     */
    public final void onSetupFinished() {
        isSetup = true;
        if (((ProxyBillingClient) this).stateListener != null) {
            ((ProxyBillingClient) this).stateListener
                    .onBillingSetupFinished(((ProxyBillingClient) this).buildResult(0, "service bind success"));
        }
    }

    public final void initH5Async() {
        mainHandler.post(this::initH5WebView);
    }

    /**
     * synchronized because binder, main and executor threads call it; any failure, such as a null
     * billingManager or a RemoteException, is swallowed. The uuid is added to the caller's params
     * object in place.
     */
    public final synchronized void sendData(String eventName, JSONObject params) {
        try {
            params.put("uuid", DeviceInfo.getUuid(context));
            billingManager.updateParams(eventName, params.toString());
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * queryLocalInterface returns the implementation when the service is in the same process;
     * otherwise a Stub.Proxy marshals calls across the binder.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.d(tag, "onServiceConnected");
            // With a null binder the state still becomes connect, but isConnected stays false
            // because it also requires a non-null manager.
            if (iBinder == null) {
                billingManager = null;
            } else {
                IInterface localInterface = iBinder.queryLocalInterface("com.xiaomi.billingclient.IBillingManager");
                billingManager = localInterface instanceof IBillingManager
                        ? (IBillingManager) localInterface
                        : new IBillingManager.Stub.Proxy(iBinder);
            }
            connectState = ConnectState.connect;
            // billingManager must be assigned first, because notifyDispatchMode reads the plugin
            // version and requests config through it.
            notifyDispatchMode(iBinder);

            if (((ProxyBillingClient) IBillingClientImpl.this).stateListener != null) {
                ((ProxyBillingClient) IBillingClientImpl.this).stateListener
                        .onBillingSetupFinished(((ProxyBillingClient) IBillingClientImpl.this).buildResult(0, "service bind success"));
            }
            reportEvent(30);
        }

        // Only clears state; rebinding happens in deathRecipient.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(tag, "onServiceDisconnected");
            billingManager = null;
            connectState = 0;
        }
    };

    public final void bindFallback() {
        BackgroundExecutor.executor.execute(this::runH5Mode);
    }

    /**
     * Tries native mode first; a false return or any exception, such as one from a null context,
     * switches to h5 mode on the background executor. paymentMode becomes native as soon as
     * bindService returns true, before the connection arrives.
     */
    public final void bindService() {
        try {
            DeviceInfo.fetchAdvertisingIdAsync(context);
            Intent intent = buildBindIntent();
            if (context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                Log.d(tag, "bind service success");
                AppInfo.Holder.instance.paymentMode = "native";
            } else {
                Log.d(tag, "bind service fail");
                bindFallback();
            }
        } catch (Exception e) {
            Log.d(tag, "bind service exception = " + e.getMessage());
            bindFallback();
        }
    }

    /**
     * ProxyBillingClient implements these by posting results to its listeners on the main thread.
     */
    public abstract void dispatchError(int code, String msg);

    public abstract void dispatchSkuDetails(String skuDetails);

    public abstract void dispatchQueryPurchases(String purchases);

    /**
     * Unregisters itself on the first broadcast, so each showPaymentDialog registration handles
     * one result.
     */
    public final class PurchaseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            reportEvent(31);
            Log.d(tag, "onReceive = ");
            if (localReceiver != null) {
                LocalBroadcastManager.getInstance(IBillingClientImpl.this.context)
                        .unregisterReceiver(localReceiver);
            }
            if (((ProxyBillingClient) IBillingClientImpl.this).purchasesListener == null || intent == null) {
                return;
            }
            List<Purchase> purchases = new ArrayList<>();
            // Defaults to 9 when the code extra is absent; only code 0 reads purchases.
            int responseCode = intent.getIntExtra("code", 9);
            if (responseCode == 0) {
                String[] purchasedJsonList = intent.getStringArrayExtra("purchases");
                // When code is 0, the purchases array must be present and non-empty; only its
                // first entry is parsed.
                PurchaseJsonParser.addPurchase(purchases, purchasedJsonList[0]);
            }
            ((ProxyBillingClient) IBillingClientImpl.this).purchasesListener
                    .onPurchasesUpdated(((ProxyBillingClient) IBillingClientImpl.this).buildResult(responseCode, intent.getStringExtra("message")), purchases);
            Log.d(tag, "Purchases callback finish ===== ");
        }
    }

    /**
     * Posts a code-10 update to the purchases listener, then registers the reused receiver for the
     * local purchase broadcast.
     */
    public final void showPaymentDialog() {
        Log.d(tag, "showPaymentDialog = ");
        if (((ProxyBillingClient) this).purchasesListener != null) {
            mainHandler.post(new ShowDialogTask((ProxyBillingClient) IBillingClientImpl.this));
        }
        if (localReceiver == null) {
            localReceiver = new PurchaseReceiver();
        }
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(localReceiver, new IntentFilter("com.xiaomi.launch.billing.local.broad.action"));
    }

    /**
     * True after h5 setup, or in native mode when a manager exists and the state is connect; after
     * binderDied the manager is null and the state 0, so it returns false until the service
     * rebinds, unless isSetup is still set.
     */
    public final boolean isConnected() {
        return isSetup || (!IntentUtils.hasNullArg(billingManager) && connectState == ConnectState.connect);
    }

    /**
     * Clears isSetup so native mode takes precedence, then sends a config request with sdkMode 1
     * through ConfigCallback. If linkToDeath throws, pluginVersion is not read, but the config
     * request still goes out.
     */
    private void notifyDispatchMode(IBinder binder) {
        Log.d(tag, "notifyDispatchMode");
        try {
            isSetup = false;
            binder.linkToDeath(deathRecipient, 0);
            pluginVersion = billingManager.getPluginVersion();
            Log.d(tag, "pluginVersion = " + pluginVersion);
        } catch (Exception e) {
            Log.d(tag, "notifyDispatchMode fail = " + e.getMessage());
        }
        JSONObject param = new JSONObject();
        try {
            param.put("sdkMode", 1);
        } catch (JSONException ignore) {
        }
        sendNetData(param.toString(), new ConfigCallback(this));
    }

    /**
     * With pluginVersion 112 or no registered activity it returns true, which skips floating views
     * in notifySkuDetails; pluginVersion starts at 0, so it stays true until the service reports a
     * version.
     */
    public final boolean isOldPlugin() {
        return pluginVersion < PluginVersionCode.V_113 || activityRef == null;
    }

    /**
     * Failures, including a null manager, are only logged, and ConfigCallback is then not called.
     */
    private void sendNetData(String param, ConfigCallback callback) {
        try {
            billingManager.sendPaymentRequest(param, IapConstants.loadConfigPath, callback);
        } catch (Exception e) {
            Log.d(tag, "sendNetData fail = " + e.getMessage());
        }
    }

    /**
     * Runs when the service process dies: unlinks if a manager is still held, resets the mode and
     * state, then rebinds at once, which may fall back to h5 mode.
     */
    public final IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.d(tag, "DeathRecipient.binderDied");
            if (null != billingManager) {
                billingManager.asBinder().unlinkToDeath(deathRecipient, 0);
            }
            AppInfo.Holder.instance.paymentMode = "";
            billingManager = null;
            connectState = 0;
            bindService();
        }
    };
}
