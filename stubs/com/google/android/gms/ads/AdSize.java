// Stand-in for the real Google Mobile Ads library (not served by the Maven registry here): the size of a
// banner in dp; SMART_BANNER is the full width of its view and 50 dp high.
package com.google.android.gms.ads;

public final class AdSize {

    /** A width that stands for the full width of the banner's view. */
    static final int FULL_WIDTH = -1;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    final int widthDp;
    final int heightDp;

    private AdSize(int widthDp, int heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }
}
