/*
 * Shows a cross-promotion dialog that sends the user to a store listing through a market: intent
 * carrying a referrer. The background area and the image both open the same listing, and the no
 * button only closes the dialog. Each tap plays the shared tap sound first. If no store app is
 * installed the error is logged rather than crashing, and each of the three handlers dismisses the
 * dialog.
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
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;

public class AdultMarketingDialog extends DialogFragment {

    /**
     * Fetched once in onCreate from the activity, so the click handlers reuse it instead of
     * looking it up on every tap.
     */
    private MySoundManager mSoundManager;
    
    public static AdultMarketingDialog newInstance() {
        return new AdultMarketingDialog();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
        mSoundManager = MySoundManager.getInstance(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_adult_marketing, container, false);

        RelativeLayout crossSelectButtonAreaClick = root.findViewById(R.id.dialog_cross_bgr);
        crossSelectButtonAreaClick.setOnClickListener(view -> {
            mSoundManager.playTap();
            // The referrer value is URI-encoded so its own = and & characters stay inside the
            // single referrer parameter instead of splitting the query.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adult.coloring.book.pages"+"&referrer=" + Uri.encode("utm_source=cross&utm_medium=princessfull")));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Thrown when no installed app handles market: links, in which case the tap only
                // logs the error and closes the dialog.
                Log.e("tag", e.toString());
            }
            // Closed after the store page is launched, or when no app can show it, so the dialog is
            // gone when the user comes back.
            dismiss();
        });

        final ImageView crossSelectButtonNo = root.findViewById(R.id.dialog_cross_no);
        crossSelectButtonNo.setOnClickListener(view -> {
            mSoundManager.playTap();
            dismiss();
        });

        final RelativeLayout adultsImageRoot = root.findViewById(R.id.adults_image_root);
        // Opens the same target as the background area, so either region of the promo counts as
        // accepting it.
        adultsImageRoot.setOnClickListener(view -> {
            mSoundManager.playTap();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.adult.coloring.book.pages"+"&referrer=" + Uri.encode("utm_source=cross&utm_medium=princessfull")));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("tag", e.toString());
            }
            dismiss();
        });

        return root;
    }

}
