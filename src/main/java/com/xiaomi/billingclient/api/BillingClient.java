/*
 * Public billing API that delegates all state to a shared ProxyBillingClient singleton. A Builder
 * from newBuilder sets the context, build stores the purchases listener, and startConnection binds
 * before other calls are useful. Each operation first checks the connection and answers "service
 * unavailable" when it is down. It then routes either through the web path, when isSetup is true,
 * or through the IBillingManager binder with a callback object that carries the answer. Listeners
 * are stored on the singleton, so a newer call replaces the listener of an older one of the same
 * kind. endConnection tears down the web view and unbinds.
 */
package com.xiaomi.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntegerRes;
import androidx.annotation.NonNull;

import com.iap.common.apiHelper.IBillingClient;
import com.iap.common.apiHelper.ISkuDetails;
import com.iap.common.floating.model.FloatManager;
import com.iap.common.model.AcknowledgeCallback;
import com.iap.common.model.AcknowledgeListener;
import com.iap.common.model.AppInfo;
import com.iap.common.model.ConsumeCallback;
import com.iap.common.model.ConsumeListener;
import com.iap.common.model.H5Helper;
import com.iap.common.model.IBillingClientImpl;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.model.ProxyPaymentCallback;
import com.iap.common.model.PurchaseCallback;
import com.iap.common.model.PurchaseQueryCallback;
import com.iap.common.model.PurchaseQueryListener;
import com.iap.common.model.QueryPurchasesCallback;
import com.iap.common.ui.ClientPaymentWebActivity;
import com.iap.common.ui.ProxyBillingActivity;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.IntentUtils;
import com.iap.common.web.IapWebView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient extends IBillingClient {



    /**
     * Reached only through Builder.build. It passes the builder's listener to the client from
     * getInstance; that listener is null if setListener was never called.
     */
    private BillingClient(Builder builder) {
        ProxyBillingClient.getInstance().setPurchasesUpdatedListener(builder.purchasesUpdatedListener);
    }

    /**
     * Stores the activity as the shared client's context before any other call. endConnection
     * later unbinds through that same context.
     */
    public static Builder newBuilder(@NonNull Activity activity) {
        ProxyBillingClient.Holder.INSTANCE.setContext(activity);
        return new Builder();
    }

    @Deprecated
    public static Builder newBuilder(@NonNull Context context){
        ProxyBillingClient.Holder.INSTANCE.setContext(context);
        return new Builder();
    }

    /**
     * 客户端启动，上层应用调用这个，启动时先注册监听
     */
    public void startConnection(@NonNull BillingClientStateListener listener){
        // The listener is stored before either branch, so both an existing connection and a fresh
        // bind report to it. Calling again replaces it.
        ProxyBillingClient billingClient = ProxyBillingClient.Holder.INSTANCE;
        billingClient.stateListener = listener;
        Log.d(billingClient.tag, "startConnection");
        if (billingClient.isConnected()) {
            billingClient.onAlreadyConnected();
        } else {
            // A new bind starts with paymentMode reset to an empty string, so nothing from an
            // earlier session carries over.
            AppInfo.Holder.instance.paymentMode = "";
            billingClient.bindService();
        }
    }

    /**
     * The web view is destroyed only when the web path was set up. isSetup is cleared in every
     * case, so later calls in this class take the binder path.
     */
    public void endConnection(){
        IBillingClientImpl billingClient = ProxyBillingClient.Holder.INSTANCE;
        //截止链接
        if (billingClient.isSetup) {
            H5Helper h5Helper = H5Helper.Holder.INSTANCE;
            IapWebView webView = h5Helper.webView;
            if (webView != null) {
                webView.destroy();
                h5Helper.webView = null;
            }
        }
        billingClient.isSetup = false;
        // Unbinds only when the context and the connection are non-null and the client is
        // connected. It then drops billingManager and sets connectState to 0.
        if (!IntentUtils.hasNullArg(billingClient.context, billingClient.serviceConnection) && billingClient.isConnected()) {
            Log.d(billingClient.tag, "endConnection");
            billingClient.context.unbindService(billingClient.serviceConnection);
            billingClient.billingManager = null;
            billingClient.connectState = 0;
        }
    }

    /**
     * Indicate the client is ready
     * 表明当前客户端可用
     */
    public boolean isReady() {
        return ProxyBillingClient.Holder.INSTANCE.isConnected();
    }

    /**
     * launchBillingFlow
     */
    public BillingResult launchBillingFlow(@NonNull Activity activity, @NonNull BillingFlowParams params) {
        // Returns at once. The result only reflects the connection, sku and rate checks, not the
        // outcome of the purchase screen or call it starts.
        BillingResult result;
        ProxyBillingClient billingClient = ProxyBillingClient.Holder.INSTANCE;
        if (!billingClient.isConnected()) {
            result = billingClient.serviceUnavailable();
        } else {
            ISkuDetails skuDetails = params.getSkuDetails();
            if (skuDetails == null) {
                // Code 6 is also returned by the rate limit below, so only the message tells these
                // two cases apart.
                result = billingClient.buildResult(6, "skuDetails is null");
            } else {
                Log.d(billingClient.tag, "launchBillingFlow");
                String skuType = skuDetails.getType();
                String sku = skuDetails.getSku();
                String accountId = params.getObfuscatedAccountId();
                String profileId = params.getObfuscatedProfileId();
                String webHookUrl = params.getWebHookUrl();
                // Collects every field the purchase screens read: the sku, optional replacement
                // fields, offer data, the two ids and the webhook URL.
                Bundle bundle = new Bundle();
                bundle.putString("sku", params.getSkuDetails().getSku());
                // Replacement keys are added only when SubscriptionUpdateParams is set. Otherwise
                // the bundle has no oldPurchaseToken or subscriptionReplaceMode.
                if (params.getSubscriptionUpdateParams() != null) {
                    bundle.putString("oldPurchaseToken", params.getSubscriptionUpdateParams().getOldPurchaseToken());
                    bundle.putInt("subscriptionReplaceMode", params.getSubscriptionUpdateParams().getSubscriptionReplacementMode());
                }
                bundle.putBoolean("isOfferPersonalized", params.isOfferPersonalized());
                bundle.putString("offerToken", params.getOfferToken());
                bundle.putString("obfuscatedAccountId", params.getObfuscatedAccountId());
                bundle.putString("obfuscatedProfileId", params.getObfuscatedProfileId());
                bundle.putString("webhook", params.getWebHookUrl());
                boolean intervalInvalid = false;
                long currentTime = System.currentTimeMillis();
                // lastLaunchTime holds the time of the last accepted launch. Example: after a launch
                // accepted at 10000 ms, a call at 11200 ms gives 1200 < 1500 and returns code 6
                // without moving lastLaunchTime. A call at 11600 ms gives 1600, is accepted, and sets
                // lastLaunchTime to 11600.
                long interval = currentTime - billingClient.lastLaunchTime;
                Log.d(billingClient.tag, "launchBillingFlow.interval = " + interval);
                if (interval < 1500) {//1.5s内只能提交一个订单
                    intervalInvalid = true;
                } else {
                    billingClient.lastLaunchTime = currentTime;
                }
                int responseCode = 0;
                if (intervalInvalid) {
                    responseCode = 6;
                } else {
                    // Three routes: ClientPaymentWebActivity when the web path is set up, a direct
                    // binder call for plugins older than V_113, and ProxyBillingActivity
                    // otherwise.
                    if (billingClient.isSetup) {
                        billingClient.showPaymentDialog();
                        Intent intent = new Intent(activity, ClientPaymentWebActivity.class);
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    } else {
                        if (billingClient.pluginVersion < IBillingClientImpl.PluginVersionCode.V_113) {
                            Log.d(billingClient.tag, "launchFlowForLowVersion = ");
                            try {
                                billingClient.reportEvent(7);
                                // The webhook is set first because the binder launchBillingFlow
                                // has no webhook argument. Reversing the order would start the
                                // flow before the URL is sent.
                                billingClient.billingManager.setWebHookUrl(webHookUrl);//设置回调地址
                                billingClient.billingManager.launchBillingFlow(sku, accountId, profileId, new ProxyPaymentCallback(billingClient, activity));
                            } catch (Exception e) {
                                // The failure is only reported as event 17; responseCode stays 0,
                                // so the result still reads as success.
                                billingClient.reportEvent(17);
                            }
                        } else {
                            Log.d(billingClient.tag, "launchFlowDirectly = ");
                            billingClient.reportEvent(8);
                            billingClient.showPaymentDialog();
                            Intent intent = new Intent(activity, ProxyBillingActivity.class);
                            intent.putExtra("packageName", activity.getPackageName());
                            intent.putExtra("skuType", skuType);
                            // The hosting app's version name and code are added only on this
                            // route, after the shared keys.
                            bundle.putString("devVersionName", billingClient.versionName);
                            bundle.putInt("devVersionCode", billingClient.versionCode);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                        }
                    }
                }
                // Only 0 and 6 are assigned above, so the success and rate-limit messages are the
                // ones produced here.
                String message;
                if (responseCode == 6) {
                    message = "launch billing too fast, ignore this request";
                } else if (responseCode == -2) {
                    message = "Current client or device`s region doesn't support subscriptions.";
                } else if (responseCode == 0) {
                    message = "launch billing success";
                } else {
                    message = "";
                }
                result = billingClient.buildResult(responseCode, message);
            }
        }
        return result;
    }

    /**
     * 查询商品
     */
    public void querySkuDetailsAsync(@NonNull SkuDetailsParams params, @NonNull SkuDetailsResponseListener listener) {
        ProxyBillingClient billingClient = ProxyBillingClient.Holder.INSTANCE;
        // Holding the shared client's lock keeps the connection check, listener store and dispatch
        // together against other code that locks the same object.
        synchronized (billingClient){
            if (!billingClient.isConnected()) {
                // When disconnected, the listener is answered on the calling thread with an empty
                // list.
                listener.onSkuDetailsResponse(billingClient.serviceUnavailable(), Collections.emptyList());
            } else {
                Log.d(billingClient.tag, "querySkuDetailsAsync");
                // Only the latest listener is kept. A second query made before the first is
                // answered overwrites it.
                billingClient.skuListener = listener;
                String skuType = params.getSkuType();
                List<String> skuList = params.getSkuList();
                if (billingClient.isSetup) {
                    H5Helper h5Helper = H5Helper.Holder.INSTANCE;
                    PurchaseQueryListener queryH5Listener = new PurchaseQueryListener(billingClient);
                    Log.d(h5Helper.tag, "querySkuDetailsH5");
                    // Builds {"skuType":..., "skuList":[{"id":...},...]}. Example: type "inapp"
                    // with ids a and b gives
                    // {"skuType":"inapp","skuList":[{"id":"a"},{"id":"b"}]}.
                    JSONObject object = new JSONObject();
                    try {
                        object.put("skuType", skuType);
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < skuList.size(); i++) {
                            array.put(new JSONObject().put("id", skuList.get(i)));
                        }
                        object.put("skuList", array);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // quote turns the JSON text into a single JavaScript string literal, so
                    // window.querySkuList receives a string, not an object.
                    h5Helper.postJs("javascript:window.querySkuList(" + JSONObject.quote(object.toString()) + ")", queryH5Listener);
                } else {
                    try {
                        billingClient.reportEvent(6);
                        // The binder path reports event 6, then passes a PurchaseQueryCallback
                        // that carries the answer back to the shared client.
                        billingClient.billingManager.querySkuDetails(skuType, skuList, new PurchaseQueryCallback(billingClient));
                    } catch (Exception e) {
                        Log.d(billingClient.tag, "querySkuDetailsAsync exception :" + e.getMessage());
                    }
                }
            }
        }
    }

    public void queryPurchasesAsync(@NonNull String skuType, @NonNull PurchasesResponseListener listener) {
        ProxyBillingClient billingClient = ProxyBillingClient.Holder.INSTANCE;
        // Locks the shared client like querySkuDetailsAsync. An empty list goes to the listener
        // when disconnected, and a newer call replaces the stored listener.
        synchronized (billingClient){
            if (!billingClient.isConnected()) {
                listener.onQueryPurchasesResponse(billingClient.serviceUnavailable(), Collections.emptyList());
            } else {
                Log.d(billingClient.tag, "queryPurchasesAsync = ");
                billingClient.purchasesResponseListener = listener;
                if (billingClient.isSetup) {
                    // The web path needs the stored context in addition to the product type.
                    H5Helper.Holder.INSTANCE.queryPurchasesH5( billingClient.context, skuType,new QueryPurchasesCallback(billingClient));
                } else {
                    try {
                        billingClient.reportEvent(9);
                        billingClient.billingManager.queryPurchases(skuType, new PurchaseCallback(billingClient));
                    } catch (Exception e) {
                        Log.d(billingClient.tag,"queryPurchasesAsync exception :" + e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * 消费订单
     */
    public void consumeAsync(@NonNull String consumeParams, @NonNull ConsumeResponseListener listener) {
        // Unlike the two queries, this method takes no lock on the shared client.
        ProxyBillingClient billingClient = ProxyBillingClient.Holder.INSTANCE;
        if (!billingClient.isConnected()) {
            // With no connection, the listener gets the unavailable result and an empty token
            // string.
            listener.onConsumeResponse(billingClient.serviceUnavailable(), "");
        } else {
            Log.d(billingClient.tag, "consumePurchase = ");
            billingClient.consumeListener = listener;
            if (billingClient.isSetup){
                H5Helper h5Helper = H5Helper.Holder.INSTANCE;
                // consumeParams goes both into the JavaScript call and into the listener object,
                // and on the binder path into ConsumeCallback.
                ConsumeListener consumeH5Listener = new ConsumeListener(billingClient, consumeParams);
                Log.d(h5Helper.tag, "consumePurchaseH5");
                h5Helper.postJs("javascript:window.consumePurchase(" + JSONObject.quote(consumeParams) + ")", consumeH5Listener);
            }else {
                try {
                    billingClient.reportEvent(11);
                    billingClient.billingManager.consumePurchase(consumeParams, new ConsumeCallback(billingClient, consumeParams));
                } catch (Exception e) {
                    Log.d(billingClient.tag, "consumePurchase exception :" + e.getMessage());
                }
            }
        }
    }

    /**
     * 处理订阅订单，确认
     */
    public void acknowledgePurchase(@NonNull String acknowledgeParams, @NonNull AcknowledgePurchaseResponseListener listener) {
        ProxyBillingClient billingClient = ProxyBillingClient.Holder.INSTANCE;
        if (!billingClient.isConnected()) {
            listener.onAcknowledgePurchaseResponse(billingClient.serviceUnavailable());
        } else {
            Log.d(billingClient.tag, "acknowledgePurchase = ");
            billingClient.acknowledgeListener = listener;
            if (billingClient.isSetup){
                H5Helper h5Helper = H5Helper.Holder.INSTANCE;
                AcknowledgeListener acknowledgeH5Listener = new AcknowledgeListener(billingClient);
                Log.d(h5Helper.tag, "acknowledgePurchaseH5");
                h5Helper.postJs("javascript:window.acknowledgePurchase(" + JSONObject.quote(acknowledgeParams) + ")", acknowledgeH5Listener);
                // The early return keeps the web path from also falling through to the binder
                // call.
                return;
            }
            try {
                billingClient.reportEvent(10);
                billingClient.billingManager.acknowledgePurchase(acknowledgeParams, new AcknowledgeCallback(billingClient));
            } catch (Exception e) {
                Log.d(billingClient.tag, "acknowledgePurchase exception :" + e.getMessage());
            }
        }
    }

    /**
     * 判断当前服务是否支持订阅
     */
    @Deprecated
    public boolean supportSubscription(){
        boolean result = false;
        IBillingClientImpl billingClient = ProxyBillingClient.Holder.INSTANCE;
        Log.d(billingClient.tag, "supportSubscription");
        // The result is false when disconnected, on the web path, below plugin version 121, or
        // when subscribeRegions is null.
        if (!billingClient.isConnected()) return false;
        if (billingClient.isSetup) return false;
        if (billingClient.pluginVersion >= IBillingClientImpl.PluginVersionCode.V_121) {
            if (billingClient.subscribeRegions != null) {
                // The region comes from the system property, falling back to the default locale's
                // country. It is upper-cased before matching subscribeRegions entries.
                String region = DeviceInfo.getSystemProperty("ro.miui.region");
                if (TextUtils.isEmpty(region)){
                    region = Locale.getDefault().getCountry();
                }
                // Matching is an exact contains on the upper-cased code, so a region read as "in"
                // matches only an "IN" entry.
                region = region.toUpperCase();
                Log.d(billingClient.tag, "supportSubscription：current device region " + region);
                result = billingClient.subscribeRegions.contains(region);
            }
        }
        return result;
    }

    /**
     * 打开订阅列表
     */
    public void linkedSubsList(@NonNull Activity activity, @IntegerRes int requestCode, String reserveData){
        IBillingClientImpl billingClient = ProxyBillingClient.Holder.INSTANCE;
        // buildBindIntent runs before the resolution check, so it runs even when no subscription
        // screen is available.
        billingClient.buildBindIntent();
        Intent intent = IntentUtils.createAppIntent(
                "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST", "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST_DISCOVER");
        // If no app handles the intent, only a log line is written and no activity starts, so the
        // caller gets no onActivityResult.
        if (!IntentUtils.isIntentResolvable(activity, intent)) {
            Log.d(billingClient.tag, "Current client doesn't support subscriptions." +
                    "PluginVersionCode = " + billingClient.pluginVersion);
            return;
        }
        intent.putExtra("flag", "billingClient");
        Bundle bundle = new Bundle();
        bundle.putString("packageName", activity.getPackageName());
        bundle.putString("reserve_data", reserveData);
        intent.putExtras(bundle);
        // requestCode comes back in the caller's onActivityResult when the started screen
        // finishes.
        activity.startActivityForResult(intent, requestCode);
    }

    public void linkedSubsDetail(@NonNull Activity activity, @IntegerRes int requestCode, @NonNull String token, String reserveData){
        IBillingClientImpl billingClient = ProxyBillingClient.Holder.INSTANCE;
        // The token is checked first, so an empty token returns before buildBindIntent or any
        // intent work.
        if (IntentUtils.isAnyEmpty(token)) {
            Log.d(billingClient.tag, "purchaseToken is empty");
            return;
        }
        billingClient.buildBindIntent();
        Intent intent = IntentUtils.createAppIntent(
                "com.xiaomi.global.payment.MI_SUBSCRIPTION_DETAIL", "com.xiaomi.global.payment.MI_SUBSCRIPTION_DETAIL_DISCOVER");
        if (!IntentUtils.isIntentResolvable(activity, intent)) {
            Log.d(billingClient.tag,"Current client doesn't support subscriptions." +
                    "PluginVersionCode = " + billingClient.pluginVersion);
            return;
        }
        intent.putExtra("flag", "billingClient");
        Bundle bundle = new Bundle();
        bundle.putString("packageName", activity.getPackageName());
        bundle.putString("purchaseToken", token);
        bundle.putString("reserve_data", reserveData);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 开启浮窗在页面中
     */
    @Deprecated
    public void enableFloatView(@NonNull Activity activity) {
        ProxyBillingClient.Holder.INSTANCE.enableFloatView(activity);
    }

    /**
     * 隐藏浮窗
     */
    @Deprecated
    public void dismissFloatView(){
        ProxyBillingClient billingClient = ProxyBillingClient.Holder.INSTANCE;
        // The float views are dismissed only when the plugin is not an old one; otherwise nothing
        // happens.
        if (!billingClient.isOldPlugin())
            FloatManager.FloatManagerHolder.INSTANCE.dismissAll();
    }

    /**
     * Its constructor is private, so newBuilder is the only way to get one, and it sets the
     * context first.
     */
    public static final class Builder {
        private PurchasesUpdatedListener purchasesUpdatedListener;

        /**
         * set the cb for the billingClient
         */
        public Builder setListener(@NonNull PurchasesUpdatedListener listener) {
            // Stored here and handed to the shared client only when build is called.
            this.purchasesUpdatedListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(this);
        }

        private Builder(){}
    }
}
