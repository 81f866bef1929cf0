/*
 * Shop screen that hosts a ShopFragment through BaseActivity, adding it only on first creation.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import android.os.Bundle;

import com.dorromex.gamesforkids.coloring.princess.fragment.ShopFragment;

public class ShopActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(savedInstanceState, new ShopFragment());
    }
}
