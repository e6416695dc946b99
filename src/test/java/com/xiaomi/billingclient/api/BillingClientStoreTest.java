/*
 * Drives the billing client under Robolectric against the store app that MiStoreApp installs, with
 * prices, config and the payment outcome set through MiBillingStandIn. Callbacks record into plain
 * lists: codes and purchases are filled by the purchase listener built in connect, and
 * setupListener fills a separate list per connection. Tests then compare those lists after idling
 * the main looper so queued callbacks run. The purchase tests call connect, querySku and payFor in
 * that order. The floating-view tests reach into singleton holders such as
 * FloatingBallController.InstanceHolder and H5Helper.Holder to find the views the client put on
 * screen.
 */
package com.xiaomi.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;

import com.iap.common.floating.FloatBallController;
import com.iap.common.floating.FloatPanelController;
import com.iap.common.floating.FloatingBallController;
import com.iap.common.floating.FloatingPopupManager;
import com.iap.common.floating.FloatingWindowController;
import com.iap.common.floating.model.ChangeReceiver;
import com.iap.common.model.H5Helper;
import com.iap.common.model.ProxyBillingClient;
import com.iap.common.web.IapWebView;
import com.iap.common.web.JsBridge;
import com.iap.common.web.SdkWebView;
import com.iap.sdk.billingclient.ViewIds;
import com.iap.testing.MiStoreApp;
import com.xiaomi.mipicks.MiBillingStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The embedded billing client against the store app stand-in: it binds the store's service, gets
 * details for the skus the store sells, and a billing flow through ProxyBillingActivity and the
 * store's payment screen ends cancelled, or paid once the test sets it, and the purchase is consumed.
 * The store's config brings the floating ball, panel and popups over the game's activity; without the
 * store's service the client runs its web mode page.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientStoreTest {

    /**
     * Filled by connect's purchase listener; JUnit creates a new instance per test, so each test
     * starts with empty lists.
     */
    private final List<Integer> codes = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    @Test
    public void payEndsCancelledByDefault() {
        BillingClient client = connect();
        payFor(client, querySku(client));

        // The listener is called twice, first with 10 and then with 1 for the cancelled payment,
        // and neither call brings purchases.
        assertEquals(List.of(10, 1), codes);
        assertTrue(purchases.isEmpty());
    }

    @Test
    public void paidPurchaseIsDeliveredAndConsumed() {
        BillingClient client = connect();
        // setPaid is set before the flow starts, so the store's payment screen completes with a
        // purchase.
        MiBillingStandIn.setPaid(true);
        payFor(client, querySku(client));

        assertEquals(List.of(10, 0), codes);
        assertEquals(1, purchases.size());
        Purchase purchase = purchases.get(0);
        assertEquals(List.of("gold_100"), purchase.getSkus());
        // The profile id that payFor set comes back on the purchase.
        assertEquals("order-1", purchase.getObfuscatedProfileId());

        List<String> consumed = new ArrayList<>();
        // The callback records "code:token"; after idling there must be exactly one entry with
        // code 0 and the same token, and the store must hold no tokens any more.
        client.consumeAsync(purchase.getPurchaseToken(), (result, token) -> consumed.add(result.getResponseCode() + ":" + token));
        idle();
        assertEquals(List.of("0:" + purchase.getPurchaseToken()), consumed);
        assertTrue(MiBillingStandIn.purchaseTokens().isEmpty());
    }

    @Test
    public void floatingBallFromTheConfigOpensThePanelAndGoesWithTheActivity() {
        Application app = RuntimeEnvironment.getApplication();
        MiStoreApp.install(app);
        // The config is set before connectFrom because the client fetches it when it connects.
        MiBillingStandIn.setConfig("{\"floatingBall\":{\"panelUrl\":\"https://panel.example/\",\"x\":0.9,\"y\":0.5}}");
        ActivityController<Activity> game = connectFrom();
        FloatingBallController ball = FloatingBallController.InstanceHolder.INSTANCE;
        assertTrue(ball.floatBall.isAttachedToWindow());

        // Clicking the ball's view and idling must attach the panel's web view.
        ball.floatBall.ballView.performClick();
        idle();
        SdkWebView panel = FloatPanelController.FloatPanelHolder.INSTANCE.panelView.webView;
        assertTrue(panel.isAttachedToWindow());
        // The page links to an app that is not installed, with a fallback that is no web page: not loaded.
        shadowOf(panel).getWebViewClient().shouldOverrideUrlLoading(panel,
                "intent://home#Intent;scheme=mipay;package=com.example.absent;S.browser_fallback_url=mipay%3A%2F%2Fhome;end");
        assertNotEquals("mipay://home", shadowOf(panel).getLastLoadedUrl());

        // The store's service restarts: the client connects again and gets the config again.
        ProxyBillingClient.Holder.INSTANCE.serviceConnection.onServiceDisconnected(new ComponentName(MiBillingStandIn.PACKAGE, "service"));
        BillingClient.newBuilder(app).setListener((result, list) -> { }).build().startConnection(setupListener(new ArrayList<>()));
        idle();
        // Destroying the game activity must clear floatBall and leave no ChangeReceiver
        // registered.
        game.destroy();
        assertNull(ball.floatBall);
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof ChangeReceiver));
    }

    /**
     * Runs the same scenario for popup types 1 to 3, each with a fresh install and activity, and
     * collects the types whose second popup was gone after 6 s; the list must stay empty, so a
     * failure names the types.
     */
    @Test
    public void popupClosedEarlyLeavesTheNextPopupItsOwnTime() {
        List<Integer> closedEarly = new ArrayList<>();
        for (int type = 1; type <= 3; type++) {
            MiStoreApp.install(RuntimeEnvironment.getApplication());
            String popup = "{\"popupType\":" + type + ",\"popFrequency\":3,\"popupUrl\":\"https://popup.example/\",\"portraitImage\":\"https://img.example/p.png\","
                    + "\"landscapeImage\":\"https://img.example/l.png\",\"toastImage\":\"https://img.example/t.png\",\"id\":";
            // startGamePopup holds "first" with dismissTime 5000, while connectDelayPopup holds
            // "second" with no dismiss time; the two differ in nothing else.
            MiBillingStandIn.setConfig("{\"startGamePopup\":[" + popup + "\"first\",\"dismissTime\":5000}],\"connectDelayPopup\":[" + popup + "\"second\"}]}");
            ActivityController<Activity> game = connectFrom();
            // The user closes the first popup before its 5 s are up; the second shows, with no time limit.
            shownPopup(type).findViewById(ViewIds.closeButton).performClick();
            idle();
            // shownPopup is read again after idling, so it now returns the second popup's view.
            View second = shownPopup(type);
            // Advancing the main clock 6 s passes the first popup's 5000 ms; the second popup must
            // still be attached afterward.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            if (!second.isAttachedToWindow()) {
                closedEarly.add(type);
            }
            game.destroy();
        }
        assertEquals(List.of(), closedEarly);
    }

    @Test
    public void webModePageKeepsLoadingPastAFailedImage() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MiStoreApp.install(app);
        // The store's service cannot be bound: the client falls back to its web mode page.
        shadowOf(app).declareActionUnbindable(MiBillingStandIn.ACTION_BIND);
        // Clearing the holder means await below only sees the web view that this connection
        // creates.
        H5Helper.Holder.INSTANCE.webView = null;
        List<Integer> setup = new ArrayList<>();
        BillingClient.newBuilder(app).setListener((result, list) -> { }).build().startConnection(setupListener(setup));
        // Returns once the client's background thread has stored the page in H5Helper.Holder.
        IapWebView page = await(() -> H5Helper.Holder.INSTANCE.webView);

        // An image of the page fails to load; then the page says it has loaded.
        shadowOf(page).getWebViewClient().onReceivedError(page, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://iap.pay.example/icon.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, null);
        // After the failed sub-resource load, the holder must still hold the same page, neither
        // dropped nor replaced.
        assertSame(page, H5Helper.Holder.INSTANCE.webView);
        ((JsBridge) shadowOf(page).getJavascriptInterface("IapJsKit")).pageLoadFinish();
        // Calling pageLoadFinish on the bridge registered as "IapJsKit" must end setup with code
        // 0, reported exactly once.
        assertEquals(List.of(0), await(() -> setup.isEmpty() ? null : setup));
    }

    /**
     * Installs the store, prices gold_100 at 990000 in USD, and builds a client whose listener
     * appends to codes and purchases; it returns only after setup reported 0 and isReady is true.
     */
    private BillingClient connect() {
        Application app = RuntimeEnvironment.getApplication();
        MiStoreApp.install(app);
        MiBillingStandIn.setPrice("gold_100", 990_000L, "USD");
        BillingClient client = BillingClient.newBuilder(app).setListener((result, list) -> {
            codes.add(result.getResponseCode());
            purchases.addAll(list);
        }).build();
        List<Integer> setup = new ArrayList<>();
        client.startConnection(setupListener(setup));
        idle();
        assertEquals(List.of(0), setup);
        assertTrue(client.isReady());
        return client;
    }

    /**
     * Asks for gold_100 and not_sold; only the priced sku comes back, so the list must hold
     * exactly one entry.
     */
    private SkuDetails querySku(BillingClient client) {
        List<SkuDetails> details = new ArrayList<>();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of("gold_100", "not_sold")).setType("inapp").build(),
                (result, list) -> details.addAll(list));
        idle();
        assertEquals(1, details.size());
        assertEquals("gold_100", details.get(0).getSku());
        return details.get(0);
    }

    /**
     * Launches the flow from a fresh activity with profile id "order-1" and requires the launch
     * itself to return 0; MiStoreApp then finishes the payment screen, and the outcome arrives
     * through connect's listener.
     */
    private void payFor(BillingClient client, SkuDetails sku) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(sku).setObfuscatedProfileId("order-1").build();
        assertEquals(0, client.launchBillingFlow(game, params).getResponseCode());
        MiStoreApp.completePayment(game);
    }

    /**
     * The client is built from a new activity rather than the application, and the controller is
     * returned so the test can destroy that activity.
     */
    private ActivityController<Activity> connectFrom() {
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        BillingClient.newBuilder(game.get()).setListener((result, list) -> { }).build().startConnection(setupListener(new ArrayList<>()));
        idle();
        return game;
    }

    /**
     * Each setup result code is appended to the given list; disconnects are ignored.
     */
    private static BillingClientStateListener setupListener(List<Integer> codes) {
        return new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                codes.add(result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        };
    }

    /** The popup of that type on screen: the web window, the image or the toast. */
    private static View shownPopup(int type) {
        // Type 1 maps to the floating window's view, type 2 to the float ball's view, and any
        // other value to the popup manager's view.
        return type == 1 ? FloatingWindowController.InstanceHolder.INSTANCE.floatView
                : type == 2 ? FloatBallController.FloatBallHolder.INSTANCE.ballView : FloatingPopupManager.Holder.INSTANCE.popupView;
    }

    /** Idles the main looper until the value (set from the client's background thread) is there. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Up to 500 passes of idling plus a 10 ms sleep; assertNotNull fails if the value is still
        // null after that.
        for (int i = 0; i < 500 && value.get() == null; i++) {
            idle();
            Thread.sleep(10);
        }
        assertNotNull(value.get());
        return value.get();
    }

    /**
     * idle runs only the main looper tasks that are due now and does not advance the clock, which
     * is why the popup test uses idleFor.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
