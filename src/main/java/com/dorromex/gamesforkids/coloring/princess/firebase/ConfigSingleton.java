/*
 * Wraps one shared FirebaseRemoteConfig and reads the reklamy, cross and cross2 values from it.
 * Construction applies default settings, loads in-app defaults from an XML resource and starts a
 * fetch whose values are activated only on success, so the getters return those defaults until
 * then. Each getter logs any exception and returns its own hard-coded fallback.
 */
package com.dorromex.gamesforkids.coloring.princess.firebase;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dorromex.gamesforkids.coloring.princess.R;

public class ConfigSingleton {

    /**
     * Created on the first getInstance call, then reused.
     */
    private static ConfigSingleton instance;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    /**
     * If setup throws, the field may stay null; each getter then catches the failure and returns
     * its fallback.
     */
    protected ConfigSingleton() {

        try {
            // Get Remote Config instance.
            mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            mFirebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());

            // Set default Remote Config parameter values.
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // wczytanie czy reklamy
            fetchReklamy();

        } catch (Exception e) {
            Log.e("error", e.toString());
        }
    }

    public static ConfigSingleton getInstance() {
        if (null == instance) {
            instance = new ConfigSingleton();
        }
        return instance;
    }

    // wczytanie czy reklamy włączone
    private void fetchReklamy() {

        // In seconds: within 4800 s (80 minutes) of the last fetch, cached values are used instead
        // of asking the server.
        long cacheExpiration = 4800;

        mFirebaseRemoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                // On failure nothing is activated and the earlier values stay in use.
                if (task.isSuccessful()) {
                    // after config data is successfully fetched, it must be activated before newly fetched
                    // values are returned.
                    mFirebaseRemoteConfig.activate();
                }
            }
        });

    }

    // czy bannery włączone
    public boolean isReklamyOn() {
        try {
            // The true below is returned only when this call throws.
            return mFirebaseRemoteConfig.getBoolean("reklamy");
        } catch (Exception e) {
            Log.e("error", "err: "+e.toString());
        }
        return true;
    }

    // czy cross włączone
    public boolean isCrossOn() {
        try {
            return mFirebaseRemoteConfig.getBoolean("cross");
        } catch (Exception e) {
            Log.e("error", "err: "+e.toString());
        }
        return false;
    }

    // jaką opcję crossa wybrać
    public String getCrossOption() {
        try {
            return mFirebaseRemoteConfig.getString("cross2");
        } catch (Exception e) {
            Log.e("error", "err: "+e.toString());
        }
        return "vyp";
    }

}
