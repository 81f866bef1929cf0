// Stand-in for the real Firebase Remote Config library (not served by the Maven registry here): a small
// working replacement that keeps in-app defaults read from an XML resource, fetches the values a local
// "server" holds (none unless a test gives some with setServerValuesForTest), and activates them.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static FirebaseRemoteConfig defaultInstance;
    private static Map<String, String> serverValues = Collections.emptyMap();

    private final FirebaseApp app;
    private Map<String, String> defaults = Collections.emptyMap();
    private Map<String, String> active = Collections.emptyMap();
    private Map<String, String> fetched;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    /** The instance of the default FirebaseApp; throws IllegalStateException when no app is initialised. */
    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        // Compared by identity: FirebaseApp.equals only compares names, and a test may make a new default app.
        if (defaultInstance == null || defaultInstance.app != app) defaultInstance = new FirebaseRemoteConfig(app);
        return defaultInstance;
    }

    /** Test hook, never called by the app: the values the server gives to later fetches (null: none). */
    public static synchronized void setServerValuesForTest(Map<String, String> values) {
        serverValues = values == null ? Collections.<String, String>emptyMap() : new HashMap<>(values);
    }

    /** This stand-in fetches every time, so the settings change nothing. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    /** Replaces the defaults with the entries of an XML resource: defaultsMap / entry / key, value. */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        Map<String, String> parsed = new HashMap<>();
        try {
            XmlResourceParser parser = app.getApplicationContext().getResources().getXml(xmlResId);
            try {
                String tag = null, key = null, value = null;
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG) {
                        tag = parser.getName();
                        if ("entry".equals(tag)) key = value = null;
                        else if ("value".equals(tag)) value = "";
                    } else if (event == XmlPullParser.TEXT) {
                        if ("key".equals(tag)) key = parser.getText();
                        else if ("value".equals(tag)) value = parser.getText();
                    } else if (event == XmlPullParser.END_TAG) {
                        if ("entry".equals(parser.getName()) && key != null && value != null) parsed.put(key, value);
                        tag = null;
                    }
                }
            } finally {
                parser.close();
            }
        } catch (Exception e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults = parsed;
        }
        return Tasks.forResult(null);
    }

    /** Asks the server for its values (this stand-in asks every time, whatever the cache interval). */
    public Task<Void> fetch(long minimumFetchIntervalInSeconds) {
        Map<String, String> values;
        synchronized (FirebaseRemoteConfig.class) {
            values = new HashMap<>(serverValues);
        }
        synchronized (this) {
            fetched = values;
        }
        return Tasks.forResult(null);
    }

    /** Makes the last fetched values active; the task holds true when there were fetched values to activate. */
    public synchronized Task<Boolean> activate() {
        if (fetched == null) return Tasks.forResult(false);
        active = fetched;
        fetched = null;
        return Tasks.forResult(true);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(value(key));
    }

    public String getString(String key) {
        String value = value(key);
        return value == null ? "" : value;
    }

    private synchronized String value(String key) {
        String value = active.get(key);
        return value != null ? value : defaults.get(key);
    }
}
