// Stand-in for the real Google Mobile Ads library (not served by the Maven registry here): the size of a
// banner in dp; SMART_BANNER is the full width of its view and 50 dp high.
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize SMART_BANNER = new AdSize(50);

    final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }
}
