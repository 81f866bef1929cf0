/*
 * Shows one of three cross-promotion banners, chosen by an integer passed to newInstance. The
 * values 0 and 2 each select their own image and store listing, and any other value falls through
 * to a third. The same test on mId runs twice, once to pick the store link when the banner is
 * tapped and once to pick the drawable, so the two chains must stay in step. Tapping the banner or
 * the no button plays the tap sound and dismisses.
 */
package com.dorromex.gamesforkids.coloring.princess.dialog;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;

public class CrossMarkeringDialog extends DialogFragment {

    /**
     * Read from the arguments in onCreate. It defaults to 0 when the key is absent, which selects
     * the first banner.
     */
    private int mId;

    private MySoundManager mSoundManager;

    public static CrossMarkeringDialog newInstance(int id) {
        CrossMarkeringDialog crossMarkeringDialog = new CrossMarkeringDialog();
        Bundle args = new Bundle();
        args.putInt("id_dialog", id);
        crossMarkeringDialog.setArguments(args);
        return crossMarkeringDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on newInstance having set arguments. The Bundle keeps the choice across fragment
        // recreation.
        mId = getArguments().getInt("id_dialog", 0);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
        mSoundManager = MySoundManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_cross_marketing, container, false);

        ImageView crossSelectButtonAreaClick = root.findViewById(R.id.dialog_cross_bgr);
        crossSelectButtonAreaClick.setOnClickListener(view -> {
            mSoundManager.playTap();
            try {
                // For example, newInstance(1) or newInstance(5) fails both tests and opens the
                // third listing, which matches the third image chosen below.
                if (mId == 0) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorromex.gamesforkids.painting.cars"+"&referrer=" + Uri.encode("utm_source=cross&utm_medium=princessfull")));
                    startActivity(intent);
                } else if (mId == 2){
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.bros.games.coloring.game.kids.unicorn"+"&referrer=" + Uri.encode("utm_source=cross&utm_medium=princessfull")));
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.coloring.book.animals"+"&referrer=" + Uri.encode("utm_source=cross&utm_medium=princessfull")));
                    startActivity(intent);
                }
            } catch (ActivityNotFoundException e) {
                // No app handles market: links, so the tap is logged and the dialog still closes.
                Log.e("tag", e.toString());
            }
            dismiss();
        });

        if (mId == 0) {
            // Set after the click listener is attached. The listener reads mId only when tapped,
            // so the order of the two steps does not matter.
            crossSelectButtonAreaClick.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.main_dialog_cross_cars, null));
        } else if (mId == 2) {
            crossSelectButtonAreaClick.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.main_dialog_cross_unicorns, null));
        } else {
            crossSelectButtonAreaClick.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.main_dialog_cross_animals, null));
        }

        final ImageView crossSelectButtonNo = root.findViewById(R.id.dialog_cross_no);
        crossSelectButtonNo.setOnClickListener(view -> {
            mSoundManager.playTap();
            dismiss();
        });

        return root;
    }
}
