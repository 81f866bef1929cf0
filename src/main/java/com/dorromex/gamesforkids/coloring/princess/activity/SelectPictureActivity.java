/*
 * Picture picker: a ViewPager whose pages are SelectPicturePagerFragment instances, each created
 * from its page index. The pages share an activity-scoped SelectPictureViewModel. When that model
 * reports a picture number, the activity opens ColoringActivity for it. The page count leaves room
 * for the 50 pictures plus the promo tiles counted here, six tiles to a page.
 */
package com.dorromex.gamesforkids.coloring.princess.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.firebase.ConfigSingleton;
import com.dorromex.gamesforkids.coloring.princess.fragment.SelectPicturePagerFragment;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;
import com.dorromex.gamesforkids.coloring.princess.viewmodel.SelectPictureViewModel;

/**
 * The picture picker: pages of six tiles. A tapped picture opens in ColoringActivity.
 */
public class SelectPictureActivity extends BaseActivity {

    private static final int PICTURE_COUNT = 50;
    private static final int TILES_PER_PAGE = 6;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);

        // Ceiling division. With 4 promo tiles, (50 + 4 + 5) / 6 = 9 pages. With 5 promo tiles,
        // (50 + 5 + 5) / 6 = 10 pages. With none, 55 / 6 = 9.
        final int pageCount = (PICTURE_COUNT + countPromoTiles() + TILES_PER_PAGE - 1) / TILES_PER_PAGE;
        ViewPager pager = findViewById(R.id.select_picture_pager);
        // With this behaviour only the page on screen is resumed; the pages to each side stay
        // started.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return SelectPicturePagerFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return pageCount;
            }
        });

        // The provider is scoped to this activity, so the model and its pending picture outlive
        // re-creation.
        SelectPictureViewModel viewModel = new ViewModelProvider(this).get(SelectPictureViewModel.class);
        viewModel.getPictureToOpen().observe(this, number -> {
            // A null value means no picture is waiting to open.
            if (number == null) {
                return;
            }
            viewModel.onPictureOpened();
            // The outline of picture n is picture_(n + 1); ColoringFragment reads 0 as none.
            Intent intent = new Intent(this, ColoringActivity.class);
            intent.putExtra("INTENT_IMAGE_RESOURCE", number + 1);
            startActivity(intent);
            overridePendingTransition(R.anim.animation3, R.anim.animation4);
        });
    }

    /**
     * The promo tiles that SelectPicturePagerFragment inserts: one for each promoted app that is
     * not installed, unless premium or remote config turns them off.
     */
    private int countPromoTiles() {
        Preferences preferences = new Preferences(this);
        // A premium flag, either one, or remote config turning cross promotion off gives no promo
        // tiles at all.
        if (preferences.isPremiumAllInOne() || preferences.isPremiumRemoveAds() || !ConfigSingleton.getInstance().isCrossOn()) {
            return 0;
        }
        int count = 0;
        for (String packageName : SelectPicturePagerFragment.CROSS_MARKETING_PACKAGE_ARRAY) {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, so
            // each missing app adds one tile.
            try {
                getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (PackageManager.NameNotFoundException e) {
                count++;
            }
        }
        return count;
    }
}
