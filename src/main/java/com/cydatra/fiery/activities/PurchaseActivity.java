/*
 * Shows a store screen for either one-time packs ("inapp") or subscriptions ("subs"), picking the
 * mode in onCreate from an intent extra and the user's finance flags. prepareViews wires the
 * layout and calls prepareList, which builds the billing client; once billing setup reports OK,
 * getData loads the product list from the app's service, getDataFromPlayStore asks the store for
 * SKU details of those ids and rewrites prices, and showProducts fills the grid. A tap goes
 * through choosePackage to buyPackage, which launches the billing flow; completed purchases come
 * back to the purchases listener and handlePurchase, which consumes and acknowledges them and
 * posts the signed data to the server in paymentPurchase. The callbacks share state through
 * fields: purchaseItemList, welcomeOffer, referenceProduct, googleProductsDetail (SKU id to
 * SkuDetails) and serviceProductList (id to PurchaseItem).
 */
package com.cydatra.fiery.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.cydatra.fiery.adapters.PurchaseAdapter;
import com.cydatra.fiery.app.Service;
import com.cydatra.fiery.custom.CustomRequest;
import com.cydatra.fiery.custom.CustomRequestCallback;
import com.cydatra.fiery.custom.GridSpacingItemDecoration;
import com.cydatra.fiery.custom.RequestHandler;
import com.cydatra.fiery.device.Session;
import com.cydatra.fiery.fragments.FragmentUsers;
import com.cydatra.fiery.liverandomvideochat.strangers.R;
import com.cydatra.fiery.models.PurchaseItem;
import com.cydatra.fiery.user.User;
import com.cydatra.fiery.utility.AppUtil;
import com.cydatra.fiery.utility.Logger;
import com.synnapps.carouselview.CarouselView;
import com.synnapps.carouselview.ViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the purchase screen; its static selfInstance lets other screens and its own inner
 * listeners reach the live instance.
 */
public class PurchaseActivity extends BaseActivity {

    /**
     * Assigned in onCreate and set back to null in onDestroy, so getInstance returns null whenever
     * no purchase screen is alive; the slider listener uses it as the context for loading images.
     */
    public static PurchaseActivity selfInstance;
    public static String TAG = "purchase";
    private static final int START_VIDEO_CHAT = 4578;
    public LinearLayout containerRecords;
    public RequestHandler requestHandler;
    public ShimmerFrameLayout placeholderShimmer;
    public RecyclerView listPurchases;
    public View purchasesPlaceholder;
    public CarouselView purchaseSlider;
    public RelativeLayout containerHeader;
    public Button buttonTryAgain;
    public PurchaseAdapter purchaseAdapter;
    public LinearLayout buttonBack;
    public Button buttonPurchase;
    public LinearLayout containerNoRecords;
    public RelativeLayout welcomeOfferProduct;
    public TextView headerTitle;

    public LinearLayout inappFooter;
    public LinearLayout subsFooter;
    public LinearLayout headerSeperator;

    private BillingClient billingClient;
    /**
     * Maps a store SKU id to its SkuDetails; replaced by an empty object in each getData and
     * filled in the SKU details callback. buyPackage reads it to start a purchase, and asking for
     * an id the store did not return makes get throw JSONException.
     */
    private JSONObject googleProductsDetail;
    private TextView tariffInfo;
    private TextView tariffInfoButton;
    private TextView subsInfoText;
    private TextView welcomeOfferCoins;
    private TextView welcomeOfferPrice;

    public List<PurchaseItem> purchaseItemList = new ArrayList<>();
    public PurchaseItem welcomeOffer = null;
    public PurchaseItem referenceProduct = null;
    /**
     * Holds purchases keyed by purchase token, added by handlePurchase for each purchase in the
     * PURCHASED state.
     */
    private JSONObject lastPurchases = new JSONObject();
    public int selectedItemOrder = 1;
    /**
     * Either "inapp" or "subs"; it decides colours, placeholder, endpoint and JSON keys, grid
     * columns and the SKU type sent to the store, so it must be final before prepareViews runs.
     */
    public String skuType = "inapp";
    /**
     * Screen the user came from, read from the "from" extra; paymentPurchase checks it for
     * "userlist" to refresh the users list after a subscription.
     */
    public String from = "";
    /**
     * Carousel slides, each a JSON object with "image" and "title" strings, taken from the session
     * key social_club_features in subscription mode.
     */
    public JSONArray slides = new JSONArray();

    /**
     * Builds one carousel page per position; the page count is set to slides.length() in
     * prepareViews, so position stays within the array. Returns null when there are no slides or a
     * slide lacks "image" or "title".
     */
    ViewListener purchaseSliderViewListener = new ViewListener() {
        @Override
        public View setViewForPosition(int position) {
            if (slides.length() > 0) {
                try {
                    View view = getLayoutInflater().inflate(R.layout.list_item_subscription_slider, null);
                    JSONObject slide = slides.getJSONObject(position);
                    ImageView image = view.findViewById(R.id.slideImage);
                    AppUtil.loadPictureFitCenter(PurchaseActivity.getInstance(), image, slide.getString("image"));
                    TextView title = view.findViewById(R.id.slideTitle);
                    title.setText(slide.getString("title"));
                    return view;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            }
            return null;
        }
    };
    /**
     * Passed to every acknowledgePurchase call; its body is empty, so the result of an
     * acknowledgement is not looked at.
     */
    private AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener;
    /**
     * Horizontal gap in pixels, computed in prepareList from the screen width and reused as side
     * margins for the tariff text and the welcome offer card; it is 0 until prepareList sets it.
     */
    public int spacing = 0;

    /**
     * Callback the adapter fires when its list changes; the one set in prepareList hides the
     * placeholder and shows either the grid or the empty view, based on the item count.
     */
    public interface PurchaseListChangeListener {
        void Invoke();
    }

    /**
     * Package the user last picked or bought. choosePackage compares against it so a subscription
     * needs two taps, handlePurchase reads isConsumable from it, and paymentPurchase reads its
     * type to pick the result code.
     */
    public PurchaseItem selectedItem = null;

    /**
     * Maps each id from the service list, the welcome offer included, to its PurchaseItem;
     * previousPurchases looks owned SKUs up here. getData does not clear it, so entries from
     * earlier loads remain.
     */
    protected JSONObject serviceProductList = new JSONObject();
    public Purchase.PurchasesResult singlePurchases;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getData runs from the billing setup callback and calls requestHandler.request, so
        // requestHandler has to be assigned before that callback arrives; here it is created right
        // after prepareViews starts the billing connection.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase);

        logAcitivity(TAG);
        selfInstance = this;
        // Paired with showHideNavigation(false) in onDestroy, so the base screen's navigation is
        // toggled back when this screen goes away.
        BaseActivity.getInstance().showHideNavigation(true);
        prepareTopBottom();

        from = AppUtil.getStringExtra(getIntent(), "from", "");

        // Subscription mode is chosen by the is_sub_page extra or a forced-subscription flag.
        if (getIntent().getBooleanExtra("is_sub_page", false) || User.getFinance().isForceSubscription()) {
            skuType = "subs";
        }

        // Checked after the line above, so a user who already has a subscription always gets
        // "inapp", even when is_sub_page is true or a subscription is forced.
        if (User.getFinance().isSubscription()) {
            skuType = "inapp";
        }

        prepareViews();
        requestHandler = new RequestHandler(this);
    }

    @Override
    protected void prepareViews() {
        super.prepareViews();

        findViewById(R.id.headerFix).setBackgroundColor(
                getResources().
                        getColor(skuType.equals("subs") ?
                        R.color.colorPrimary : R.color.white
                ));

        findViewById(R.id.footerFix).setBackgroundColor(
                getResources().
                        getColor(skuType.equals("subs") ?
                                R.color.colorPrimary : R.color.white
                        ));

        subsFooter = findViewById(R.id.subsFooter);
        // Both footers start hidden; getData shows the one matching skuType once the service
        // returns its info block.
        subsFooter.setVisibility(View.GONE);

        buttonPurchase = findViewById(R.id.buttonPurchase);

        buttonPurchase.setOnClickListener(this);

        subsInfoText = findViewById(R.id.subsInfoText);

        inappFooter = findViewById(R.id.inappFooter);
        inappFooter.setVisibility(View.GONE);

        headerSeperator = findViewById(R.id.headerSeperator);

        containerHeader = findViewById(R.id.containerHeader);
        containerHeader.setBackgroundColor(getResources().getColor(R.color.transparent));

        // Each mode has its own loading placeholder; only the one for the current mode is made
        // visible here.
        purchasesPlaceholder = findViewById(skuType.equals("inapp") ? R.id.purchasesPlaceholder : R.id.purchasesPlaceholderSubscription);
        purchasesPlaceholder.setVisibility(View.VISIBLE);

        headerTitle = findViewById(R.id.headerTitle);
        if (skuType.equals("subs")){
            headerTitle.setText(getResources().getString(R.string.purchase_subs_title));
            headerSeperator.setVisibility(View.GONE);
        }

        placeholderShimmer = findViewById(R.id.placeholderShimmer);

        welcomeOfferProduct = findViewById(R.id.welcomeOfferProduct);
        welcomeOfferProduct.setVisibility(View.GONE);
        welcomeOfferProduct.setOnClickListener(this);
        welcomeOfferCoins = findViewById(R.id.welcomeOfferCoins);
        welcomeOfferPrice = findViewById(R.id.welcomeOfferPrice);

        buttonBack = findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(this);

        buttonTryAgain = findViewById(R.id.buttonTryAgain);
        buttonTryAgain.setOnClickListener(this);

        containerRecords = findViewById(R.id.containerRecords);
        containerRecords.setVisibility(View.GONE);


        containerNoRecords = findViewById(R.id.containerNoRecords);
        containerNoRecords.setVisibility(View.GONE);

        tariffInfo = findViewById(R.id.tariffInfo);
        tariffInfo.setVisibility(View.GONE);

        tariffInfoButton = findViewById(R.id.tariffInfoButton);
        // Tapping the info button reveals the full tariff text and hides the button, so it works
        // only once per screen.
        tariffInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tariffInfo.setVisibility(View.VISIBLE);
                tariffInfoButton.setVisibility(View.GONE);
            }
        });

        purchaseSlider = findViewById(R.id.purchaseSlider);
        purchaseSlider.setVisibility(View.GONE);

        // In subscription mode the carousel is shown only when the session holds a non-empty JSON
        // array; malformed JSON is printed and the carousel stays hidden.
        if (skuType.equals("subs")) {
            String social_club_features = Session.getKeyValue("social_club_features", "");
            if (!social_club_features.equals("")) {
                try {
                    JSONArray features = new JSONArray(social_club_features);
                    if (features.length() > 0) {
                        slides = features;
                        purchaseSlider.setViewListener(purchaseSliderViewListener);
                        purchaseSlider.setPageCount(slides.length());
                        purchaseSlider.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            containerHeader.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        }

        // On this first pass spacing is still 0, because prepareList computes it below, so the
        // tariff text gets 5px side margins; prepareList applies the margins again once spacing is
        // known.
        LinearLayout.LayoutParams tariffInfoLayout = (LinearLayout.LayoutParams) tariffInfo.getLayoutParams();
        tariffInfoLayout.setMargins(spacing + 5, AppUtil.dpToPx(11), spacing + 5, AppUtil.dpToPx(11));
        tariffInfo.setLayoutParams(tariffInfoLayout);

        prepareList();
    }

    /**
     * Builds the billing client and the product grid. The billing connection is started here, and
     * its setup callback calls getData, which loads the products.
     */
    private void prepareList() {
        listPurchases = findViewById(R.id.listPurchases);

        // Only an OK result with a non-null list reaches handlePurchase; cancellations and errors
        // are just logged. Pending purchases are enabled on the client.
        billingClient = BillingClient.newBuilder(this).setListener(
                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult,
                                                   List<Purchase> purchases) {
                        int response_code = billingResult.getResponseCode();
                        Log.d(TAG, "onPurchaseUpdated responseCode: " + response_code);
                        if (response_code == BillingClient.BillingResponseCode.OK) {
                            if (purchases != null) {
                                for (Purchase purchase : purchases) {
                                    handlePurchase(purchase);
                                }
                            }
                        }
                    }
                }).enablePendingPurchases().build();

        acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

            }
        };

        // getData is called only when setup returns OK; any other result or a later disconnect is
        // only logged, and the placeholder stays on screen.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "onBillingSetupFinished");
                    getData();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "onBillingServiceDisconnected");
            }
        });

        // Taps on grid items go through choosePackage, which either selects the item or starts a
        // purchase.
        purchaseAdapter = new PurchaseAdapter(purchaseItemList,
                new PurchaseAdapter.OnClickListener() {
                    @Override
                    public void onClick(PurchaseItem item) {
                        choosePackage(item);
                    }
                });

        purchaseAdapter.skuType = skuType;
        // In subscription mode the adapter starts with position 1, the second card, highlighted.
        if (skuType.equals("subs")){
            purchaseAdapter.selectedPosition = 1;
        }

        purchaseAdapter.setOnChangeListener(new PurchaseListChangeListener() {
            @Override
            public void Invoke() {
                purchasesPlaceholder.setVisibility(View.GONE);
                if (purchaseAdapter.getItemCount() > 0) {
                    containerRecords.setVisibility(View.VISIBLE);
                    containerNoRecords.setVisibility(View.GONE);
                } else {
                    containerNoRecords.setVisibility(View.VISIBLE);
                    containerRecords.setVisibility(View.GONE);
                }
            }
        });

        // One-time packs use two columns and subscriptions three; the item widths below assume the
        // same counts.
        int spanCount = skuType.equals("inapp") ? 2 : 3;

        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(this, spanCount);
        listPurchases.setLayoutManager(mLayoutManager);

        listPurchases.setItemAnimator(new DefaultItemAnimator());
        listPurchases.setAdapter(purchaseAdapter);

        // Screen width in pixels, read from the base activity instance.
        int screenWidth = BaseActivity.getInstance().screenWidth;

        int defaultItemWidth = AppUtil.dpToPx(skuType.equals("inapp") ? 165 : 120);
        // Card width converted from dp to pixels: 165dp for packs, 120dp for subscriptions.
        int itemWidth = skuType.equals("inapp") ? AppUtil.dpToPx(165) : AppUtil.dpToPx(120);
        // Share the width left over by the items between the gaps around the columns
        spacing = (screenWidth - (skuType.equals("inapp") ? 2 : 3) * itemWidth) / (skuType.equals("inapp") ? 3 : 4);

        // Example at a density where 165dp is 495px on a 1080px screen: packs give (1080 - 2*495)
        // / 3 = 30px of spacing, and subscriptions 360px each give (1080 - 1080) / 4 = 0. When the
        // cards are wider than the screen, the negative result is replaced by a fixed 10dp.
        if (itemWidth * (skuType.equals("inapp") ? 2 : 3) > screenWidth) {
            spacing = AppUtil.dpToPx(10);
        }

        spanCount = skuType.equals("inapp") ? 2 : 3;

        // Applies the tariff margins again now that spacing holds its real value.
        LinearLayout.LayoutParams tariffInfoLayout = (LinearLayout.LayoutParams) tariffInfo.getLayoutParams();
        tariffInfoLayout.setMargins(spacing + 5, AppUtil.dpToPx(11), spacing + 5, AppUtil.dpToPx(11));
        tariffInfo.setLayoutParams(tariffInfoLayout);

        // The decoration gets the column count and the computed spacing; on tablets, chosen by the
        // isTablet resource, a variant is built that also takes 20dp values.
        RecyclerView.ItemDecoration itemDecoration =
                new GridSpacingItemDecoration(spanCount, spacing, true);

        if (getResources().getBoolean(R.bool.isTablet)) {
            itemDecoration = new GridSpacingItemDecoration(spanCount, true, spacing, AppUtil.dpToPx(20), spacing, AppUtil.dpToPx(20));
        }
        listPurchases.addItemDecoration(itemDecoration);
    }

    /**
     * Null does nothing. One-time packs start a purchase on the first tap. A subscription that is
     * not the current selection is only selected and the grid redrawn; tapping it again, where
     * equals matches selectedItem, or pressing the purchase button, buys it.
     */
    void choosePackage(PurchaseItem purchaseItem) {
        if (purchaseItem == null) return;

        if ((selectedItem != null && selectedItem.equals(purchaseItem)) || purchaseItem.getType().equals("inapp")) {
            buyPackage(purchaseItem);
        } else {
            selectedItem = purchaseItem;
            if (purchaseAdapter != null) {
                purchaseAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Does nothing for null. launchBillingFlow only opens the store sheet; the outcome arrives
     * later in the purchases listener. If the id is missing from googleProductsDetail, get throws
     * JSONException, which is printed, so no flow starts.
     */
    void buyPackage(PurchaseItem itemPack) {
        if (itemPack != null) {
            selectedItem = itemPack;
            try {
                SkuDetails skuDetails = (SkuDetails) googleProductsDetail.get(itemPack.getId());
                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(skuDetails)
                        .build();
                BillingResult resp = billingClient.launchBillingFlow(this, billingFlowParams);
                int responseCode = resp.getResponseCode();
                Log.d(TAG, "responseCode: " + responseCode);

                Log.d(TAG, "itemPack: " + itemPack.getType());

                // A subscription the user already owns closes the screen with result 1234, the
                // same code paymentPurchase sets after a subscription is bought.
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && itemPack.getType().equals("subs")) {
                    setResult(1234);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Acts only on PURCHASED; pending or unknown states are ignored until they arrive again as
     * purchased.
     */
    void handlePurchase(Purchase p) {
        if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            Log.d(TAG, "purchase successfull: " + p.toString());

            try {
                // Keyed by token, so a purchase delivered twice replaces its earlier entry instead
                // of adding another.
                lastPurchases.put(p.getPurchaseToken(), p);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Whether to consume depends on the isConsumable flag of selectedItem, not on a lookup
            // of the purchase's own SKU.
            if (selectedItem != null && selectedItem.isConsumable()) {
                consumeProduct(p);
            }

            if (!p.isAcknowledged()) {
                acknowledgeProduct(p);
            }
            // Consume, acknowledge and this server call are each started without waiting for the
            // others, so the server may get the purchase before the store confirms consumption or
            // acknowledgement.
            paymentPurchase(p.getOriginalJson(), p.getSignature());
        }
    }

    /**
     * Consumes asynchronously by token; success is only logged and a failed result is not handled.
     */
    void consumeProduct(final Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "purchase successfull");
                    Log.d(TAG, "purchaseToken: " + purchase.getPurchaseToken());
                }
            }
        };

        billingClient.consumeAsync(consumeParams, consumeResponseListener);
    }

    /**
     * Checks both the acknowledged flag and the PURCHASED state itself, so callers may pass any
     * purchase; only purchased, unacknowledged ones are sent for acknowledgement.
     */
    void acknowledgeProduct(Purchase p) {
        if (!p.isAcknowledged()) {
            if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().
                        setPurchaseToken(p.getPurchaseToken()).build();

                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
        }
    }

    /**
     * Posts the purchase's original JSON as signedData and its signature to the purchase_product
     * endpoint, with a loading indicator, so the server can check it. A response with result true
     * runs the success path, otherwise errormsg is shown.
     */
    private void paymentPurchase(String signedData, String signature) {
        Map<String, String> params = new HashMap<>();
        params.put("signedData", signedData);
        params.put("signature", signature);

        CustomRequest customRequest = new CustomRequest()
                .url(Service.getEndpoint("purchase_product"))
                .parameters(params)
                .loading(true);
        try {
            requestHandler.request(customRequest, new CustomRequestCallback<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        if (response.getBoolean("result")) {

                            // analytics is optional, but once it is present revenue, content_type,
                            // content_id and currency are all required; a missing key throws
                            // JSONException, skipping the rest of the success path before finally
                            // runs.
                            if (response.has("analytics")) {
                                JSONObject analytics = response.getJSONObject("analytics");
                                double revenue = analytics.getDouble("revenue");
                                String contentType = analytics.getString("content_type");
                                String content_id = analytics.getString("content_id");
                                String currency = analytics.getString("currency");
                                Map<String, Object> eventValue = new HashMap<String, Object>();
                                eventValue.put(AFInAppEventParameterName.REVENUE, revenue);
                                eventValue.put(AFInAppEventParameterName.CONTENT_TYPE, contentType);
                                eventValue.put(AFInAppEventParameterName.CONTENT_ID, content_id);
                                eventValue.put(AFInAppEventParameterName.CURRENCY, currency);
                                AppsFlyerLib.getInstance().logEvent(
                                        getApplicationContext(),
                                        AFInAppEventType.PURCHASE,
                                        eventValue);
                            }

                            // Opened from the user list and a subscription bought: the users
                            // fragment is marked reloaded, shows its placeholder, hides its join
                            // container and reloads; this needs FragmentUsers.getInstance() to
                            // return a live fragment.
                            if (from.equals("userlist") && selectedItem != null &&
                                    selectedItem.getType().equals("subs")) {
                                FragmentUsers.getInstance().reloaded = true;
                                FragmentUsers.getInstance().usersPlaceholder.setVisibility(View.VISIBLE);
                                FragmentUsers.getInstance().joinContainer.setVisibility(View.GONE);
                                FragmentUsers.getInstance().reload();
                            }

                            // A subscription sets result 1234 for the caller; a one-time pack
                            // shows a success message instead. Both then finish the screen.
                            if (PurchaseActivity.this.selectedItem != null &&
                                    PurchaseActivity.this.selectedItem.getType().equals("subs")) {
                                setResult(1234);
                            } else {
                                AppUtil.flash_message_success(getString(R.string.purchase_success_message));
                            }

                            finish();

                            if (selectedItem != null && selectedItem.isWelcomeOffer()) {
                                welcomeOfferProduct.setVisibility(View.GONE);
                            }
                        } else {
                            AppUtil.flash_message_error(response.getString("errormsg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // Runs after every branch above, errors and JSON failures included, so
                        // RESULT_OK is the last result set by this callback.
                        setResult(RESULT_OK);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets the list, welcome offer and store details, shows the placeholder, then asks the
     * service for products of the current mode. The Try again button also calls this.
     */
    private void getData() {
        purchaseItemList.clear();
        welcomeOffer = null;
        containerRecords.setVisibility(View.GONE);
        containerNoRecords.setVisibility(View.GONE);
        purchasesPlaceholder.setVisibility(View.VISIBLE);

        googleProductsDetail = new JSONObject();

        CustomRequest customRequest = new CustomRequest()
                .url(Service.getEndpoint(skuType.equals("inapp") ? "inapp_product_list" : "subs_product_list"));

        // For "inapp" the keys are packInfo and packList; for "subs" they are subsInfo and
        // subsList.
        final String infoKey = skuType.equals("inapp") ? "packInfo" : "subsInfo";
        final String listKey = skuType.equals("inapp") ? "packList" : "subsList";

        requestHandler.request(customRequest, new CustomRequestCallback<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The info block's "footer" string goes to the tariff text in pack mode or to
                    // the subscription footer text otherwise, and that footer is made visible.
                    if (response.has(infoKey)) {
                        if (skuType.equals("inapp")) {
                            tariffInfo.setText(response.getJSONObject(infoKey).getString("footer"));
                            inappFooter.setVisibility(View.VISIBLE);
                        } else {
                            subsFooter.setVisibility(View.VISIBLE);
                            subsInfoText.setText(response.getJSONObject(infoKey).getString("footer"));
                        }
                    } else {
                        tariffInfo.setVisibility(View.GONE);
                    }

                    // A response without the list key shows "Bad request" and leaves the
                    // placeholder on screen; an empty list shows the empty view.
                    if (response.has(listKey)) {
                        JSONArray packList = response.getJSONArray(listKey);

                        if (packList.length() > 0) {
                            ArrayList<String> productIds = new ArrayList<>();
                            for (int i = 0; i < packList.length(); i++) {
                                JSONObject pack = packList.getJSONObject(i);
                                // item_id, icon, credit, price and popular are required: a missing
                                // one throws JSONException, which ends the whole loop, keeps the
                                // items already added and skips the store query. Other fields fall
                                // back to defaults. The "$" price text is temporary; the store
                                // price replaces it later.
                                PurchaseItem product = new PurchaseItem()
                                        .setId(pack.getString("item_id"))
                                        .setIcon(pack.getString("icon"))
                                        .setCoins(pack.getInt("credit"))
                                        .setSelected(pack.has("selected") && pack.getBoolean("selected"))
                                        .setType(pack.has("subscription_pack") && pack.getBoolean("subscription_pack") ? "subs" : "inapp")
                                        .setPriceText("$" + pack.getDouble("price"))
                                        .setPriceValue(pack.getDouble("price"))
                                        .setPeriod(PurchaseItem.Period.getPeriod(pack.has("period") ? pack.getString("period") : "none"))
                                        .setMonthlyPriceValue(pack.has("monthly_price") ? pack.getDouble("monthly_price") : 0D)
                                        .setMonthlyPriceText(pack.has("monthly_price_text") ? pack.getString("monthly_price_text") : " $0/mo")
                                        .setDiscounted(pack.has("discounted") && pack.getBoolean("discounted"))
                                        .setReferencePack(pack.has("reference_pack") && pack.getBoolean("reference_pack"))
                                        .setOrder(pack.has("order") ? pack.getInt("order") : 0)
                                        .setPopular(pack.getBoolean("popular"))
                                        .setWelcomeOffer(pack.has("welcome_offer") && pack.getBoolean("welcome_offer"))
                                        .setConsumable(pack.has("consumable") && pack.getBoolean("consumable"))
                                        .setBestPrice(pack.has("best_price") && pack.getBoolean("best_price"));

                                // When several packs are flagged as the reference, the last one in
                                // the list wins.
                                if (product.isReferencePack()) {
                                    referenceProduct = product;
                                }
                                // The welcome offer is kept out of the grid list and shown as its
                                // own card, but its id is still sent to the store.
                                if (product.isWelcomeOffer()) {
                                    welcomeOffer = product;
                                } else {
                                    if (product.getOrder() > 0) {
                                        // A pack with order > 0 is inserted at that index in the
                                        // list built so far, e.g. packs arrive as order 0, then
                                        // order 1 goes to index 1. The order must not exceed the
                                        // current list size, or add throws
                                        // IndexOutOfBoundsException, which this catch does not
                                        // handle.
                                        purchaseItemList.add(product.getOrder(), product);
                                    } else {
                                        purchaseItemList.add(product);
                                    }
                                }
                                productIds.add(product.getId());
                                serviceProductList.put(product.getId(), product);
                            }

                            if (welcomeOffer != null) {
                                productIds.add(welcomeOffer.getId());
                            }

                            // Only ids from the service are sent to the store; the store decides
                            // which of them exist for the current SKU type.
                            getDataFromPlayStore(productIds);
                        } else {
                            noProductFound();
                        }
                    } else {
                        AppUtil.flash_message_error("Bad request");
                    }
                } catch (JSONException e) {
                    System.out.println("exception");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Requests details of type skuType, so in subscription mode only subscription SKUs come back
     * and pack ids in the same list get no details.
     */
    private void getDataFromPlayStore(final ArrayList<String> productIds) {
        SkuDetailsParams.Builder skuDetailsBuilder = SkuDetailsParams.newBuilder();
        skuDetailsBuilder.setSkusList(productIds).setType(skuType);
        System.out.println("productIds = " + productIds);
        billingClient.querySkuDetailsAsync(skuDetailsBuilder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> list) {
                        System.out.println("list = " + list);
                        // A null or empty store result is logged for analytics and shown as the
                        // empty view.
                        if (list != null && list.size() > 0) {
                            for (SkuDetails detail : list) {
                                Log.d(TAG, "detail: " + detail);
                                try {
                                    googleProductsDetail.put(detail.getSku(), detail);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            if (googleProductsDetail.length() < 1) {
                                Logger.getInstance().analyticsLog("no_product_found");
                                noProductFound();
                            } else {

                                // The welcome offer takes the store's formatted price text,
                                // currency symbol and amount, e.g. 4990000 micros / 1000000 =
                                // 4.99.
                                if (welcomeOffer != null) {
                                    try {
                                        if (googleProductsDetail.has(welcomeOffer.getId())) {
                                            SkuDetails detail = (SkuDetails) googleProductsDetail.get(welcomeOffer.getId());
                                            welcomeOffer.setPriceText(detail.getPrice());
                                            welcomeOffer.setCurrency(AppUtil.getCurrencySymbol
                                                    (detail.getPriceCurrencyCode()));
                                            welcomeOffer.setPriceValue((double) detail.
                                                    getPriceAmountMicros() / 1000000);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // Counts grid items the store returned details for; items without
                                // details keep their "$" price text from the service and only log
                                // an analytics event.
                                int availableProductCount = 0;

                                for (PurchaseItem productItem : purchaseItemList) {
                                    SkuDetails detail;
                                    if (googleProductsDetail.has(productItem.getId())) {
                                        try {
                                            detail = (SkuDetails) googleProductsDetail.get(productItem.getId());
                                        } catch (JSONException e) {
                                            Logger.getInstance().analyticsLog("product_detail_could_not", "pid", productItem.getId());
                                            e.printStackTrace();
                                            continue;
                                        }

                                        availableProductCount++;

                                        productItem.setCurrency(AppUtil.getCurrencySymbol(detail.getPriceCurrencyCode()));
                                        // The currency is a prefix when the store's formatted
                                        // price starts with the symbol, e.g. "$4.99" with "$"
                                        // gives true, and "4,99 €" with "€" gives false.
                                        productItem.setCurrencyPrefix(detail.getPrice().indexOf(productItem.getCurrency()) == 0);
                                        productItem.setPeriod(PurchaseItem.Period.getPeriod(detail.getSubscriptionPeriod()));
                                        productItem.setPriceValue((double) detail.getPriceAmountMicros() / 1000000);
                                        // The monthly price is the store price divided by the
                                        // months from the item's period, e.g. 59.99 over a period
                                        // whose getMonth is 12 gives about 5.0 per month.
                                        productItem.setMonthlyPriceValue((double) detail.getPriceAmountMicros() / 1000000 / (double) productItem.getPeriod().getMonth());

                                        // The price value is a double joined straight into text,
                                        // so 4.99 becomes "$4.99" but 5.0 becomes "$5.0"; only the
                                        // monthly price goes through numberFormat.
                                        String priceText = productItem.isCurrencyPrefix() ? (productItem.getCurrency() + productItem.getPriceValue()) : (productItem.getPriceValue() + productItem.getCurrency());
                                        String monthlyPrice = productItem.isCurrencyPrefix() ? (productItem.getCurrency() + AppUtil.numberFormat(productItem.getMonthlyPriceValue()) + "/" + getResources().getString(R.string.purchase_month_short)) : (AppUtil.numberFormat(productItem.getMonthlyPriceValue()) + productItem.getCurrency() + "/" + getResources().getString(R.string.purchase_month_short));

                                        productItem.setPriceText(priceText);
                                        productItem.setMonthlyPriceText(monthlyPrice);
                                    } else {
                                        Logger.getInstance().analyticsLog("product_detail_not_exists", "pid", productItem.getId());
                                    }
                                }

                                // Discount against the reference pack's monthly price: with a
                                // reference at 9.99 and a 12-month item at 59.99, the total is
                                // 119.88 and (119.88 - 59.99) / 119.88 * 100 is about 49.96, which
                                // the int cast truncates to 49. The reference itself is skipped.
                                for (PurchaseItem productItem : purchaseItemList) {
                                    if (referenceProduct != null && !productItem.getId().equals(referenceProduct.getId())) {
                                        double totalPrice = referenceProduct.getPriceValue() * (double) productItem.getPeriod().getMonth();
                                        int discount = (int) (((totalPrice - productItem.getPriceValue()) / totalPrice) * 100);
                                        productItem.setDiscountRatio(discount);
                                    }
                                }

                                // Products show only when at least one grid item matched a store
                                // SKU; a matching welcome offer alone does not count.
                                if (availableProductCount > 0) {
                                    showProducts();
                                } else {
                                    noProductFound();
                                }

                                Log.d(TAG, googleProductsDetail.toString());
                            }
                        } else {
                            Logger.getInstance().analyticsLog("no_product_found");
                            noProductFound();
                        }
                    }
                });
    }

    /**
     * Starts the owned-purchase queries, fills the welcome offer card, preselects flagged
     * subscriptions and hands the list to the adapter. It is called from the SKU details callback.
     */
    private void showProducts() {
        previousPurchases();

        System.out.println("purchaseItemList = " + purchaseItemList);

        // The welcome card uses spacing as its side margins, so it lines up with the grid columns.
        if (welcomeOffer != null) {
            welcomeOfferCoins.setText("" + welcomeOffer.getCoins());
            welcomeOfferPrice.setText(welcomeOffer.getPriceText());

            LinearLayout.LayoutParams layout_params =
                    (LinearLayout.LayoutParams) welcomeOfferProduct.getLayoutParams();

            layout_params.setMargins(spacing, AppUtil.dpToPx(10), spacing, 0);
            welcomeOfferProduct.setLayoutParams(layout_params);
            welcomeOfferProduct.setVisibility(View.VISIBLE);
        }

        // In subscription mode each item flagged selected goes through choosePackage; with
        // selectedItem empty this only selects it, and when several are flagged the last one stays
        // selected.
        if (skuType.equals("subs") &&
                purchaseItemList.size() > 0) {
            for (int i = 0; i < purchaseItemList.size(); i++) {
                PurchaseItem purchaseItem = purchaseItemList.get(i);
                if (purchaseItem.isSelected())
                    choosePackage(purchaseItem);
            }
        }

        // The list update is posted to the UI thread because this method runs inside the store
        // callback; the adapter gets the same list object this activity fills.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for ( PurchaseItem item: purchaseItemList) {
                    System.out.println("PurchaseItem detail = " + item.getId() );
                }
                purchaseAdapter.updateList(purchaseItemList, false);
                purchaseAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks what the user already owns, using two asynchronous queries, one for one-time products
     * and one for subscriptions, whose callbacks may arrive in either order.
     */
    private void previousPurchases() {
        if (billingClient != null) {
            billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    boolean newWelcomeOffer = true;
                    // Each owned SKU found in serviceProductList is consumed when its product is
                    // consumable. Owning the welcome offer clears newWelcomeOffer, and any
                    // unacknowledged purchase is acknowledged once for each SKU it holds.
                    for (Purchase singlePurchase :list) {
                        System.out.println("single purchase singlePurchase = " + singlePurchase);
                        for (String sku: singlePurchase.getSkus()) {
                            System.out.println("single purchase sku = " + sku);
                            try {
                                PurchaseItem product = null;
                                if (serviceProductList.has(sku)){
                                    product = (PurchaseItem) serviceProductList.get(sku);
                                }
                                if (product != null) {
                                    if (product.isConsumable()) {
                                        consumeProduct(singlePurchase);
                                    }
                                }

                                if (welcomeOffer != null && product != null && product.getId().equals(welcomeOffer.getId())) {
                                    newWelcomeOffer=false;
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (!singlePurchase.isAcknowledged()) {
                                acknowledgeProduct(singlePurchase);
                            }
                        }


                        // Once the welcome offer is found to be owned, grid items with its id are
                        // marked inactive.
                        if (!newWelcomeOffer) {
                            for (PurchaseItem productItem : purchaseItemList) {
                                if (welcomeOffer != null && productItem.getId().equals(welcomeOffer.getId())){
                                    productItem.setActive(false);
                                }
                            }
                        }
                    }
                }
            });

            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    // Unacknowledged subscriptions are acknowledged and sent to the server; a
                    // successful server reply runs paymentPurchase's success path, which finishes
                    // this screen.
                    for (Purchase purchase : list) {
                        if (!purchase.isAcknowledged()) {
                            acknowledgeProduct(purchase);
                            paymentPurchase(purchase.getOriginalJson(), purchase.getSignature());
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the empty view with its Try again button and hides both the placeholder and the grid.
     */
    private void noProductFound() {
        containerNoRecords.setVisibility(View.VISIBLE);
        purchasesPlaceholder.setVisibility(View.GONE);
        containerRecords.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; the checks below compare the exact view, so
        // other views fall through with no action here.
        super.onClick(view);
        boolean isButton = view instanceof Button;

        if (view == buttonBack) {
            finish();
        } else if (view == buttonPurchase) {
            // Buys whatever choosePackage last selected; with nothing selected buyPackage does
            // nothing.
            buyPackage(selectedItem);
        } else if (view == welcomeOfferProduct) {
            buyPackage(welcomeOffer);
        } else if (view == buttonTryAgain) {
            getData();
        }
    }

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static PurchaseActivity getInstance() {
        return selfInstance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BaseActivity.getInstance().showHideNavigation(false);
        // Clears the static reference so getInstance stops returning a destroyed activity.
        selfInstance = null;
    }
}
