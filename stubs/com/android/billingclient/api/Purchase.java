// Stand-in for the real Play Billing library (not served by the Maven registry here): a purchase read from
// its JSON ("productId"; "purchaseState" 0 purchased, 4 pending), and the result of a purchases query.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int UNSPECIFIED_STATE = 0;
        int PURCHASED = 1;
        int PENDING = 2;
    }

    private final String sku;
    private final int purchaseState;

    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        sku = json.optString("productId");
        switch (json.optInt("purchaseState", -1)) {
            case 0: purchaseState = PurchaseState.PURCHASED; break;
            case 4: purchaseState = PurchaseState.PENDING; break;
            default: purchaseState = PurchaseState.UNSPECIFIED_STATE;
        }
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        public PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
