/*
 * Test helpers called from setUp. resetApp must run first, because it clears Firebase and the
 * remote config values. After it come setOffline and initFirebase, and only then is any activity
 * built. idle advances fake time on the main looper.
 */
package com.dorromex.gamesforkids.coloring.princess;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.dorromex.gamesforkids.coloring.princess.billing.BillingClientLifecycle;
import com.dorromex.gamesforkids.coloring.princess.firebase.ConfigSingleton;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * Shared by the tests. Robolectric keeps static fields between tests, so the app's singletons,
 * which hold the previous test's application, are cleared first.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetApp() {
        // The fields are looked up by name, so renaming one of them makes clearStatic throw
        // AssertionError and fails every test in setup.
        clearStatic(ConfigSingleton.class, "instance");
        clearStatic(MySoundManager.class, "instance");
        clearStatic(BillingClientLifecycle.class, "INSTANCE");
        // Without this, initFirebase in the next test would meet the FirebaseApp left from the
        // previous one.
        FirebaseApp.clearInstancesForTest();
        // Passing null drops any cross2 or other server values a previous test forced with
        // setServerValuesForTest.
        FirebaseRemoteConfig.setServerValuesForTest(null);
        BillingClient.resetForTest();
    }

    /** Initialises Firebase as LoadingFragment does, so remote config reads the app's defaults. */
    public static void initFirebase() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
    }

    public static void setOffline() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * idle(0) runs only the tasks already due; delayed work needs a positive millis.
     */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void clearStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            // A null target is accepted because the field is static; this clears the singleton's
            // reference.
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
