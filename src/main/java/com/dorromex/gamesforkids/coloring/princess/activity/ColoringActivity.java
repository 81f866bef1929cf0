/*
 * Coloring screen that hosts a ColoringFragment through BaseActivity and passes the Back key to
 * that fragment instead of closing.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import android.os.Bundle;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.fragment.ColoringFragment;

/**
 * Colors the picture named by INTENT_IMAGE_RESOURCE. Back asks the fragment, which confirms first.
 */
public class ColoringActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(savedInstanceState, new ColoringFragment());
    }

    /**
     * super is not called, so the screen stays open unless the fragment acts. The cast expects the
     * container to hold the ColoringFragment added in onCreate.
     */
    @Override
    public void onBackPressed() {
        ((ColoringFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container)).onBackPressed();
    }
}
