package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.WebView;

import games.my.mrgs.MRGSUsers;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.internal.mygames.MyGamesBillingActivity;
import games.my.mrgs.internal.MRGSTransport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class MRGSMyGamesBillingTest {
    @Test
    public void myGamesBillingBuysOnTheStorePage() throws Exception {
        Activity game = MRGSBillingTest.startService();
        MRGSUsers.getInstance().setUserId("player-7");
        MRGSBillingTest.Recorder delegate = new MRGSBillingTest.Recorder();
        MRGSMyGamesBilling billing = MRGSMyGamesBilling.getInstance();
        billing.setDelegate(delegate);
        MRGSBankProductsRequest request = new MRGSBankProductsRequest();
        request.add(Arrays.asList("mg_gems_100", "unknown_sku"), "cons");
        request.add(Arrays.asList("mg_starter_pack"), "noncons");

        billing.requestProductsInfo(request);
        assertEquals("products mg_gems_100 cons 4990000 USD, mg_starter_pack noncons 8200000 EUR,", delegate.await(1).get(0));
        assertNull(billing.getProductInfo("unknown_sku"));

        billing.buyItem("mg_gems_100", "payload-7");
        ActivityController<MyGamesBillingActivity> screen =
                Robolectric.buildActivity(MyGamesBillingActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        WebView webView = screen.get().findViewById(R.id.web_view);
        String link = shadowOf(webView).getLastLoadedUrl();
        Uri uri = Uri.parse(link);
        assertEquals("mg_gems_100 1001 player-7 payload-7", uri.getQueryParameter("product_id") + " "
                + uri.getQueryParameter("app_id") + " " + uri.getQueryParameter("user_id") + " "
                + uri.getQueryParameter("developer_payload"));

        // The store page, as the web store serves it, calls the app back when the user pays.
        Matcher order = Pattern.compile("orderId: \"(MG-\\d+)\"").matcher(MRGSTransport.requestSync("GET", link, null));
        assertTrue(order.find());
        Object page = shadowOf(webView).getJavascriptInterface("MRGSBilling");
        Method callback = page.getClass().getMethod("mrgsMarketPaymentCallback", String.class);
        callback.setAccessible(true);
        callback.invoke(page, "{\"code\":0,\"message\":\"Paid\",\"orderId\":\"" + order.group(1) + "\",\"purchaseState\":1}");
        screen.get().onSupportNavigateUp();
        screen.pause().stop().destroy();

        assertEquals("successful mg_gems_100 " + order.group(1) + " {\"productId\":\"mg_gems_100\",\"orderId\":\""
                + order.group(1) + "\",\"developerPayload\":\"payload-7\",\"purchaseState\":1}", delegate.await(2).get(1));

        billing.buyItem("mg_gems_100", new String(new char[256]).replace('\0', 'p'));
        assertEquals("failed mg_gems_100 null developerPayload length exceeded (MAX 255).", delegate.await(3).get(2));
    }
}
