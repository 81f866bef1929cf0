/*
 * Wraps the Play Billing client as one process-wide instance that a lifecycle owner drives:
 * ON_CREATE builds the client and connects, and ON_DESTROY closes a ready connection. When setup
 * succeeds, it asks for details of the single in-app product and reads owned purchases. Purchases
 * from that query and from purchase flows go through processPurchases, which turns on the
 * remove-ads flag in Preferences when a purchased "remove_ads_princess" item is seen. After each
 * purchase update or SKU details response, every registered BillingListener is called so screens
 * can re-read that flag or skusWithSkuDetails.
 */
package com.dorromex.gamesforkids.coloring.princess.billing;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClientLifecycle
        implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
    /**
     * volatile so that the unsynchronized first check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile BillingClientLifecycle INSTANCE;
    private static final List<String> LIST_OF_SKUS;

    static {
        // Product IDs sent by querySkuDetails; its size (one) is also the count
        // onSkuDetailsResponse expects back.
        LIST_OF_SKUS = Collections.unmodifiableList(new ArrayList<String>() {
            {
                add("remove_ads_princess");
            }
        });
    }

    private BillingClient billingClient;
    /**
     * Stays null until the first OK SKU details response. After that it is an empty map (null
     * list) or details keyed by product ID, so callers must handle null.
     */
    public Map<String, SkuDetails> skusWithSkuDetails = null;
    private final Application app;
    /**
     * Keyed by tag, so registering a second listener under the same tag replaces the first instead
     * of adding a duplicate.
     */
    private final HashMap<String, BillingListener> billingListenersMap = new HashMap<>();

    public interface BillingListener {
        void onPurchasesLoaded();
    }

    /**
     * Null tag or listener is ignored silently.
     */
    public synchronized void addChatFirebaseListener(String tag, BillingListener billingListener) {
        if (tag == null || billingListener == null) return;
        billingListenersMap.put(tag, billingListener);
    }

    public synchronized void removeChatFirebaseListener(String tag) {
        if (tag == null) return;
        billingListenersMap.remove(tag);
    }

    /**
     * Double-checked locking: only the first caller's Application is kept, and arguments on later
     * calls are ignored.
     */
    public static BillingClientLifecycle getInstance(Application application) {
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(application);
                }
            }
        }
        return INSTANCE;
    }

    private BillingClientLifecycle(Application application) {
        app = application;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.e("billing", "ON_CREATE");

        // Each ON_CREATE replaces billingClient with a new client. Registering this object as
        // listener routes purchase flow results to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Log.d("billing", "BillingClient: Start connection...");
            // Setup completion arrives asynchronously in onBillingSetupFinished, where the first
            // queries are made.
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.e("billing", "ON_DESTROY");

        if (billingClient.isReady()) {
            Log.e("billing", "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e("billing", "onBillingSetupFinished: " + responseCode + " " + debugMessage);
        // Only OK starts the queries. Any other setup code is just logged, and nothing retries
        // here.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // The SKU details request is asynchronous and answers later in
                // onSkuDetailsResponse. queryPurchases handles its result before returning.
                querySkuDetails();
                queryPurchases();
                break;
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        // No reconnect happens here. launchBillingFlow starts a new connection when it finds the
        // client not ready.
        Log.e("billing", "onBillingServiceDisconnected");
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult == null) {
            Log.e("billing", "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e("billing", "onPurchasesUpdated: $responseCode $debugMessage " + debugMessage);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                // A null list on OK is passed through, and processPurchases then only logs.
                if (purchases == null) {
                    Log.e("billing", "onPurchasesUpdated: null purchase list");
                    processPurchases(null);
                } else {
                    processPurchases(purchases);
                }
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.e("billing", "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                // A rejected purchase flow can still carry the owned purchase, so the same product
                // and PURCHASED check as processPurchases grants the flag here.
                if (purchases != null && purchases.size() > 0) {
                    for (Purchase purchase : purchases) {
                        if (purchase.getSku().equalsIgnoreCase("remove_ads_princess")
                                && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            new Preferences(app).setPremiumRemoveAds(true);
                        }
                    }
                }

                Log.e("billing", "onPurchasesUpdated: The user already owns this item");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e("billing", "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                break;
        }
        // Listeners run for every non-null result, including cancel and errors, so they must
        // re-read state rather than assume success. A null BillingResult returns above without
        // notifying.
        for (BillingListener listener : billingListenersMap.values()) {
            listener.onPurchasesLoaded();
        }
    }

    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        if (billingResult == null) {
            Log.e("billing", "onSkuDetailsResponse: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.e("billing", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                int expectedSkuDetailsCount = LIST_OF_SKUS.size();
                // A null list still sets an empty map, so skusWithSkuDetails is non-null after any
                // OK response.
                if (skuDetailsList == null) {
                    skusWithSkuDetails = Collections.emptyMap();
                    Log.e("billing", "onSkuDetailsResponse: " +
                            "Expected " + expectedSkuDetailsCount + ", " +
                            "Found null SkuDetails. " +
                            "Check to see if the SKUs you requested are correctly published " +
                            "in the Google Play Console."
                    );
                } else {
                    // Duplicate product IDs collapse to one entry, so the found count is distinct
                    // IDs. For example, two entries for remove_ads_princess give size 1, which
                    // matches the expected 1.
                    Map<String, SkuDetails> map = new HashMap<>();
                    for (SkuDetails details : skuDetailsList) {
                        map.put(details.getSku(), details);
                    }
                    skusWithSkuDetails = map;

                    int foundSkuDetailsCount = map.size();
                    if (foundSkuDetailsCount == expectedSkuDetailsCount) {
                        Log.e("billing",
                                "onSkuDetailsResponse: Found " + foundSkuDetailsCount + " SkuDetails");
                    } else {
                        Log.e("billing", "onSkuDetailsResponse: " +
                                "Expected " + expectedSkuDetailsCount + ", " +
                                "Found " + foundSkuDetailsCount + " SkuDetails. " +
                                "Check to see if the SKUs you requested are correctly published " +
                                "in the Google Play Console."
                        );
                    }
                }
                break;

            // Non-OK codes leave skusWithSkuDetails as it was, possibly still null.
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
            case BillingClient.BillingResponseCode.ERROR:
                Log.e("billing", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.e("billing", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            // These two codes fall through to the default log.
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:

            default:
                Log.e("billing", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
        // As in onPurchasesUpdated, listeners are notified after any non-null response, whatever
        // its code.
        for (BillingListener listener : billingListenersMap.values()) {
            listener.onPurchasesLoaded();
        }
    }

    /**
     * Reads owned in-app purchases through the client's synchronous query. A null result and a
     * null list are both handled as no purchases.
     */
    public void queryPurchases() {
        if (!billingClient.isReady()) {
            Log.e("billing", "queryPurchases: BillingClient is not ready");
        }
        Log.e("billing", "queryPurchases: SUBS");
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult == null) {
            Log.e("billing", "queryPurchases: null purchase result");
            processPurchases(null);
        } else {
            if (purchasesResult.getPurchasesList() == null) {
                Log.e("billing", "queryPurchases: null purchase list");
                processPurchases(null);
            } else {
                processPurchases(purchasesResult.getPurchasesList());
            }
        }
    }

    /**
     * Results come back through onSkuDetailsResponse, because this object is the response
     * listener.
     */
    public void querySkuDetails() {
        Log.e("billing", "querySkuDetails");

        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(BillingClient.SkuType.INAPP)
                .setSkusList(LIST_OF_SKUS)
                .build();
        Log.e("billing", "querySkuDetailsAsync");
        billingClient.querySkuDetailsAsync(params, this);
    }

    /**
     * Only ever sets the remove-ads flag to true and never clears it. A purchase counts only if
     * its product ID matches ignoring case and its state is PURCHASED, so pending purchases grant
     * nothing until a later update.
     */
    private void processPurchases(List<Purchase> purchasesList) {
        if (purchasesList != null) {
            Log.e("billing",
                    "processPurchases: " + purchasesList.size() + " purchase(s)");
        } else {
            Log.e("billing",
                    "processPurchases: with no purchases");
        }
        if (purchasesList != null && purchasesList.size() > 0) {
            for (Purchase purchase : purchasesList) {
                if (purchase.getSku().equalsIgnoreCase("remove_ads_princess")
                        && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    new Preferences(app).setPremiumRemoveAds(true);
                }
            }
        }
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSku();
        String oldSku = params.getOldSku();
        Log.e("billing", "launchBillingFlow: sku: " + sku + ", oldSku: " + oldSku);
        // When not ready, a reconnect is started and Integer.MIN_VALUE is returned. That sentinel
        // lies outside the library's response codes, so callers can tell that no flow was shown
        // and retry later.
        if (!billingClient.isReady()) {
            Log.e("billing", "launchBillingFlow: BillingClient is not ready");
            billingClient.startConnection(this);
            return Integer.MIN_VALUE;
        }
        BillingResult billingResult = billingClient.launchBillingFlow(activity, params);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.e("billing", "launchBillingFlow: BillingResponse " + responseCode + " " + debugMessage);

        // Otherwise returns the library's launch response code. The final purchase outcome arrives
        // separately in onPurchasesUpdated.
        return responseCode;
    }
}
