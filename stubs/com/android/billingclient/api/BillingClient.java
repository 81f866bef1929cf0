// Stand-in for the real Play Billing library's BillingClient (version-3 API; not served by the Maven registry
// here): a plain local billing service that answers unpaid. It connects OK, holds no purchases, gives details
// with a fixed price for each SKU asked, and a billing flow ends USER_CANCELED with nothing bought. Only a
// test's own call (the ...ForTest hooks below, never called by the app) makes it hold or sell a purchase.
// Answers to listeners arrive on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public interface BillingResponseCode {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The price this stand-in service asks for every product. */
    private static final String PRICE = "$1.99";

    // The service's side, shared by all clients: in-app purchases the user owns, and what the next flow sells.
    private static final List<Purchase> ownedPurchases = new ArrayList<>();
    private static Purchase purchaseOnNextFlow;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Test hook, never called by the app: the in-app purchases queryPurchases returns. */
    public static synchronized void setOwnedPurchasesForTest(List<Purchase> purchases) {
        ownedPurchases.clear();
        ownedPurchases.addAll(purchases);
    }

    /** Test hook, never called by the app: the next billing flow ends OK with this purchase, which becomes owned. */
    public static synchronized void setPurchaseOnNextFlowForTest(Purchase purchase) {
        purchaseOnNextFlow = purchase;
    }

    /** Test hook, never called by the app: back to an unpaid service with nothing owned and nothing to sell. */
    public static synchronized void resetForTest() {
        ownedPurchases.clear();
        purchaseOnNextFlow = null;
    }

    public synchronized boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        synchronized (this) {
            ready = true;
        }
        mainHandler.post(() -> {
            if (isReady()) listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public synchronized void endConnection() {
        ready = false;
    }

    /** The owned in-app purchases, the only SKU type this app asks for. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!isReady()) return new Purchase.PurchasesResult(null);
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(new ArrayList<>(ownedPurchases));
        }
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        BillingResult answer;
        List<SkuDetails> details = null;
        if (!isReady()) {
            answer = disconnected();
        } else {
            try {
                details = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    details.add(new SkuDetails(new JSONObject().put("productId", sku).put("price", PRICE).toString()));
                }
                answer = result(BillingResponseCode.OK, "");
            } catch (JSONException e) {
                details = null;
                answer = result(BillingResponseCode.ERROR, e.toString());
            }
        }
        final BillingResult finalAnswer = answer;
        final List<SkuDetails> finalDetails = details;
        mainHandler.post(() -> listener.onSkuDetailsResponse(finalAnswer, finalDetails));
    }

    /** Starts a flow that ends, on the main thread, in the listener given to the builder. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return disconnected();
        final BillingResult launched, end;
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase owned : ownedPurchases) {
                if (owned.getSku().equals(params.getSku())) purchases.add(owned);
            }
            if (!purchases.isEmpty()) {
                launched = end = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned");
            } else if (purchaseOnNextFlow != null) {
                purchases.add(purchaseOnNextFlow);
                ownedPurchases.add(purchaseOnNextFlow);
                purchaseOnNextFlow = null;
                launched = end = result(BillingResponseCode.OK, "");
            } else {
                launched = result(BillingResponseCode.OK, "");
                end = result(BillingResponseCode.USER_CANCELED, "The user canceled the purchase");
            }
        }
        final List<Purchase> bought = purchases.isEmpty() ? null : purchases;
        mainHandler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(end, bought));
        return launched;
    }

    private static BillingResult disconnected() {
        return result(BillingResponseCode.SERVICE_DISCONNECTED, "The billing service is not connected");
    }

    private static BillingResult result(int responseCode, String debugMessage) {
        return BillingResult.newBuilder().setResponseCode(responseCode).setDebugMessage(debugMessage).build();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
