package com.dorromex.gamesforkids.coloring.princess.activity;

import android.os.Bundle;

import com.dorromex.gamesforkids.coloring.princess.fragment.LoadingFragment;

/**
 * The launcher: a splash screen that opens the main menu.
 */
public class LoadingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(savedInstanceState, new LoadingFragment());
    }
}
