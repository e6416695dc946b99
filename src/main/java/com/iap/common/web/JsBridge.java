/*
 * Exposes native operations to page JavaScript, and each public method marked @JavascriptInterface
 * can be called by the page. WebView runs those calls on its own background thread. Work that
 * touches activities or views is therefore queued through mainHandler or webView.post, while
 * getters such as isDarkMode, deviceInfo and getJsSpInfo return their values directly. The hosting
 * activity comes from webView.getContext(), cast to the activity type each method expects, and the
 * listeners stored on IapWebView are reached by casting webView. Answers to asynchronous requests
 * (login, getUserInfo) go back by loading a javascript: URL that calls a function the page defines
 * on window, passing a quoted JSON string.
 */
package com.iap.common.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.iap.common.floating.FloatingWindowController;
import com.iap.common.floating.FloatPanelController;
import com.iap.common.floating.model.FloatManager;
import com.iap.common.floating.model.StringBuilderUtil;
import com.iap.common.listener.ResultListener;
import com.iap.common.model.AppInfo;
import com.iap.common.model.IBillingClientImpl;
import com.iap.common.model.LoginCallback;
import com.iap.common.model.LoginCallbackAdapter;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.model.PurchaseJsonParser;
import com.iap.common.ui.ClientExtraWebActivity;
import com.iap.common.ui.ClientPaymentWebActivity;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.PrefsStore;

import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsBridge {

    public final WebView webView;
    /**
     * Bound to the main looper, so posted work runs on the UI thread no matter which thread called
     * the bridge method.
     */
    public final Handler mainHandler;

    public JsBridge(@NonNull WebView webView) {
        this.webView = webView;
        this.mainHandler = new Handler(Looper.getMainLooper());
    }


    @JavascriptInterface
    public void goBack() {
        Log.d("d", "goBack");
        // Without a history entry the call does nothing, so the page cannot use it to leave the
        // activity.
        if (webView.canGoBack()) {
            webView.goBack();
        }
    }

    @JavascriptInterface
    public void userCancel() {
        Log.d("d", "userCancel");
        // The host must be a ClientPaymentWebActivity. The finishing and destroyed checks run on
        // the calling thread, and cancelPayment runs later on the UI thread.
        final ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            mainHandler.post(activity::cancelPayment);
        }
    }

    @JavascriptInterface
    public void closeWebView() {
        Log.d("d", "closeWebView");
        // Posting through the view runs the body on the UI thread. The activity state is checked
        // inside the runnable, so it reflects the moment of execution rather than the moment of
        // the call.
        webView.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = (Activity) webView.getContext();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) return;
                // The activity that started this one receives result code 300 with the extra type
                // set to "2".
                activity.setResult(300, new Intent().putExtra("type", "2"));
                activity.finish();
            }
        });
    }

    /**
     * Exceptions are swallowed, so null or unparsable input is ignored and nothing reaches the
     * page.
     */
    @JavascriptInterface
    public void postMessage(String url) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            final String scheme = uri.getScheme();
            final String host = uri.getHost();
            if ((IAP.equals(scheme) || KACHISHOP.equals(scheme))
                    && (FINISH_PAGE.equals(host) || CLOSE_PAGE.equals(host))) {
                closeWebView();
            }
        } catch (Exception e) {
        }
    }

    @JavascriptInterface
    @SuppressWarnings("deprecation")
    public void openWebView(String pageTag, String pageUrl) {
        Log.d("d", "openWebView");
        final ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        // After the activity is destroyed, starting the new activity must be disabled
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // startExtraWebActivity is static and receives the activity captured here, so the
            // launch happens on the UI thread with the instance that was checked above.
            mainHandler.post(() -> startExtraWebActivity(activity, pageTag, pageUrl));
        }
    }

    public static void startExtraWebActivity(ClientPaymentWebActivity activity,
                                             String model, String url) {
        final Intent intent = new Intent(activity, ClientExtraWebActivity.class);
        intent.putExtra("type", model);
        intent.putExtra("url", url);
        // Request code 100 marks this launch in the payment activity's onActivityResult. The
        // started activity can answer through setBindResult with result code 200.
        activity.startActivityForResult(intent, 100);
    }

    @JavascriptInterface
    public void saveBindInfo(String bindInfo) {
        // Unlike most methods here, this one expects the host to be ClientExtraWebActivity, the
        // activity that startExtraWebActivity opens.
        final ClientExtraWebActivity activity = (ClientExtraWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            mainHandler.post(() -> setBindResult(activity, bindInfo));
        }
    }

    /**
     * 设置绑定结果 并结束当前页
     *
     * @param activity 当前页
     * @param bindInfo 结果字符串
     */
    public static void setBindResult(ClientExtraWebActivity activity, String bindInfo) {
        Intent intent = new Intent();
        intent.putExtra("bindInfo", bindInfo);
        // The result is set before finish so that it is delivered to the starting activity.
        activity.setResult(200, intent);
        activity.finish();
    }

    @JavascriptInterface
    @SuppressWarnings("deprecation")
    public void openFloatPanel(String url) {
        Log.d("d", "openFloatPanel");
        // The panel is shown on the UI thread through the FloatPanelController singleton.
        mainHandler.post(() -> showFloatPanel(url));
    }

    public static void showFloatPanel(String url) {
        FloatPanelController.FloatPanelHolder.INSTANCE.show(url);
    }

    @JavascriptInterface
    public boolean isDarkMode() {
        Log.d("d", "isDarkMode()");
        // Answered synchronously on the bridge thread; the page receives the boolean as the call's
        // return value.
        return DeviceInfo.isDarkMode(webView.getContext());
    }

    @JavascriptInterface
    public boolean isScreenHorizontal() {
        Log.d("d", "isScreenHorizontal()");
        return DeviceInfo.isRotatedSideways(webView.getContext());
    }

    @JavascriptInterface
    public void payResult(String type, String paymentResultJson) {
        Log.d("d", "payResult");
        final ClientPaymentWebActivity activity = (ClientPaymentWebActivity) webView.getContext();
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            // finishWithCode receives the page's type and JSON unchanged and runs on the UI
            // thread.
            mainHandler.post(() -> activity.finishWithCode(type, paymentResultJson));
        }
    }

    @JavascriptInterface
    public void login() {
        Log.d("d", "login()");
        // The shared billing client performs the login. Both listener outcomes are posted to the
        // main thread before webView is touched, because loadUrl must run on the UI thread.
        final IBillingClientImpl sdkService = ProxyBillingClient.Holder.INSTANCE;
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(final String response) {
                mainHandler.post(() -> sendSuccess(response));
            }

            @Override
            public void onFailure() {
                mainHandler.post(() -> sendFailure());
            }

            private void sendSuccess(String result) {
                try {
                    // The response must be a JSON object string. Its fields are kept and "result":
                    // true is added, so {"uid":"a"} becomes {"uid":"a","result":true}. A response
                    // that is not valid JSON is only printed, and the page then gets no
                    // loginResult call.
                    JSONObject jsor = new JSONObject(result);
                    jsor.put("result", true);
                    // JSONObject.quote turns the serialized object into a JavaScript string
                    // literal with quotes and backslashes escaped, so window.loginResult receives
                    // a string it must parse. Formatting with a bare %s leaves that string
                    // unchanged.
                    webView.loadUrl("javascript:window.loginResult(" + String.format("%s", JSONObject.quote(jsor.toString())) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void sendFailure() {
                JSONObject jsor = new JSONObject();
                try {
                    jsor.put("result", false);
                    webView.loadUrl("javascript:window.loginResult(" + String.format("%s", JSONObject.quote(jsor.toString())) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            // An exception thrown while sending the request is only logged, and the page then gets
            // no callback.
            sdkService.billingManager.requestLogin(new LoginCallback(sdkService, listener));
        } catch (Exception e) {
            Log.d(sdkService.tag, StringBuilderUtil.newStringBuilder("login exception :").append(e.getMessage()).toString());
        }
    }

    @JavascriptInterface
    public void openSubscriptionList(String url) {
        Log.d("d", "openSubscriptionList()");
        // The URL goes to FloatManager together with two action strings, the second being the
        // first plus a _DISCOVER suffix. This runs directly on the bridge thread without posting,
        // as do openPayMethod, openFeedBack and openOrderList.
        FloatManager.FloatManagerHolder.INSTANCE.launchIntent(url, "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST", "com.xiaomi.global.payment.MI_SUBSCRIPTION_LIST_DISCOVER");
    }

    @JavascriptInterface
    @SuppressWarnings("deprecation")
    public void openWebActivity(String url) {
        Log.d("d", "openWebActivity");
        // Unlike the launchIntent calls, opening a web page is posted to the UI thread.
        mainHandler.post(() -> openWebPage(url));
    }

    @JavascriptInterface
    public void openPayMethod(String url) {
        Log.d("d", "openPayMethod()");
        FloatManager.FloatManagerHolder.INSTANCE.launchIntent(url, "com.xiaomi.global.payment.MI_PAYMETHOD", "com.xiaomi.global.payment.MI_PAYMETHOD_DISCOVER");
    }

    public static void openWebPage(String url) {
        FloatManager.FloatManagerHolder.INSTANCE.openWebPage(url);
    }

    @JavascriptInterface
    public void openFeedBack(String url) {
        Log.d("d", "openFeedBack()");
        FloatManager.FloatManagerHolder.INSTANCE.launchIntent(url, "com.xiaomi.global.payment.MI_FEEDBACK", "com.xiaomi.global.payment.MI_FEEDBACK_DISCOVER");
    }

    @JavascriptInterface
    public void openOrderList(String url) {
        Log.d("d", "openOrderList()");
        FloatManager.FloatManagerHolder.INSTANCE.launchIntent(url, "com.xiaomi.global.payment.MI_ORDERSLIST", "com.xiaomi.global.payment.MI_ORDERSLIST_DISCOVER");
    }

    @JavascriptInterface
    public boolean getFloatBallStatus() {
        Log.d("d", "getFloatBallStatus()");
        final Context context = webView.getContext();
        // The value is read fresh on every call. It is false when the context is null or when
        // float_ball_status was never written.
        return context != null
                && context.getApplicationContext().getSharedPreferences(
                        "sdk_shareP_Name", Context.MODE_PRIVATE)
                .getBoolean("float_ball_status", false);
    }

    @JavascriptInterface
    @SuppressWarnings("deprecation")
    public void closeFloatCoupon() {
        Log.d("d", "closeFloatCoupon()");
        // The floating window is dismissed on the UI thread through the FloatingWindowController
        // singleton.
        mainHandler.post(() -> closeFloatBallWindow());
    }

    public static void closeFloatBallWindow() {
        FloatingWindowController.InstanceHolder.INSTANCE.dismiss();
    }

    @JavascriptInterface
    public String deviceInfo() {
        JSONObject jsor = new JSONObject();
        try {
            // 机型优先取市场名称
            if (DeviceInfo.cachedModel == null) {
                String marketName = DeviceInfo.getSystemProperty("ro.product.marketname");
                DeviceInfo.cachedModel = TextUtils.isEmpty(marketName) ? Build.MODEL : marketName;
            }
            jsor.put("model", DeviceInfo.cachedModel);
            if (DeviceInfo.cachedDeviceName == null) {
                DeviceInfo.cachedDeviceName = Build.DEVICE;
            }
            jsor.put("device_name", DeviceInfo.cachedDeviceName);
            // UUID, network type and language are looked up again on every call, so they follow
            // changes in connectivity and locale.
            jsor.put("device", DeviceInfo.getUuid(webView.getContext()));
            jsor.put("netType", DeviceInfo.getNetworkType(webView.getContext()));
            jsor.put("language", DeviceInfo.getLanguage());
            String region = DeviceInfo.getSystemProperty("ro.miui.region");
            // An empty region property falls back to the default locale's country code, for
            // example "IN" for an en_IN locale.
            jsor.put("region", TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region);
            AppInfo appInfo = AppInfo.Holder.instance;
            jsor.put("packageName", appInfo.packageName);
            jsor.put("pluginVersionCode", ProxyBillingClient.Holder.INSTANCE.pluginVersion);
            // The SDK version code and name are fixed literals in this method.
            jsor.put("sdkVersionCode", 117);
            jsor.put("sdkVersionName", "1.1.7");
            jsor.put("sdkMode", 1);
            jsor.put("manufacturer", DeviceInfo.getManufacturer());
            if (DeviceInfo.brand == null) {
                DeviceInfo.brand = Build.BRAND;
            }
            jsor.put("brand", DeviceInfo.brand);
            // org.json drops a key whose value is put as null, so a missing token or config simply
            // leaves out gaid or loadConfig.
            jsor.put("gaid", appInfo.token);
            jsor.put("loadConfig", appInfo.configJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsor.toString();
    }

    /**
     * js获取用户信息
     */
    @JavascriptInterface
    public void getUserInfo() {
        // Follows the same pattern as login, but uses getLoginInfo with LoginCallbackAdapter and
        // answers through window.userInfoCallback.
        final IBillingClientImpl sdkService = ProxyBillingClient.Holder.INSTANCE;
        ResultListener listener = new ResultListener() {
            @Override
            public void onSuccess(final String response) {
                mainHandler.post(() -> sendSuccess(response));
            }

            @Override
            public void onFailure() {
                mainHandler.post(() -> sendFailure());
            }

            private void sendSuccess(String result) {
                try {
                    // The response must be a JSON object string, and "result": true is added to
                    // it. Invalid JSON is only printed, so the page gets no callback.
                    JSONObject jsor = new JSONObject(result);
                    jsor.put("result", true);
                    webView.loadUrl("javascript:window.userInfoCallback(" + String.format("%s", JSONObject.quote(jsor.toString())) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            private void sendFailure() {
                JSONObject jsor = new JSONObject();
                try {
                    jsor.put("result", false);
                    // The failure payload is always the quoted string {"result":false}.
                    webView.loadUrl("javascript:window.userInfoCallback(" + String.format("%s", JSONObject.quote(jsor.toString())) + ")");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        try {
            sdkService.billingManager.getLoginInfo(new LoginCallbackAdapter(listener));
        } catch (Exception e) {
            Log.d(sdkService.tag, StringBuilderUtil.newStringBuilder("getLoginInfo exception :").append(e.getMessage()).toString());
        }
    }

    /**
     * 通知加载监听H5页面加载完成
     */
    @JavascriptInterface
    public void pageLoadFinish() {
        Log.d("d", "pageLoadFinish");
        // Posted so that the listener is called on the UI thread.
        mainHandler.post(() -> notifyPageLoadFinished());
    }

    private void notifyPageLoadFinished() {
        IapWebView iapWebView = (IapWebView) webView;
        // The listener is cleared after it fires, so onSuccess runs at most once for each listener
        // set through setWebViewLoadListener. Later calls do nothing until a new listener is set.
        if(iapWebView.loadListener != null){
            iapWebView.loadListener.onSuccess();
            iapWebView.loadListener = null;
        }
    }

    /**
     * H5回调接口的监听
     *
     * @param ret 结果字符串
     */
    @JavascriptInterface
    public void valueCallBack(String ret) {
        // Only the fixed label is logged; ret is not written to the log.
        Log.d("d", StringBuilderUtil.newStringBuilder("valueCallBack").append("").toString());
        mainHandler.post(() -> deliverValueCallBack(ret));
    }

    /**
     * 分发H5回调接口
     *
     * @param ret 结果字符串
     */
    private void deliverValueCallBack(String ret) {
        final IapWebView iapWebView = (IapWebView) webView;
        // A value that arrives before setH5ToCallBack has been called is dropped.
        if (iapWebView.h5Callback != null) {
            try {
                // PurchaseJsonParser parses ret and reports to h5Callback. A JSONException is only
                // printed.
                PurchaseJsonParser.handleResponse(ret, iapWebView.h5Callback);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * postMessage compares these against the parsed scheme and host.
     */
    private static final String KACHISHOP = "kachishop";
    private static final String FINISH_PAGE = "finishPage";
    private static final String CLOSE_PAGE = "closeWebView";
    private static final String IAP = "IAP";

    @JavascriptInterface
    public void doPayment(String orderId) {
        Log.d("d", "doPayment");

        Context context = webView.getContext();
        // The stored value is the JSON array text of earlier order records, or empty when nothing
        // has been saved yet.
        String unknownOrders = PrefsStore.getPref(context, "unknown_orders");

        // The duplicate check is a substring test on the stored text, not a lookup by the orderId
        // field.
        if (unknownOrders.contains(orderId)) {
            Log.d("d", "has contains");
        } else {
            JSONObject jsonObject = new JSONObject();
            try {
                // orderTime is the current time in milliseconds since the epoch.
                jsonObject.put("orderTime", new Date().getTime());
                jsonObject.put("orderId", orderId);
                jsonObject.put("pkg", AppInfo.Holder.instance.packageName);
                JSONArray array;
                // An empty stored value starts a new array instead of being parsed.
                if (TextUtils.isEmpty(unknownOrders)) {
                    array = new JSONArray("[]");
                } else {
                    array = new JSONArray(unknownOrders);
                }
                array.put(jsonObject);
                // The whole array is rewritten each time; every new order adds one record holding
                // orderTime, orderId and pkg.
                PrefsStore.putString(context, "unknown_orders", array.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public String getJsInfo() {
        // jsInfo is kept only in the in-process AppInfo instance, so every page in the process
        // shares it and it is not persisted.
        return AppInfo.Holder.instance.jsInfo;
    }

    @JavascriptInterface
    public void setJsInfo(String jsInfo) {
        AppInfo.Holder.instance.jsInfo = jsInfo;
    }

    @JavascriptInterface
    public void setJsSpInfo(String key, String value) {
        // Key and value come straight from the page and go through the same PrefsStore calls that
        // doPayment uses.
        if (webView == null) return;
        final Context context = webView.getContext();
        PrefsStore.putString(context, key, value);
    }

    @JavascriptInterface
    public String getJsSpInfo(String key) {
        // Returns an empty string when there is no view, so the page never receives a null from
        // this path.
        if (webView == null) return "";
        final Context context = webView.getContext();
        return PrefsStore.getPref(context, key);
    }

    @JavascriptInterface
    public String getSourceType() {
        Log.d("d", "getSourceType");
        // A constant; it is the same for every page and every call.
        return "1";
    }

    @JavascriptInterface
    public void setCancelable(boolean cancelable) {
        Log.d("d", "setCancelable");
        final Context context = webView.getContext();
        // A host of any other type is ignored without error, unlike methods that cast
        // unconditionally.
        if (context instanceof ClientPaymentWebActivity) {
            final ClientPaymentWebActivity activity = (ClientPaymentWebActivity) context;
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            // The flag is set directly on the calling thread, not posted.
            activity.cancelable = cancelable;
        }
    }

}
