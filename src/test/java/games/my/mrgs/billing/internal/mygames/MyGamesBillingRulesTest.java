package games.my.mrgs.billing.internal.mygames;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;

import games.my.mrgs.billing.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyGamesBillingRulesTest {
    private final List<String> results = new ArrayList<>();

    @Test
    public void paymentCallbacksAreReadAndMalformedOnesIgnored() throws Exception {
        assertEquals(0, BillingHelper.purchaseOperationResult("{\"code\":0,\"orderId\":\"MG-1\"}").getResponseCode());
        assertEquals(5, BillingHelper.purchaseOperationResult("{\"code\":5}").getResponseCode());
        assertEquals(6, BillingHelper.purchaseOperationResult("paid").getResponseCode());
        assertEquals(6, BillingHelper.purchaseOperationResult(null).getResponseCode());

        Bundle extras = new Bundle();
        extras.putString(MyGamesBillingActivity.EXTRA_PRODUCT_ID, "mg_gems_100");
        extras.putString(MyGamesBillingActivity.EXTRA_DEVELOPER_PAYLOAD, "payload");
        Purchase purchase = new Purchase(BillingHelper.createPurchaseResultJson(extras, "{\"code\":0,\"orderId\":\"MG-1\"}"));
        assertEquals("mg_gems_100 MG-1 payload 1", purchase.getSku() + " " + purchase.getOrderId() + " "
                + purchase.getDeveloperPayload() + " " + purchase.getPurchaseState());
    }

    @Test
    public void paramsAndPricesFollowTheStoreRules() throws Exception {
        Product product = new Product("{\"productId\":\"mg_starter_pack\",\"priceAmount\":8.2}");
        assertEquals(8200000, product.getPriceAmountMicros());
        assertEquals(990000, new Product("{\"productId\":\"mg_gems_10\",\"priceAmount\":0.99}").getPriceAmountMicros());
        assertThrows(IllegalArgumentException.class, () -> new Product("{\"productId\":\"\"}"));

        assertThrows(IllegalArgumentException.class, () -> ProductsParams.newBuilder().setAppId("1001").build());
        assertThrows(IllegalArgumentException.class,
                () -> ProductsParams.newBuilder().setSkus(Collections.singletonList("mg_gems_100")).build());
        assertThrows(IllegalArgumentException.class,
                () -> PurchaseParams.newBuilder().setProduct(product).setAppId("1001").build());
        String payload = new String(new char[256]).replace('\0', 'p');
        assertThrows(IllegalStateException.class, () -> PurchaseParams.newBuilder().setProduct(product)
                .setAppId("1001").setUserId("player-7").setDeveloperPayload(payload).build());
    }

    @Test
    public void storeScreenSendsOneResultWhenItCloses() throws Exception {
        ActivityController<MyGamesBillingActivity> screen = launch();
        pay(screen.get(), "{\"code\":0,\"orderId\":\"MG-1\"}");
        pay(screen.get(), "{\"code\":5,\"orderId\":\"MG-2\"}");
        close(screen);
        assertEquals("0 mg_gems_100 MG-1 payload", results.get(0));

        screen = launch();
        String page = shadowOf((WebView) screen.get().findViewById(R.id.web_view)).getLastLoadedUrl();
        screen.recreate();
        assertEquals(page, shadowOf((WebView) screen.get().findViewById(R.id.web_view)).getLastLoadedUrl());
        close(screen);
        assertEquals("1 Billing dialog closed.", results.get(1));

        screen = launch();
        WebView webView = screen.get().findViewById(R.id.web_view);
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://store/market/invalid_params");
        assertTrue(screen.get().isFinishing());
        close(screen);
        assertEquals("6 Invalid web params.", results.get(2));
        assertEquals(3, results.size());
    }

    private ActivityController<MyGamesBillingActivity> launch() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Product product = new Product("{\"productId\":\"mg_gems_100\",\"linkToMarket\":\"http://store/market\"}");
        MyGamesBillingClient.launchBilling(game, PurchaseParams.newBuilder().setProduct(product).setAppId("1001")
                .setUserId("player-7").setDeveloperPayload("payload").build(), (code, purchase, message) -> results.add(code + " "
                + (purchase == null ? message : purchase.getSku() + " " + purchase.getOrderId() + " " + purchase.getDeveloperPayload())));
        return Robolectric.buildActivity(MyGamesBillingActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    /** The store page's JavaScript calls the app back. */
    static void pay(MyGamesBillingActivity screen, String callback) throws Exception {
        WebView webView = screen.findViewById(R.id.web_view);
        Object bridge = shadowOf(webView).getJavascriptInterface("MRGSBilling");
        java.lang.reflect.Method method = bridge.getClass().getMethod("mrgsMarketPaymentCallback", String.class);
        method.setAccessible(true);
        method.invoke(bridge, callback);
    }

    /** The user closes the store screen. */
    static void close(ActivityController<MyGamesBillingActivity> screen) {
        screen.get().onSupportNavigateUp();
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
