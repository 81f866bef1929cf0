// Stand-in for the real Firebase Remote Config library's settings class (not served by the Maven registry
// here). The app only builds the default settings; this replacement has no settings to change.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {

    public static class Builder {
        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings();
        }
    }
}
