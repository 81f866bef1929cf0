/*
 * Application object that hands out the billing lifecycle, getting it from
 * BillingClientLifecycle.getInstance with this application.
 */
package com.dorromex.gamesforkids.coloring.princess;

import android.app.Application;

import com.dorromex.gamesforkids.coloring.princess.billing.BillingClientLifecycle;

public class PrincessPaintingApplication extends Application {

    public BillingClientLifecycle getBillingClientLifecycle() {
        return BillingClientLifecycle.getInstance(this);
    }
}
