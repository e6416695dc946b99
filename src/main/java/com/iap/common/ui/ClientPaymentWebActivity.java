/*
 * Hosts the payment web page and hands it billing data. onCreate loads the base url and, when the
 * intent has extras, posts launchBillingFlow through H5Helper with the sku, account and profile
 * ids and webhook. The reply arrives in BillingInfoListener and page-load events arrive in
 * PaymentWebLoadListener. sendPaymentInfoToPage waits for both before revealing the page. Closing
 * is blocked until the info is shown or an error appears. finishWithCode broadcasts one code per
 * state, and onDestroy broadcasts 9 when the activity closes any other way.
 */
package com.iap.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.iap.common.constants.IapConstants;
import com.iap.common.model.H5Helper;
import com.iap.common.util.IntentUtils;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.Layouts;
import com.iap.sdk.billingclient.ViewIds;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientPaymentWebActivity extends Activity {

    public final String tag = ClientPaymentWebActivity.class.getSimpleName();
    public SdkWebView webView;
    public RelativeLayout overlayLayout;
    public ImageView closeButton;
    public ProgressBar progressBar;
    public TextView titleView;
    /**
     * Set by finishWithCode just before finishing; onDestroy checks it so that exit is not
     * reported a second time.
     */
    public boolean normalExit;
    /**
     * Gates cancelPayment. onCreate sets it false, and only sendPaymentInfoToPage or showError set
     * it back to true.
     */
    public boolean cancelable = true;
    /**
     * pageLoaded and paymentInfo are the two conditions sendPaymentInfoToPage waits for; each is
     * set by a different callback, in either order.
     */
    public boolean pageLoaded;

    public String paymentInfo;

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(tag, "onCreate");

        IntentUtils.setTransparentStatusBar(this);
        setContentView(Layouts.activityPaymentWeb);
        webView = findViewById(ViewIds.webView);
        overlayLayout = findViewById(ViewIds.overlayLayout);
        closeButton = findViewById(ViewIds.closeButton);
        progressBar = findViewById(ViewIds.progressBar);
        titleView = findViewById(ViewIds.statusText);


        cancelable = false;

        webView.setWebViewLoadListener(new PaymentWebLoadListener(this));
        webView.loadUrl(IapConstants.baseUrl);

        Bundle bundle = getIntent().getExtras();
        // Without extras no billing request is posted, so paymentInfo never arrives and the
        // overlay is never faded out.
        if (bundle != null) {
            H5Helper h5Helper = H5Helper.Holder.INSTANCE;
            String sku = bundle.getString("sku");
            String obfuscatedAccountId = bundle.getString("obfuscatedAccountId");
            String obfuscatedProfileId = bundle.getString("obfuscatedProfileId");
            String webhook = bundle.getString("webhook");
            BillingInfoListener listener = new BillingInfoListener(this);
            Log.d(h5Helper.tag, "launchBillingFlowH5");
            JSONObject params = new JSONObject();
            try {
                params.put("sku", sku);
                params.put("obfuscatedAccountId", obfuscatedAccountId);
                params.put("obfuscatedProfileId", obfuscatedProfileId);
                params.put("webhook", webhook);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The parameters are handed to the page as one quoted JSON string
            h5Helper.postJs("javascript:window.launchBillingFlow(" + JSONObject.quote(params.toString()) + ")"
                    , listener);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 100 with result 200 forwards a non-empty "bindInfo" extra to the page. Result
        // 300, the code ClientExtraWebActivity sets with its type, calls backPaymentPage instead.
        if (requestCode == 100) {
            if (resultCode == 200) {
                String info = data.getStringExtra("bindInfo");
                if (!TextUtils.isEmpty(info)) {
                    webView.loadUrl("javascript:window.sendBindInfo(" + JSONObject.quote(info) + ")");
                }
            } else if (resultCode == 300) {
                String type = data.getStringExtra("type");
                Log.d(tag,"type == " +type );
                // String.valueOf turns a missing type into the text "null" rather than failing.
                webView.loadUrl("javascript:window.backPaymentPage(" + JSONObject.quote(String.valueOf(type)) + ")");
            }
        }
    }

    @Override
    public final void onDestroy() {
        Log.d(tag, "onDestroy" + ".h5.mNormalExit == " + normalExit);
        // Any close not made through finishWithCode still reports code 9.
        if (!normalExit) {
            IntentUtils.sendPurchaseBroadcast(this, 9);
        }
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) { // 如果 WebView 页面可以返回上一个页面，则返回
                webView.goBack();
            } else {
                // With no history left, back tries to cancel, which does nothing while cancelable
                // is false.
                cancelPayment();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onCloseClick(View v) {
        cancelPayment();
    }

    public final void cancelPayment() {
        Log.d(tag, "userCancel" + "-cancelable = " + cancelable);
        // While cancelable is false, back and close presses are ignored and the activity stays
        // open.
        if (cancelable) {
            finishWithCode(PayResultState.CANCEL, "");
        }
    }

    public final void showError(String message) {
        // An error makes the page closable and shows the close button, which is wired only here.
        // The message replaces the status text and the spinner is hidden.
        cancelable = true;
        closeButton.setVisibility(View.VISIBLE);
        closeButton.setOnClickListener(this::onCloseClick);
        titleView.setText(message);
        progressBar.setVisibility(View.GONE);
    }

    public final void fadeOutView(View view) {
        // Fades to transparent over 500 ms, then removes the view from layout so it no longer
        // covers the web view.
        view.animate().alpha(0f).setDuration(500).withEndAction(() -> view.setVisibility(View.GONE)).start();
    }

    // Sends the payment info once both the page has loaded and the info has arrived
    public static void sendPaymentInfoToPage(ClientPaymentWebActivity activity) {
        // Called by both callbacks: the first caller finds one condition missing and returns, and
        // the second one sends.
        if (activity.pageLoaded && !TextUtils.isEmpty(activity.paymentInfo)) {
            activity.cancelable = true;
            activity.progressBar.setVisibility(View.GONE);
            activity.fadeOutView(activity.overlayLayout);
            // JSONObject.quote turns the info into a JavaScript string literal, escaping quotes
            // and backslashes.
            activity.webView.loadUrl("javascript:window.paymentInfo(" + JSONObject.quote(activity.paymentInfo) + ")");
            View webView = activity.webView;
            // The web view starts fully transparent and fades in over 500 ms while the overlay
            // fades out.
            webView.setAlpha(0f);
            webView.setVisibility(View.VISIBLE);
            webView.animate().alpha(1f).setDuration(500).start();
        }
    }

    public final void finishWithCode(@PayResultState String state, String orderId) {
        // UNKNOWN broadcasts 9, SUCCESS broadcasts 0 with orderId, and CANCEL broadcasts 1. Any
        // other value sends nothing but still finishes.
        if (TextUtils.equals(state, PayResultState.UNKNOWN)) {
            IntentUtils.sendPurchaseBroadcast(this, 9);
        } else if (TextUtils.equals(state, PayResultState.SUCCESS)) {
            IntentUtils.sendPurchaseBroadcast(this, 0, orderId);
        } else if (TextUtils.equals(state, PayResultState.CANCEL)) {
            IntentUtils.sendPurchaseBroadcast(this, 1);
        }
        // Set before finish so that onDestroy does not add a second code 9 broadcast.
        normalExit = true;
        finish();
    }

    /**
     * Source-only constants that lint checks on finishWithCode's parameter; the values "1" to "3"
     * differ from the broadcast codes they map to.
     */
    @Retention(RetentionPolicy.SOURCE)
    @StringDef({PayResultState.UNKNOWN, PayResultState.SUCCESS, PayResultState.CANCEL})
    public @interface PayResultState {
        String UNKNOWN = "1";
        String SUCCESS = "2";
        String CANCEL = "3";
    }
}
