// A stand-in for Play Billing 4.x's BillingClient. No store is reached: setup succeeds, the
// products are those of catalogue.json (next to this file), there are no previous purchases, and
// the purchase flow answers that the user cancelled, unless a test has set paid. Every answer is
// posted on the main looper, as the store answers on the UI thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class BillingClient {

    private static final String TAG = "BillingClientStub";

    /**
     * Only tests set this (from a class in this package). When true, the purchase flow delivers a
     * purchased, unacknowledged Purchase of the chosen product instead of a cancellation.
     */
    static boolean paid = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, unlike Play Billing, which uses it to reach the store.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always answers OK and onBillingServiceDisconnected is never called, whereas Play
     * Billing can fail setup or lose the connection.
     */
    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * Answers the catalogue products whose id is asked and whose type matches.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            JSONArray catalogue = readCatalogue();
            for (int i = 0; i < catalogue.length(); i++) {
                JSONObject product = catalogue.getJSONObject(i);
                String sku = product.getString("sku");
                String type = product.getString("type");
                if (!type.equals(params.getSkuType()) || !params.getSkusList().contains(sku)) {
                    continue;
                }
                long micros = product.getLong("price_micros");
                String currency = product.getString("currency");
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", type);
                json.put("price", Currency.getInstance(currency).getSymbol(Locale.US)
                        + String.format(Locale.US, "%.2f", micros / 1000000.0));
                json.put("price_amount_micros", micros);
                json.put("price_currency_code", currency);
                if (product.has("period")) {
                    json.put("subscriptionPeriod", product.getString("period"));
                }
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException | IOException e) {
            Log.e(TAG, "catalogue unreadable", e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /**
     * No purchase screen appears here: the answer comes only through the listener, decided by paid
     * as it stood at this call.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final boolean deliver = paid;
        final String packageName = activity.getPackageName();
        final SkuDetails skuDetails = params.getSkuDetails();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!deliver) {
                    purchasesUpdatedListener.onPurchasesUpdated(
                            new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                List<Purchase> purchases = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject();
                    json.put("orderId", "GPA.STUB-" + UUID.randomUUID());
                    json.put("packageName", packageName);
                    json.put("productId", skuDetails.getSku());
                    json.put("purchaseTime", System.currentTimeMillis());
                    json.put("purchaseState", 0);
                    json.put("purchaseToken", "stub-token-" + UUID.randomUUID());
                    json.put("acknowledged", false);
                    purchases.add(new Purchase(json.toString(), "stub-signature"));
                } catch (JSONException e) {
                    Log.e(TAG, "purchase not made", e);
                }
                purchasesUpdatedListener.onPurchasesUpdated(
                        new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Any token is reported consumed with OK here; Play Billing checks that the purchase is owned.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
            }
        });
    }

    /**
     * Any token is acknowledged with OK, without the ownership check Play Billing makes.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    /**
     * There are never previous purchases.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
            }
        });
    }

    private static JSONArray readCatalogue() throws IOException, JSONException {
        InputStream in = BillingClient.class.getResourceAsStream("catalogue.json");
        if (in == null) {
            throw new IOException("catalogue.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    public static final class Builder {

        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * A no-op here; Play Billing 4.x requires this call, and its build throws without it or
         * without a listener.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }
}
