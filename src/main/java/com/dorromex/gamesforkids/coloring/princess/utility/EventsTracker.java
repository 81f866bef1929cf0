package com.dorromex.gamesforkids.coloring.princess.utility;

import android.app.Application;
import android.util.Log;

/**
 * Records the player's notable actions. No analytics service is linked, so events go to the log.
 */
public class EventsTracker {

    public static void trackRateClick(Application application) {
        Log.i("EventsTracker", "rate_click " + application.getPackageName());
    }
}
