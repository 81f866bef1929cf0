/*
 * Each instance wraps one private shared preferences file. Getters supply a default for keys never
 * written; setters save with apply, which updates the in-memory values at once and writes to disk
 * later, so any other instance reads the new value immediately.
 */
package com.dorromex.gamesforkids.coloring.princess.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings and counters. Sound and music are on until the player turns them off.
 */
public class Preferences {

    /**
     * Renaming the file or a key makes later reads return the defaults, losing stored values.
     */
    private static final String PREFERENCES_NAME = "princess_preferences";
    private static final String KEY_LAUNCH = "launch";
    private static final String KEY_SOUND_SETTINGS = "sound_settings";
    private static final String KEY_MUSIC_SETTINGS = "music_settings";
    private static final String KEY_PRIVACY = "privacy";
    private static final String KEY_PREMIUM_REMOVE_ADS = "premium_remove_ads";
    private static final String KEY_PREMIUM_ALL_IN_ONE = "premium_all_in_one";
    private static final String KEY_NUMBER_PLAYED = "number_played";
    private static final String KEY_RATED = "rated";

    private final SharedPreferences mPreferences;

    public Preferences(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Launch count, 0 before anything stores one.
     */
    public int getLaunch() {
        return mPreferences.getInt(KEY_LAUNCH, 0);
    }

    public void setLaunch(int launch) {
        // Stores the value as given; counting up is left to the caller.
        mPreferences.edit().putInt(KEY_LAUNCH, launch).apply();
    }

    public boolean isSoundSettings() {
        return mPreferences.getBoolean(KEY_SOUND_SETTINGS, true);
    }

    public void setSoundSettings(boolean on) {
        mPreferences.edit().putBoolean(KEY_SOUND_SETTINGS, on).apply();
    }

    public boolean isMusicSettings() {
        return mPreferences.getBoolean(KEY_MUSIC_SETTINGS, true);
    }

    public void setMusicSettings(boolean on) {
        mPreferences.edit().putBoolean(KEY_MUSIC_SETTINGS, on).apply();
    }

    /**
     * False until setPrivacy(true) is stored.
     */
    public boolean isPrivacy() {
        return mPreferences.getBoolean(KEY_PRIVACY, false);
    }

    public void setPrivacy(boolean accepted) {
        mPreferences.edit().putBoolean(KEY_PRIVACY, accepted).apply();
    }

    /**
     * Both premium flags read false on a fresh install.
     */
    public boolean isPremiumRemoveAds() {
        return mPreferences.getBoolean(KEY_PREMIUM_REMOVE_ADS, false);
    }

    public void setPremiumRemoveAds(boolean premium) {
        mPreferences.edit().putBoolean(KEY_PREMIUM_REMOVE_ADS, premium).apply();
    }

    public boolean isPremiumAllInOne() {
        return mPreferences.getBoolean(KEY_PREMIUM_ALL_IN_ONE, false);
    }

    /**
     * Play count, 0 before the first store; setNumberPlayed overwrites it with the value given.
     */
    public int getNumberPlayed() {
        return mPreferences.getInt(KEY_NUMBER_PLAYED, 0);
    }

    public void setNumberPlayed(int numberPlayed) {
        mPreferences.edit().putInt(KEY_NUMBER_PLAYED, numberPlayed).apply();
    }

    public void setRated(boolean rated) {
        mPreferences.edit().putBoolean(KEY_RATED, rated).apply();
    }
}
