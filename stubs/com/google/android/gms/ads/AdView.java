// Stand-in for the real Google Mobile Ads library's AdView (not served by the Maven registry here): a plain
// local ad service. loadAd shows a blank light grey banner, full width and of the ad size's height, and
// reports onAdLoaded to the listener on the main thread. It loads nothing from the network and shows no
// real ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private static final int BANNER_COLOR = Color.rgb(224, 224, 224);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    /** The stand-in serves the same blank banner for every ad unit. */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        int height = Math.round(adSize.heightDp * getResources().getDisplayMetrics().density);
        View banner = new View(getContext());
        banner.setBackgroundColor(BANNER_COLOR);
        addView(banner, new LayoutParams(LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
        mainHandler.post(() -> adListener.onAdLoaded());
    }
}
