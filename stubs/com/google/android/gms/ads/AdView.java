// Stand-in for the real Google Mobile Ads library's AdView (not served by the Maven registry here): a plain
// local ad service. loadAd shows a blank light grey banner of the ad size and reports onAdLoaded to the
// listener on the main thread. It loads nothing from the network and shows no real ad.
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
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private View banner;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.widthDp == AdSize.FULL_WIDTH ? LayoutParams.MATCH_PARENT : Math.round(adSize.widthDp * density);
        int height = Math.round(adSize.heightDp * density);
        if (banner != null) removeView(banner);
        banner = new View(getContext());
        banner.setBackgroundColor(BANNER_COLOR);
        addView(banner, new LayoutParams(width, height, Gravity.CENTER));
        mainHandler.post(() -> {
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
