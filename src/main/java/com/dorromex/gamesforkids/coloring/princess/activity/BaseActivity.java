package com.dorromex.gamesforkids.coloring.princess.activity;

import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;

/**
 * Base of every screen: plays the looping background music while the screen is resumed and the
 * music setting is on.
 */
public class BaseActivity extends FragmentActivity {

    private MediaPlayer mBgrMusicPlayer;

    /**
     * Shows the screen's fragment. It is added on first creation only; a re-created activity gets
     * it back from the fragment manager.
     */
    protected void setContentFragment(Bundle savedInstanceState, Fragment fragment) {
        setContentView(R.layout.activity_fragment);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (new Preferences(this).isMusicSettings()) {
            playBgrMusic();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBgrMusic();
    }

    public void playBgrMusic() {
        if (mBgrMusicPlayer == null) {
            // create() answers null when the sound cannot be opened; the screen then stays silent.
            mBgrMusicPlayer = MediaPlayer.create(this, R.raw.music);
            if (mBgrMusicPlayer == null) {
                return;
            }
            mBgrMusicPlayer.setLooping(true);
        }
        mBgrMusicPlayer.start();
    }

    public void stopBgrMusic() {
        if (mBgrMusicPlayer != null) {
            mBgrMusicPlayer.release();
            mBgrMusicPlayer = null;
        }
    }
}
