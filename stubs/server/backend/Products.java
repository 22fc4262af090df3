// Part of the small working replacement of the app's backend: the coin and subscription packs
// (data/products.json, the same ids and prices as the billing stand-in's catalogue) and the
// purchase check.
package backend;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Products {

    private final JSONObject products = Data.object("products.json");

    /** Packs of both lists by item_id. */
    private final Map<String, JSONObject> packs = new HashMap<>();
    /** Purchase tokens already counted, with the id of the user they were counted for. */
    public final Map<String, Integer> countedTokens = new HashMap<>();

    private Products() throws JSONException {
        for (String list : new String[]{"packList", "subsList"}) {
            JSONArray array = products.getJSONArray(list);
            for (int i = 0; i < array.length(); i++) {
                JSONObject pack = array.getJSONObject(i);
                packs.put(pack.getString("item_id"), pack);
            }
        }
    }

    public static Products register(Server server) {
        Products p;
        try {
            p = new Products();
        } catch (JSONException e) {
            throw new IllegalStateException("bad data/products.json", e);
        }
        server.api("inapp_product_list", c -> p.list("packInfo", "packList"));
        server.api("subs_product_list", c -> p.list("subsInfo", "subsList"));
        server.api("purchase_product", p::purchase);
        return p;
    }

    JSONObject list(String infoKey, String listKey) throws JSONException {
        return Call.ok()
                .put(infoKey, products.getJSONObject(infoKey))
                .put(listKey, products.getJSONArray(listKey));
    }

    /**
     * signedData is the store purchase JSON (productId, purchaseToken, purchaseState). A known
     * product in state 0 (purchased) adds its coins, and a subscription pack also turns the
     * subscription on. A token counted before answers true without adding again.
     */
    JSONObject purchase(Call c) throws JSONException {
        JSONObject purchase;
        try {
            purchase = new JSONObject(c.param("signedData", ""));
        } catch (JSONException e) {
            return Call.fail("The purchase could not be read");
        }
        String productId = purchase.optString("productId", "");
        String purchaseToken = purchase.optString("purchaseToken", "");
        JSONObject pack = packs.get(productId);
        if (pack == null) {
            return Call.fail("Unknown product");
        }
        if (purchaseToken.isEmpty()) {
            return Call.fail("The purchase has no token");
        }
        if (purchase.optInt("purchaseState", -1) != 0) {
            return Call.fail("The purchase is not complete");
        }
        if (countedTokens.containsKey(purchaseToken)) {
            return c.okWithUser();
        }
        countedTokens.put(purchaseToken, c.user.id);

        boolean subscription = pack.optBoolean("subscription_pack", false);
        c.user.credit += pack.getInt("credit");
        if (subscription) {
            c.user.subscription = true;
            c.user.subscriptionProduct = productId;
        }
        JSONObject analytics = new JSONObject()
                .put("revenue", pack.getDouble("price"))
                .put("content_type", subscription ? "subs" : "inapp")
                .put("content_id", productId)
                .put("currency", products.getString("currency"));
        return c.okWithUser().put("analytics", analytics);
    }
}
