// Stand-in for the real Google Mobile Ads library (not served by the Maven registry here): told what
// happens to the ads of an AdView.
package com.google.android.gms.ads;

public abstract class AdListener {
    public abstract void onAdClosed();

    public abstract void onAdFailedToLoad(int errorCode);

    public abstract void onAdLeftApplication();

    public abstract void onAdLoaded();

    public abstract void onAdOpened();
}
