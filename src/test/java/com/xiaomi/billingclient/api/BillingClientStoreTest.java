package com.xiaomi.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.iap.common.floating.FloatPanelController;
import com.iap.common.floating.FloatingBallController;
import com.iap.testing.MiStoreApp;
import com.xiaomi.mipicks.MiBillingStandIn;

import java.util.ArrayList;
import java.util.List;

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
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientStoreTest {

    private final List<Integer> codes = new ArrayList<>();
    private final List<Purchase> purchases = new ArrayList<>();

    @Test
    public void payEndsCancelledByDefault() {
        BillingClient client = connect();
        payFor(client, querySku(client));

        assertEquals(List.of(10, 1), codes);
        assertTrue(purchases.isEmpty());
    }

    @Test
    public void paidPurchaseIsDeliveredAndConsumed() {
        BillingClient client = connect();
        MiBillingStandIn.setPaid(true);
        payFor(client, querySku(client));

        assertEquals(List.of(10, 0), codes);
        assertEquals(1, purchases.size());
        Purchase purchase = purchases.get(0);
        assertEquals(List.of("gold_100"), purchase.getSkus());
        assertEquals("order-1", purchase.getObfuscatedProfileId());

        List<String> consumed = new ArrayList<>();
        client.consumeAsync(purchase.getPurchaseToken(), (result, token) -> consumed.add(result.getResponseCode() + ":" + token));
        idle();
        assertEquals(List.of("0:" + purchase.getPurchaseToken()), consumed);
        assertTrue(MiBillingStandIn.purchaseTokens().isEmpty());
    }

    @Test
    public void floatingBallFromTheConfigOpensThePanelAndGoesWithTheActivity() {
        MiStoreApp.install(RuntimeEnvironment.getApplication());
        MiBillingStandIn.setConfig("{\"floatingBall\":{\"panelUrl\":\"https://panel.example/\",\"x\":0.9,\"y\":0.5}}");
        ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
        BillingClient.newBuilder(game.get()).setListener((result, list) -> { }).build().startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        idle();
        FloatingBallController ball = FloatingBallController.InstanceHolder.INSTANCE;
        assertTrue(ball.floatBall.isAttachedToWindow());

        ball.floatBall.ballView.performClick();
        idle();
        assertTrue(FloatPanelController.FloatPanelHolder.INSTANCE.panelView.isAttachedToWindow());
        game.destroy();
        assertNull(ball.floatBall);
    }

    private BillingClient connect() {
        Application app = RuntimeEnvironment.getApplication();
        MiStoreApp.install(app);
        MiBillingStandIn.setPrice("gold_100", 990_000L, "USD");
        BillingClient client = BillingClient.newBuilder(app).setListener((result, list) -> {
            codes.add(result.getResponseCode());
            purchases.addAll(list);
        }).build();
        List<Integer> setup = new ArrayList<>();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                setup.add(result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        idle();
        assertEquals(List.of(0), setup);
        assertTrue(client.isReady());
        return client;
    }

    private SkuDetails querySku(BillingClient client) {
        List<SkuDetails> details = new ArrayList<>();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of("gold_100", "not_sold")).setType("inapp").build(),
                (result, list) -> details.addAll(list));
        idle();
        assertEquals(1, details.size());
        assertEquals("gold_100", details.get(0).getSku());
        return details.get(0);
    }

    private void payFor(BillingClient client, SkuDetails sku) {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(sku).setObfuscatedProfileId("order-1").build();
        assertEquals(0, client.launchBillingFlow(game, params).getResponseCode());
        MiStoreApp.completePayment(game);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
