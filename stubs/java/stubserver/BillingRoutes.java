/*
 * The stand-in server's routes for the billing area: the MyGames web store (host "webstore" of the
 * settings). POST /webstore/products answers {"products": [...]}, the catalog's products
 * (stubs/server/billing/products.json) among the "skus" asked for, each with the link to its store
 * page; GET /webstore/market is the store page of a product, which calls the app's payment
 * callback with a new order id when paid, and sends the page to /webstore/market/invalid_params
 * when product_id, app_id or user_id is missing or unknown.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

final class BillingRoutes {
    private static final AtomicInteger orders = new AtomicInteger();

    private BillingRoutes() {}

    static void register() {
        StubServer.route("/webstore/products", request -> answer(() -> products(request)));
        StubServer.route("/webstore/market", request -> answer(() -> market(request)));
    }

    private interface Answer {
        StubServer.Response get() throws IOException, JSONException;
    }

    private static StubServer.Response answer(Answer answer) throws IOException {
        try {
            return answer.get();
        } catch (JSONException e) {
            return StubServer.Response.text(400, String.valueOf(e));
        }
    }

    private static StubServer.Response products(StubServer.Request request) throws IOException, JSONException {
        JSONArray skus = new JSONObject(request.body).getJSONArray("skus");
        JSONArray found = new JSONArray();
        for (int i = 0; i < skus.length(); i++) {
            JSONObject product = product(skus.getString(i));
            if (product != null) {
                found.put(product.put("linkToMarket", "http://" + request.headers.get("Host").get(0) + "/webstore/market"));
            }
        }
        return StubServer.Response.json(new JSONObject().put("products", found).toString());
    }

    private static StubServer.Response market(StubServer.Request request) throws IOException, JSONException {
        if (request.path.endsWith("/invalid_params")) {
            return StubServer.Response.text(200, "The purchase parameters are invalid.");
        }
        JSONObject product = product(request.query.get("product_id"));
        if (product == null || isEmpty(request.query.get("app_id")) || isEmpty(request.query.get("user_id"))) {
            return StubServer.Response.text(302, "").header("Location", "/webstore/market/invalid_params");
        }
        String page = read("billing/market.html")
                .replace("{title}", product.getString("title"))
                .replace("{price}", product.getString("localizedPrice"))
                .replace("{orderId}", "MG-" + orders.incrementAndGet());
        return StubServer.Response.text(200, page).header("Content-Type", "text/html; charset=utf-8");
    }

    private static JSONObject product(String sku) throws IOException, JSONException {
        JSONArray catalog = new JSONArray(read("billing/products.json"));
        for (int i = 0; i < catalog.length(); i++) {
            if (catalog.getJSONObject(i).getString("productId").equals(sku)) {
                return catalog.getJSONObject(i);
            }
        }
        return null;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(StubServer.data(file).toPath()), StandardCharsets.UTF_8);
    }
}
