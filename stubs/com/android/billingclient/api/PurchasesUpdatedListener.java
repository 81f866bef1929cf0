// Stand-in for the real Play Billing library (not served by the Maven registry here): told how a billing
// flow ended and what it bought.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
