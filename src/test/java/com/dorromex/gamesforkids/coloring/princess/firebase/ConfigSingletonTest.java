/*
 * Checks the three values ConfigSingleton exposes in three setups: Firebase initialised with only
 * the app defaults, Firebase initialised after server values were set, and no Firebase at all. In
 * the second case the server values reach the getters only after TestSupport.idle(0) runs the main
 * looper. They are read through the instance taken before that idle. The third case shows the
 * getters' own fallbacks when Firebase was never initialised, which differ from the app defaults
 * for the two cross values.
 */
package com.dorromex.gamesforkids.coloring.princess.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ConfigSingletonTest {

    @Before
    public void setUp() {
        TestSupport.resetApp();
    }

    @Test
    public void readsTheAppDefaults() {
        TestSupport.initFirebase();
        ConfigSingleton config = ConfigSingleton.getInstance();
        assertTrue(config.isReklamyOn());
        assertTrue(config.isCrossOn());
        assertEquals("0", config.getCrossOption());
    }

    @Test
    public void fetchedValuesAreActivated() {
        Map<String, String> server = new HashMap<>();
        server.put("reklamy", "false");
        server.put("cross", "false");
        server.put("cross2", "adult");
        FirebaseRemoteConfig.setServerValuesForTest(server);
        TestSupport.initFirebase();
        ConfigSingleton config = ConfigSingleton.getInstance();
        TestSupport.idle(0);
        assertFalse(config.isReklamyOn());
        assertFalse(config.isCrossOn());
        assertEquals("adult", config.getCrossOption());
    }

    @Test
    public void fallbacksWithoutFirebase() {
        ConfigSingleton config = ConfigSingleton.getInstance();
        assertTrue(config.isReklamyOn());
        assertFalse(config.isCrossOn());
        assertEquals("vyp", config.getCrossOption());
    }
}
