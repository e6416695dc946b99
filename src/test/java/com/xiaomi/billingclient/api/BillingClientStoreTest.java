package com.xiaomi.billingclient.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.iap.testing.MiStoreApp;
import com.xiaomi.mipicks.MiBillingStandIn;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The embedded billing client against the store app stand-in: it binds the store's service, gets
 * details for the skus the store sells, and a billing flow through ProxyBillingActivity and the
 * store's payment screen ends cancelled, or paid once the test sets it, and the purchase is consumed.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingClientStoreTest {

    @Test
    public void payCancelledThenPaidAndConsumed() {
        Application app = RuntimeEnvironment.getApplication();
        MiStoreApp.install(app);
        MiBillingStandIn.setPrice("gold_100", 990_000L, "USD");
        List<Integer> codes = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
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
        idle(Duration.ZERO);
        assertEquals(List.of(0), setup);
        assertTrue(client.isReady());

        List<String> skus = new ArrayList<>();
        List<SkuDetails> details = new ArrayList<>();
        client.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(List.of("gold_100", "not_sold")).setType("inapp").build(),
                (result, list) -> details.addAll(list));
        idle(Duration.ZERO);
        details.forEach(d -> skus.add(d.getSku()));
        assertEquals(List.of("gold_100"), skus);

        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).setObfuscatedProfileId("order-1").build();
        idle(Duration.ofMillis(1600));
        assertEquals(0, client.launchBillingFlow(game, params).getResponseCode());
        MiStoreApp.completePayment(game);
        assertEquals(List.of(10, 1), codes);
        assertTrue(purchases.isEmpty());

        MiBillingStandIn.setPaid(true);
        codes.clear();
        idle(Duration.ofMillis(1600));
        assertEquals(0, client.launchBillingFlow(game, params).getResponseCode());
        MiStoreApp.completePayment(game);
        assertEquals(List.of(10, 0), codes);
        assertEquals(1, purchases.size());
        Purchase purchase = purchases.get(0);
        assertEquals(List.of("gold_100"), purchase.getSkus());
        assertEquals("order-1", purchase.getObfuscatedProfileId());

        List<String> consumed = new ArrayList<>();
        client.consumeAsync(purchase.getPurchaseToken(), (result, token) -> consumed.add(result.getResponseCode() + ":" + token));
        idle(Duration.ZERO);
        assertEquals(List.of("0:" + purchase.getPurchaseToken()), consumed);
        assertTrue(MiBillingStandIn.purchaseTokens().isEmpty());
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
