/*
 * Runs billing queries through a shared WebView by loading javascript: URLs on the main thread.
 * queryPurchasesH5 reads locally stored unknown orders, drops those older than four days, rewrites
 * the store, and passes this app's order ids to the page's queryPurchases function. postJs hands
 * the load to the main looper, or fails at once when no WebView exists. The webView field is
 * assigned by IBillingClientImpl.initH5WebView or H5WebViewListener.onError, and queries fail
 * until one of them has run.
 */
package com.iap.common.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.iap.common.listener.ResultCallback;
import com.iap.common.util.IntentUtils;
import com.iap.common.util.PrefsStore;
import com.iap.common.web.IapWebView;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * H5 helper
 *
 */
public final class H5Helper {
    public final String tag = H5Helper.class.getSimpleName();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public IapWebView webView;

    public static final class Holder {
        public static final H5Helper INSTANCE = new H5Helper();
    }

    /**
     * Registers the callback before loading so the page's answer reaches this listener; WebView
     * calls must run on the main thread, which postJs arranges.
     */
    private void loadH5Url(final ResultCallback listener, final String msg) {
        webView.setH5ToCallBack(listener);
        webView.loadUrl(msg);
    }

    public void queryPurchasesH5(Context context, String skuType, ResultCallback listener) {
        Log.d(tag, "queryPurchasesH5");
        JSONObject json = new JSONObject();
        // Four days in milliseconds: 1000*60*60*24 = 86,400,000 fits in an int, then *4L gives the
        // long 345,600,000.
        final long validTime = 1000 * 60 * 60 * 24 * 4L;
        try {
            json.put("skuType", skuType);
            String unknownOrders = PrefsStore.getPref(context, "unknown_orders");
            // An empty store or an empty array answers directly without the WebView; the cast
            // requires listener to be a QueryPurchasesCallback, and any other ResultCallback
            // throws ClassCastException here.
            if (IntentUtils.isAnyEmpty(unknownOrders) || TextUtils.equals(unknownOrders, "[]")) {
                ((QueryPurchasesCallback) listener).billing.dispatchQueryPurchases("{purchases:[]}");
                return;
            }
            // 此处缓存最多保存四天,要做清理操作
            JSONArray jsonArray = new JSONArray(unknownOrders);
            JSONArray target = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                long orderTime = jsonObject.optLong("orderTime");
                String targetApi = jsonObject.optString("pkg");
                // Expired entries are dropped whatever their package; fresh entries are sent only
                // when pkg matches this app's package name.
                if (new Date().getTime() - orderTime > validTime) {
                    // Removing shifts later entries left, so i is stepped back to revisit the same
                    // index; with [old, new], removing index 0 moves new to index 0 and the next
                    // pass reads it.
                    jsonArray.remove(i);
                    i--;
                } else if (TextUtils.equals(targetApi, AppInfo.Holder.instance.packageName)) {
                    JSONObject orderObj = new JSONObject();
                    orderObj.put("id", jsonObject.optString("orderId"));
                    target.put(orderObj);
                }
            }
            // Saves the pruned list, including other packages' fresh orders, so expired entries
            // don't pile up.
            PrefsStore.putString(context, "unknown_orders", jsonArray.toString());
            json.put("orderList", target);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is embedded in single quotes inside the script URL.
        postJs("javascript:window.queryPurchases('" + json + "')", listener);
    }

    public void postJs(final String msg, final ResultCallback listener) {
        if (webView == null) {
            // Fails synchronously on the caller's thread with code 6.
            listener.onFailure(6, "request error,please check the network");
        } else {
            mainHandler.post(() -> loadH5Url(listener, msg));
        }
    }
}
