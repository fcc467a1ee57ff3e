package games.my.mrgs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.my.juggernautwars.JuggernautWars;

import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsRequest;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankProductsResponse;
import games.my.mrgs.billing.MRGSBillingEntities.MRGSBankPurchaseResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MRGSBillingTest {
    @After
    public void storeAnswersUnpaid() {
        BillingClient.purchaseScreen = details -> null;
    }

    @Test
    public void storeBillingLoadsProductsBuysConsumesAndRestores() throws Exception {
        startService();
        Recorder delegate = new Recorder();
        MRGSBilling billing = MRGSBilling.getInstance();
        billing.setDelegate(delegate);
        MRGSBankProductsRequest request = new MRGSBankProductsRequest();
        request.add(Arrays.asList("gems_100", "unknown_sku"), "cons");
        request.add(new ArrayList<String>(), "noncons");
        request.add(Arrays.asList("vip_month"), "subs");

        billing.requestProductsInfo(request);
        assertEquals("products gems_100 cons 4990000 USD, vip_month subs 9990000 USD,", delegate.await(1).get(0));
        assertNull(billing.getProductInfo("unknown_sku"));

        billing.buyItem("gems_100", "payload");
        assertEquals("cancelled gems_100 null Not paid", delegate.await(2).get(1));

        BillingClient.purchaseScreen = details -> paid(details.getSku(), "GPA.1");
        billing.buyItem("gems_100", "payload");
        String bought = "successful gems_100 GPA.1 " + paid("gems_100", "GPA.1").getOriginalJson();
        assertEquals(bought, delegate.await(3).get(2));
        billing.buyItem("gems_100", "payload");
        assertEquals("failed gems_100 null Item already owned", delegate.await(4).get(3));

        billing.restoreTransaction();
        assertTrue(delegate.calls.subList(4, delegate.calls.size()).contains(bought));
        assertEquals("restored", delegate.calls.get(delegate.calls.size() - 1));

        billing.notifyMRGSAboutConsume("gems_100", "GPA.1");
        int before = delegate.calls.size();
        billing.restoreTransaction();
        assertFalse(delegate.calls.subList(before, delegate.calls.size()).contains(bought));
    }

    @Test
    public void closePaymentKeepsANonConsumableOwned() throws Exception {
        startService();
        Recorder delegate = new Recorder();
        MRGSBilling billing = MRGSBilling.getInstance();
        billing.setDelegate(delegate);
        billing.requestProductsInfo(new MRGSBankProductsRequest().add(Arrays.asList("no_ads"), "noncons"));
        BillingClient.purchaseScreen = details -> paid(details.getSku(), "GPA.2");
        billing.buyItem("no_ads", "payload");

        billing.notifyMRGSAboutConsume("no_ads", "GPA.2");
        billing.restoreTransaction();
        assertTrue(delegate.calls.contains("successful no_ads GPA.2 " + paid("no_ads", "GPA.2").getOriginalJson()));
        assertEquals(2, delegate.calls.stream().filter(line -> line.startsWith("successful no_ads GPA.2")).count());
    }

    /** Starts the SDK as the game's start does, and gives the game's activity. */
    static Activity startService() throws Exception {
        StubServer.start();
        return Robolectric.buildActivity(JuggernautWars.class).setup().get();
    }

    /** What the store hands over when the user pays, as a test makes it. */
    private static Purchase paid(String sku, String orderId) {
        try {
            return new Purchase(new JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("purchaseToken", "token-" + orderId).toString());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The delegate as the bridge's: each call as one line, with what the bridge hands to the engine. */
    static final class Recorder implements MRGSBillingDelegate {
        final List<String> calls = new ArrayList<>();

        List<String> await(int count) throws InterruptedException {
            for (long end = System.currentTimeMillis() + 10_000; calls.size() < count && System.currentTimeMillis() < end; ) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            return calls;
        }

        private void purchase(String kind, MRGSBankPurchaseResult result) {
            calls.add(kind + " " + (result.getPurchaseItem() == null ? null : result.getPurchaseItem().getSku()) + " "
                    + result.getTransaction().getTransactionIdentifier() + " " + result.getTransaction().getRawPurchaseResult());
        }

        @Override
        public void onReceiveProductsResponse(MRGSBankProductsResponse response) {
            StringBuilder line = new StringBuilder("products");
            for (MRGSBillingProduct item : response.getValidItems()) {
                line.append(' ').append(item.getSku()).append(' ').append(item.getType()).append(' ')
                        .append(item.getPriceMicros()).append(' ').append(item.getCurrency()).append(',');
            }
            calls.add(line.toString());
        }

        @Override
        public void onReceiveProductsError(MRGSBankProductsResponse response) {
            calls.add("error " + response.getError().getErrorText());
        }

        @Override
        public void onReceiveSuccessfulPurchase(MRGSBankPurchaseResult result) {
            purchase("successful", result);
        }

        @Override
        public void onReceivePendingPurchase(MRGSBankPurchaseResult result) {
            purchase("pending", result);
        }

        @Override
        public void onReceiveFailedPurchase(MRGSBankPurchaseResult result) {
            purchase("failed", result);
        }

        @Override
        public void onReceiveCancelledPurchase(MRGSBankPurchaseResult result) {
            purchase("cancelled", result);
        }

        @Override
        public void onTransactionsRestoreCompleted() {
            calls.add("restored");
        }
    }
}
