// Stand-in for the real Play Billing library (not served by the Maven registry here): told when the
// connection to the (stand-in) billing service is set up or lost.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
