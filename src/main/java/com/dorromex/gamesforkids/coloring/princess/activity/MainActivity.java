/*
 * Main menu screen that hosts MainFragment. On the first Back press it shows the exit promotion
 * picked by the remote config cross option. A later press, or a first press for which no promotion
 * applies, falls through to the default Back handling.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.dorromex.gamesforkids.coloring.princess.dialog.AdultMarketingDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.CrossMarkeringDialog;
import com.dorromex.gamesforkids.coloring.princess.firebase.ConfigSingleton;
import com.dorromex.gamesforkids.coloring.princess.fragment.MainFragment;

/**
 * The main menu. The first back press shows the exit promotion that remote config picks; the next
 * one closes the menu.
 */
public class MainActivity extends BaseActivity {

    private boolean mExitPromotionShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentFragment(savedInstanceState, new MainFragment());
    }

    @Override
    public void onBackPressed() {
        if (!mExitPromotionShown) {
            // Set before the option is read, so the second press always goes to super, even when
            // the first showed nothing.
            mExitPromotionShown = true;
            // "vyp" and any other value show nothing.
            String option = ConfigSingleton.getInstance().getCrossOption();
            DialogFragment dialog = null;
            if ("adult".equals(option)) {
                dialog = AdultMarketingDialog.newInstance();
            } else if ("0".equals(option) || "1".equals(option) || "2".equals(option)) {
                dialog = CrossMarkeringDialog.newInstance(Integer.parseInt(option));
            }
            if (dialog != null) {
                dialog.show(getSupportFragmentManager(), "exit_promotion");
                // Returning here skips super, so the menu stays open behind the dialog.
                return;
            }
        }
        super.onBackPressed();
    }
}
