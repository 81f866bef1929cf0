/*
 * A single shared instance holds one SoundPool, loads the fixed effects and one "color_<tag>" clip
 * per palette colour when it is built, and maps each raw resource id to the pool's sound id. Each
 * play call reads the sound setting before starting the clip.
 */
package com.dorromex.gamesforkids.coloring.princess.utility;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.dorromex.gamesforkids.coloring.princess.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The short sound effects, loaded once from res/raw. Nothing plays while the sound setting is off.
 */
public class MySoundManager {

    /**
     * Created on the first getInstance call; the synchronized method keeps two threads from
     * building it twice.
     */
    private static MySoundManager instance;

    private final Context mContext;
    private final SoundPool mSoundPool;
    /** Raw resource id -> SoundPool sound id. */
    private final Map<Integer, Integer> mSounds = new HashMap<>();

    public static synchronized MySoundManager getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the instance from holding on to an activity.
            instance = new MySoundManager(context.getApplicationContext());
        }
        return instance;
    }

    private MySoundManager(Context context) {
        mContext = context;
        // Up to four effects can sound at the same time.
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(4)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).build())
                .build();
        int[] sounds = {R.raw.tap, R.raw.pencil, R.raw.paint_bucket, R.raw.magnifying_glass, R.raw.eraser,
                R.raw.share_your_art, R.raw.thats_pretty, R.raw.trash_bin, R.raw.select, R.raw.sf};
        // load works asynchronously; playing a sound before it has finished loading stays silent.
        for (int sound : sounds) {
            mSounds.put(sound, mSoundPool.load(context, sound, 1));
        }
        // "color_picker" is not a key of COLORS_MAPS, so no sound is loaded for it.
        for (String color : ColoringUtility.COLORS_MAPS.keySet()) {
            int sound = colorSound(color);
            mSounds.put(sound, mSoundPool.load(context, sound, 1));
        }
    }

    /**
     * Resolved by name at run time, e.g. "pink" gives raw resource "color_pink"; a missing
     * resource yields 0.
     */
    private int colorSound(String colorTag) {
        return mContext.getResources().getIdentifier("color_" + colorTag, "raw", mContext.getPackageName());
    }

    private void play(int sound) {
        // A new Preferences on each call, so a changed setting applies from the next sound.
        if (new Preferences(mContext).isSoundSettings()) {
            // Only ids loaded in the constructor have an entry; full volume on both channels,
            // priority 1, no loop, normal rate.
            mSoundPool.play(mSounds.get(sound), 1f, 1f, 1, 0, 1f);
        }
    }

    public void playTap() {
        play(R.raw.tap);
    }

    public void playPencil() {
        play(R.raw.pencil);
    }

    public void playPaintBucket() {
        play(R.raw.paint_bucket);
    }

    public void playMagnifyingGlass() {
        play(R.raw.magnifying_glass);
    }

    public void playEraser() {
        play(R.raw.eraser);
    }

    public void playShareYourArt() {
        play(R.raw.share_your_art);
    }

    public void playThatsPretty() {
        play(R.raw.thats_pretty);
    }

    public void playTrashBin() {
        play(R.raw.trash_bin);
    }

    public void playSelect() {
        play(R.raw.select);
    }

    public void playSF() {
        play(R.raw.sf);
    }

    /**
     * Says the palette colour named by its tag, e.g. "light_blue".
     */
    public void playColorSound(String colorTag) {
        play(colorSound(colorTag));
    }
}
