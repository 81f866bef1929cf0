/*
 * Shows a dialog of twelve slots that promote other apps. Each slot has an icon, a name and a
 * button whose text depends on whether that app's package is installed, and tapping a slot either
 * launches the app or opens its store URI, then dismisses the dialog. A caller may pass its own
 * entries through setCrossMarketing before the view is created. onCreateView first swaps a null or
 * short list for a built-in one, then fills each slot by letting the list entry's non-null fields
 * override a local default entity. A header counter shows how many of the twelve packages are
 * installed, and one shared pair of animator sets gives a press-bounce effect to the OK button and
 * every slot.
 */
package com.dorromex.gamesforkids.coloring.princess.dialog;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.apicall.CrossMarketingEntity;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;

import java.util.ArrayList;

/**
 * Dialog state lives in fields set before or during onCreate, and the views are looked up again on
 * every onCreateView, so none are held as fields.
 */
public class MoreDialogFragment extends DialogFragment {
    /**
     * Index i feeds slot i + 1. By the end of the no-argument setupCrossMarketing this holds at
     * least twelve entries, though entries taken from the caller may still be null.
     */
    private ArrayList< CrossMarketingEntity > mCrossMarketingList;
    /**
     * Optional; may be null, which onDismiss checks before calling it.
     */
    private onCustomDismissListener mListener;

    // Button bounce animations
    private AnimatorSet mButtonInAnimator;
    /**
     * Both sets are shared by every view passed to setTouchEffect; each touch retargets them with
     * setTarget, so they animate whichever view was touched last.
     */
    private AnimatorSet mButtonOutAnimator;

    // Sounds Manager
    private MySoundManager mMySoundManager;

    /**
     * Called after the fragment's own dismiss handling, on every dismissal that reaches onDismiss.
     */
    public interface onCustomDismissListener {
        void onDismiss();
    }

    /**
     * Takes no arguments; the entries and the listener come through the setters, not a Bundle, so
     * they are not kept across fragment re-creation.
     */
    public static MoreDialogFragment newInstance() {
        return new MoreDialogFragment();
    }

    /**
     * Can be set at any time before dismissal; the listener is read only when onDismiss runs.
     */
    public void setListener(onCustomDismissListener listener) {
        mListener = listener;
    }

    /**
     * Keeps the given reference. To take effect it must be called before onCreateView. A list with
     * fewer than twelve entries is thrown away whole: a list of 10 is replaced by the twelve
     * built-in entries, and its own 10 are never shown.
     */
    public void setCrossMarketing(ArrayList< CrossMarketingEntity > crossMarketingList) {
        mCrossMarketingList = crossMarketingList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, which depends on the animators and the sound manager created
        // below through setTouchEffect and the click listeners.
        super.onCreate(savedInstanceState);
        // Dialog without a title bar, styled by the app's dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);

        // The cast requires the root element of both animator resources to be a set; another root
        // type fails here with a ClassCastException.
        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_small_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getActivity(), R.animator.button_bounce_effect_small_out);

        // Obtained through getInstance with the activity, so the fragment must be attached at this
        // point.
        mMySoundManager = MySoundManager.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching; the DialogFragment adds the view to its dialog itself.
        View v = inflater.inflate(R.layout.dialog_more, container, false);

        // Must run before any slot is filled, so that each per-slot setupCrossMarketing call below
        // sees a list of at least twelve entries.
        setupCrossMarketing();

        // All four typefaces are loaded from the assets on every view creation; a missing asset
        // path throws here.
        Typeface porky = Typeface.createFromAsset(getActivity().getAssets(), "fonts/porky_sheavy.ttf");
        Typeface severina = Typeface.createFromAsset(getActivity().getAssets(), "fonts/severina.ttf");
        Typeface gertoon = Typeface.createFromAsset(getActivity().getAssets(), "fonts/gretoon.ttf");
        Typeface cooper_black = Typeface.createFromAsset(getActivity().getAssets(), "fonts/cooper_black.ttf");

        // title, counter and ok button
        TextView mTvTitle = v.findViewById(R.id.share_title);
        mTvTitle.setTypeface(porky);

        TextView mTvShareCounter = v.findViewById(R.id.share_count);
        mTvShareCounter.setTypeface(severina);

        TextView mTvOk = v.findViewById(R.id.share_ok);
        mTvOk.setTypeface(gertoon);
        // Plays the tap sound, then dismisses, which leads to onDismiss and the listener.
        mTvOk.setOnClickListener(view -> {
            mMySoundManager.playTap();
            // call dismiss
            dismiss();
        });
        // The touch effect returns false, so this click listener still receives the tap.
        setTouchEffect(mTvOk);

        // buttons
        TextView mTvButton1 = v.findViewById(R.id.share_btn_1);
        mTvButton1.setTypeface(cooper_black);

        TextView mTvButton2 = v.findViewById(R.id.share_btn_2);
        mTvButton2.setTypeface(cooper_black);

        TextView mTvButton3 = v.findViewById(R.id.share_btn_3);
        mTvButton3.setTypeface(cooper_black);

        TextView mTvButton4 = v.findViewById(R.id.share_btn_4);
        mTvButton4.setTypeface(cooper_black);

        TextView mTvButton5 = v.findViewById(R.id.share_btn_5);
        mTvButton5.setTypeface(cooper_black);

        TextView mTvButton6 = v.findViewById(R.id.share_btn_6);
        mTvButton6.setTypeface(cooper_black);

        TextView mTvButton7 = v.findViewById(R.id.share_btn_7);
        mTvButton7.setTypeface(cooper_black);

        TextView mTvButton8 = v.findViewById(R.id.share_btn_8);
        mTvButton8.setTypeface(cooper_black);

        TextView mTvButton9 = v.findViewById(R.id.share_btn_9);
        mTvButton9.setTypeface(cooper_black);

        TextView mTvButton10 = v.findViewById(R.id.share_btn_10);
        mTvButton10.setTypeface(cooper_black);

        TextView mTvButton11 = v.findViewById(R.id.share_btn_11);
        mTvButton11.setTypeface(cooper_black);

        TextView mTvButton12 = v.findViewById(R.id.share_btn_12);
        mTvButton12.setTypeface(cooper_black);

        // text
        TextView mTvText1 = v.findViewById(R.id.share_text_1);
        // Name labels, one per slot, in the same order as the buttons.
        TextView mTvText2 = v.findViewById(R.id.share_text_2);
        TextView mTvText3 = v.findViewById(R.id.share_text_3);
        TextView mTvText4 = v.findViewById(R.id.share_text_4);
        TextView mTvText5 = v.findViewById(R.id.share_text_5);
        TextView mTvText6 = v.findViewById(R.id.share_text_6);
        TextView mTvText7 = v.findViewById(R.id.share_text_7);
        TextView mTvText8 = v.findViewById(R.id.share_text_8);
        TextView mTvText9 = v.findViewById(R.id.share_text_9);
        TextView mTvText10 = v.findViewById(R.id.share_text_10);
        TextView mTvText11 = v.findViewById(R.id.share_text_11);
        TextView mTvText12 = v.findViewById(R.id.share_text_12);

        // images
        ImageView mImageView1 = v.findViewById(R.id.share_image_1);
        // Icons for each slot, loaded through Glide in setupCrossMarketing.
        ImageView mImageView2 = v.findViewById(R.id.share_image_2);
        ImageView mImageView3 = v.findViewById(R.id.share_image_3);
        ImageView mImageView4 = v.findViewById(R.id.share_image_4);
        ImageView mImageView5 = v.findViewById(R.id.share_image_5);
        ImageView mImageView6 = v.findViewById(R.id.share_image_6);
        ImageView mImageView7 = v.findViewById(R.id.share_image_7);
        ImageView mImageView8 = v.findViewById(R.id.share_image_8);
        ImageView mImageView9 = v.findViewById(R.id.share_image_9);
        ImageView mImageView10 = v.findViewById(R.id.share_image_10);
        ImageView mImageView11 = v.findViewById(R.id.share_image_11);
        ImageView mImageView12 = v.findViewById(R.id.share_image_12);

        // roots
        LinearLayout mRootLayout1 = v.findViewById(R.id.share_root_1);
        // Each root gets the bounce effect here and its click listener later, from setRootListener
        // inside setupCrossMarketing.
        setTouchEffect(mRootLayout1);
        LinearLayout mRootLayout2 = v.findViewById(R.id.share_root_2);
        setTouchEffect(mRootLayout2);
        LinearLayout mRootLayout3 = v.findViewById(R.id.share_root_3);
        setTouchEffect(mRootLayout3);
        LinearLayout mRootLayout4 = v.findViewById(R.id.share_root_4);
        setTouchEffect(mRootLayout4);
        LinearLayout mRootLayout5 = v.findViewById(R.id.share_root_5);
        setTouchEffect(mRootLayout5);
        LinearLayout mRootLayout6 = v.findViewById(R.id.share_root_6);
        setTouchEffect(mRootLayout6);
        LinearLayout mRootLayout7 = v.findViewById(R.id.share_root_7);
        setTouchEffect(mRootLayout7);
        LinearLayout mRootLayout8 = v.findViewById(R.id.share_root_8);
        setTouchEffect(mRootLayout8);
        LinearLayout mRootLayout9 = v.findViewById(R.id.share_root_9);
        setTouchEffect(mRootLayout9);
        LinearLayout mRootLayout10 = v.findViewById(R.id.share_root_10);
        setTouchEffect(mRootLayout10);
        LinearLayout mRootLayout11 = v.findViewById(R.id.share_root_11);
        setTouchEffect(mRootLayout11);
        LinearLayout mRootLayout12 = v.findViewById(R.id.share_root_12);
        setTouchEffect(mRootLayout12);

        // fallback entries, overridden per slot by mCrossMarketingList
        ArrayList< CrossMarketingEntity > list = new ArrayList<>();

        // Each default is built with a four-argument constructor whose second argument is null.
        // Only its store URL, name and package are read back, and only where the list entry leaves
        // that field null.
        CrossMarketingEntity crossMarketingEntity1 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        // Indexes are zero-based while the view ids start at 1, so index 0 pairs with the _1 views
        // and index 11 with the _12 views.
        setupCrossMarketing(crossMarketingEntity1,0, mTvText1, mImageView1, mRootLayout1, mTvButton1);

        CrossMarketingEntity crossMarketingEntity2 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity2,1, mTvText2, mImageView2, mRootLayout2, mTvButton2);

        CrossMarketingEntity crossMarketingEntity3 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity3,2, mTvText3, mImageView3, mRootLayout3, mTvButton3);

        CrossMarketingEntity crossMarketingEntity4 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity4,3, mTvText4, mImageView4, mRootLayout4, mTvButton4);

        CrossMarketingEntity crossMarketingEntity5 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity5,4, mTvText5, mImageView5, mRootLayout5, mTvButton5);

        CrossMarketingEntity crossMarketingEntity6 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity6,5, mTvText6, mImageView6, mRootLayout6, mTvButton6);

        CrossMarketingEntity crossMarketingEntity7 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity7,6, mTvText7, mImageView7, mRootLayout7, mTvButton7);

        CrossMarketingEntity crossMarketingEntity8 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity8,7, mTvText8, mImageView8, mRootLayout8, mTvButton8);

        CrossMarketingEntity crossMarketingEntity9 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity9,8, mTvText9, mImageView9, mRootLayout9, mTvButton9);

        CrossMarketingEntity crossMarketingEntity10 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity10,9, mTvText10, mImageView10, mRootLayout10, mTvButton10);

        CrossMarketingEntity crossMarketingEntity11 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity11,10, mTvText11, mImageView11, mRootLayout11, mTvButton11);

        CrossMarketingEntity crossMarketingEntity12 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.abclearning", null, "com.rmsgamesforkids.abclearning", "ABC learning");
        setupCrossMarketing(crossMarketingEntity12,11, mTvText12, mImageView12, mRootLayout12, mTvButton12);

        // Added in slot order, so list index k holds the default used for slot k; the list feeds
        // only the installed counter below.
        list.add(crossMarketingEntity1);
        list.add(crossMarketingEntity2);
        list.add(crossMarketingEntity3);
        list.add(crossMarketingEntity4);
        list.add(crossMarketingEntity5);
        list.add(crossMarketingEntity6);
        list.add(crossMarketingEntity7);
        list.add(crossMarketingEntity8);
        list.add(crossMarketingEntity9);
        list.add(crossMarketingEntity10);
        list.add(crossMarketingEntity11);
        list.add(crossMarketingEntity12);

        // The denominator is the fixed text 12. With 3 installed packages the label reads " 3 / 12
        // ", spaces included.
        mTvShareCounter.setText(" " + String.valueOf(getInstalledAppsCount(list)) + " / 12 ");

        // Only the views built here are returned.
        return v;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        // The base class finishes its own dismiss handling before the listener runs. The OK button
        // and every slot tap reach this through dismiss().
        super.onDismiss(dialog);

        if(mListener != null) {
            mListener.onDismiss();
        }
    }

    /**
     * Reports whether the package manager knows the package, probing with getPackageInfo.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        // A detached fragment has a null activity, and then every package counts as not installed.
        if (context == null) {
            return false;
        }

        final PackageManager pm = context.getPackageManager();
        try {
            // The result is ignored; only whether the call throws matters.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch(Exception e) {
            Log.e("MoreDialogFragment", "error: " + e.toString());
            return false;
        }
    }

    /**
     * Fills one slot. It starts from the default's store URL, name and package. When the list has
     * a non-null entry at the index, that entry supplies the icon, and each of its three fields
     * that is non-null replaces the default. The result then sets the label, the click target and
     * the button text.
     */
    private void setupCrossMarketing(CrossMarketingEntity crossMarketingEntity, int index, TextView textView, ImageView imageView, View view, TextView texButton) {
        String storeUrl = crossMarketingEntity.getStoreUrl();
        String name = crossMarketingEntity.getName();
        String packageName = crossMarketingEntity.getPackageName();

        // A bounds and null check in one. With a list of twelve and index 11, size 12 > 11 passes;
        // a null entry from the caller's list falls to the else branch.
        if(mCrossMarketingList != null && mCrossMarketingList.size() > index && mCrossMarketingList.get(index) != null) {
            if(mCrossMarketingList.get(index).getIconUrl() != null) {
                // Remote icon: the placeholder shows until the load finishes, nothing is stored in
                // the disk cache, and the image is center-cropped with a cross-fade.
                Glide.with(this)
                        .load(mCrossMarketingList.get(index).getIconUrl())
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.background_main_dialog_placeholder)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            }
            else {
                // With no icon URL, the entry's icon resource value is loaded instead, with no
                // placeholder and the default disk caching.
                Glide.with(this)
                        .load(mCrossMarketingList.get(index).getIconRes())
                        .apply(new RequestOptions()
                                .centerCrop())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            }

            // Each field is replaced on its own, so an entry with a URL but a null name still
            // shows the default entity's name.
            if(mCrossMarketingList.get(index).getStoreUrl() != null) {
                storeUrl = mCrossMarketingList.get(index).getStoreUrl();
            }

            if(mCrossMarketingList.get(index).getName() != null) {
                name = mCrossMarketingList.get(index).getName();
            }

            if(mCrossMarketingList.get(index).getPackageName() != null) {
                packageName = mCrossMarketingList.get(index).getPackageName();
            }
        }
        else {
            // Without a usable entry, the fixed drawable ic_1 is shown, with the default entity's
            // name, URL and package.
            Glide.with(this)
                    .load(R.drawable.ic_1)
                    .apply(new RequestOptions()
                            .centerCrop())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageView);
        }

        // The label, listener and button text below always use the merged values, whichever branch
        // ran.
        textView.setText(name);
        // The install state is read once here and captured by the click listener, so a tap acts on
        // the state from the time the view was created.
        setRootListener(storeUrl, view, isPackageInstalled(packageName, this.getActivity()), packageName);

        // The package is checked again here; installed packages get the play string, others the
        // free string, each after the same "ADS : " prefix.
        if(isPackageInstalled(packageName, this.getActivity())) {
            texButton.setText("ADS : " + getString(R.string.more_dialog_play));
        }
        else {
            texButton.setText("ADS : " + getString(R.string.more_dialog_free));
        }
    }

    /**
     * Counts how many of the twelve slots point at installed packages. Each slot's package is
     * picked by the same rule setupCrossMarketing uses: the list entry's non-null package wins,
     * otherwise the default's. The given list must hold at least twelve entries, since indexes 0
     * to 11 are read.
     */
    private int getInstalledAppsCount(final ArrayList<CrossMarketingEntity> list) {
        int counter = 0;

        // Start from the default package for slot index 0.
        String packageName = list.get(0).getPackageName();

        // Same guard as the slot setup, plus a null check on the package name itself, so a null
        // package keeps the default.
        if(mCrossMarketingList != null && mCrossMarketingList.size() > 0 && mCrossMarketingList.get(0) != null && mCrossMarketingList.get(0).getPackageName() != null) {
            packageName = mCrossMarketingList.get(0).getPackageName();
        }

        // For example, if only the packages at indexes 0 and 5 are installed, counter ends at 2.
        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        // Each later block repeats the same three steps for the next index.
        packageName = list.get(1).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 1 && mCrossMarketingList.get(1) != null && mCrossMarketingList.get(1).getPackageName() != null) {
            packageName = mCrossMarketingList.get(1).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(2).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 2 && mCrossMarketingList.get(2) != null && mCrossMarketingList.get(2).getPackageName() != null) {
            packageName = mCrossMarketingList.get(2).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(3).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 3 && mCrossMarketingList.get(3) != null && mCrossMarketingList.get(3).getPackageName() != null) {
            packageName = mCrossMarketingList.get(3).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(4).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 4 && mCrossMarketingList.get(4) != null && mCrossMarketingList.get(4).getPackageName() != null) {
            packageName = mCrossMarketingList.get(4).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(5).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 5 && mCrossMarketingList.get(5) != null && mCrossMarketingList.get(5).getPackageName() != null) {
            packageName = mCrossMarketingList.get(5).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(6).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 6 && mCrossMarketingList.get(6) != null && mCrossMarketingList.get(6).getPackageName() != null) {
            packageName = mCrossMarketingList.get(6).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(7).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 7 && mCrossMarketingList.get(7) != null && mCrossMarketingList.get(7).getPackageName() != null) {
            packageName = mCrossMarketingList.get(7).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(8).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 8 && mCrossMarketingList.get(8) != null && mCrossMarketingList.get(8).getPackageName() != null) {
            packageName = mCrossMarketingList.get(8).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(9).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 9 && mCrossMarketingList.get(9) != null && mCrossMarketingList.get(9).getPackageName() != null) {
            packageName = mCrossMarketingList.get(9).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(10).getPackageName();

        if(mCrossMarketingList != null && mCrossMarketingList.size() > 10 && mCrossMarketingList.get(10) != null && mCrossMarketingList.get(10).getPackageName() != null) {
            packageName = mCrossMarketingList.get(10).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        packageName = list.get(11).getPackageName();

        // The last slot, index 11, which needs a list of at least twelve entries to pass its size
        // check.
        if(mCrossMarketingList != null && mCrossMarketingList.size() > 11 && mCrossMarketingList.get(11) != null && mCrossMarketingList.get(11).getPackageName() != null) {
            packageName = mCrossMarketingList.get(11).getPackageName();
        }

        if(isPackageInstalled(packageName, this.getActivity())) {
            counter++;
        }

        // Between 0 and 12 inclusive.
        return counter;
    }

    /**
     * Sets the slot's click behaviour. The URI is parsed once, up front. On a tap the tap sound
     * plays; then the app is launched if it was installed when the view was built, or its store
     * URI is opened otherwise, and the dialog is dismissed either way.
     */
    private void setRootListener(String storeUrl, View view, boolean isInstalled, String packageName) {
        Uri marketUri = Uri.parse(storeUrl);
        view.setOnClickListener(view1 -> {
            mMySoundManager.playTap();

            if(isInstalled) {
                // The activity and package manager are looked up at tap time, and the launch
                // intent comes from the package manager for packageName.
                startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(packageName));
            }
            else {
                // When no installed app can handle the store URI, the ActivityNotFoundException is
                // logged and the dialog still dismisses.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, marketUri));
                } catch (ActivityNotFoundException e) {
                    Log.e("MoreDialogFragment", "error: " + e.toString());
                }
            }

            // call dismiss
            dismiss();
        });
    }

    /**
     * Adds press feedback: the in set plays on press and the out set on release, cancel, or a drag
     * that leaves the view. The listener never consumes the event.
     */
    private void setTouchEffect(View touchIcon) {
        touchIcon.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent event) {
                // The view's bounds are rebuilt on every event so that the move check uses its
                // current screen position.
                Rect mViewRect = new Rect();
                int[] mLocation = new int[2];
                view.getDrawingRect(mViewRect);
                view.getLocationOnScreen(mLocation);
                // Shifts the local drawing rect to screen coordinates, to match the raw event
                // coordinates used in the move check.
                mViewRect.offset(mLocation[0], mLocation[1]);

                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Each press retargets the shared in set onto this view and starts it.
                    mButtonInAnimator.setTarget(view);
                    mButtonInAnimator.start();
                }
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    // If the press animation is still running on release, a listener is added that
                    // starts the out set on this view once the in set ends.
                    if(mButtonInAnimator.isRunning()) {
                        mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) { }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // Removes every listener on the in set, this one included, so the
                                // handler runs only once.
                                mButtonInAnimator.removeAllListeners();
                                mButtonOutAnimator.setTarget(view);
                                mButtonOutAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) { }
                            @Override
                            public void onAnimationRepeat(Animator animator) { }
                        });

                    }

                    // Plays the release animation only if it is not already running and the scale
                    // differs from 1 by more than 0.01. At scale 0.95 the gap is 0.05, so it
                    // plays; at 1.005 it is skipped. Cancelling a set also fires its end callback,
                    // so a listener added just above also runs at that point.
                    if(!mButtonOutAnimator.isRunning() && !(Math.abs(view.getScaleX() - 1.0f) <= 0.01)) {
                        mButtonInAnimator.cancel();
                        mButtonOutAnimator.setTarget(view);
                        mButtonOutAnimator.start();
                    }
                }
                // Moves inside the view do nothing; only a pointer outside the screen rect starts
                // the release animation.
                if(event.getAction() == MotionEvent.ACTION_MOVE) {
                    if(!(mViewRect.contains(((int)event.getRawX()), ((int)event.getRawY())))) {
                        // The same scale and running guard as on release, so repeated move events
                        // do not restart the out set.
                        if(!mButtonOutAnimator.isRunning() && !(Math.abs(view.getScaleX() - 1.0f) <= 0.01)) {
                            mButtonOutAnimator.setTarget(view);
                            mButtonOutAnimator.start();
                        }
                    }
                }
                // Handled like a release, except that a running in set is not cancelled; it
                // finishes and its listener then starts the out set.
                if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(mButtonInAnimator.isRunning()) {
                        mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) { }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                mButtonInAnimator.removeAllListeners();
                                mButtonOutAnimator.setTarget(view);
                                mButtonOutAnimator.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) { }
                            @Override
                            public void onAnimationRepeat(Animator animator) { }
                        });

                    }

                    // With no press animation running, the out set starts at once if the view is
                    // still scaled away from 1.
                    if(!mButtonOutAnimator.isRunning() && !(Math.abs(view.getScaleX() - 1.0f) <= 0.01)) {
                        mButtonOutAnimator.setTarget(view);
                        mButtonOutAnimator.start();
                    }
                }
                // Not consuming the event lets the view's own touch handling go on and fire its
                // click listener.
                return false;
            }
        });
    }

    /**
     * Ensures there are at least twelve entries. A null list, or one with fewer than twelve, is
     * replaced by a fresh built-in list, while a list of twelve or more is kept as it is and
     * entries past index 11 are never shown.
     */
    private void setupCrossMarketing() {
        // For example, a supplied list of 11 is dropped entirely, not padded.
        if(mCrossMarketingList == null || mCrossMarketingList.size() < 12) {
            mCrossMarketingList = new ArrayList<>();

            // Each built-in entry joins a store URI prefix, the package and a referrer query; the
            // second argument is null; then come the package name, a display name and the drawable
            // for the matching slot, ic_1 through ic_12.
            CrossMarketingEntity crossMarketingEntity1 = new CrossMarketingEntity("market://details?id=" + "com.adult.coloring.book.pages" + "&referrer=utm_source%3D" + "cross_princess", null, "com.adult.coloring.book.pages", "Best Coloring Book", R.drawable.ic_1);
            CrossMarketingEntity crossMarketingEntity2 = new CrossMarketingEntity("market://details?id=" + "com.bros.game.bubble.shooter.alice.in.wonderland" + "&referrer=utm_source%3D" + "cross_unicorn", null, "com.bros.game.bubble.shooter.alice.in.wonderland", "Alice In Bubbleland", R.drawable.ic_2);
            CrossMarketingEntity crossMarketingEntity3 = new CrossMarketingEntity("market://details?id=" + "com.coloring.book.animals" + "&referrer=utm_source%3D" + "cross_princess", null, "com.coloring.book.animals", "Animals Coloring Book", R.drawable.ic_3);
            CrossMarketingEntity crossMarketingEntity4 = new CrossMarketingEntity("market://details?id=" + "com.dorromex.gamesforkids.painting.cars" + "&referrer=utm_source%3D" + "cross_princess", null, "com.dorromex.gamesforkids.painting.cars", "Cars Coloring Book", R.drawable.ic_4);
            CrossMarketingEntity crossMarketingEntity5 = new CrossMarketingEntity("market://details?id=" + "com.twobros.gamesfor.kids.unicorn.memory.game" + "&referrer=utm_source%3D" + "cross_princess", null, "com.twobros.gamesfor.kids.unicorn.memory.game", "Unicorns Memory Game", R.drawable.ic_5);
            CrossMarketingEntity crossMarketingEntity6 = new CrossMarketingEntity("market://details?id=" + "com.bros.games.coloring.game.kids.unicorn" + "&referrer=utm_source%3D" + "cross_princess", null, "com.bros.games.coloring.game.kids.unicorn", "Unicorns Coloring Book", R.drawable.ic_6);
            CrossMarketingEntity crossMarketingEntity7 = new CrossMarketingEntity("market://details?id=" + "com.bros.memory.games.planes" + "&referrer=utm_source%3D" + "cross_princess", null, "com.bros.memory.games.planes", "Planes Memory Game", R.drawable.ic_7);
            CrossMarketingEntity crossMarketingEntity8 = new CrossMarketingEntity("market://details?id=" + "com.dorromex.gamesforkids.painting.christmas" + "&referrer=utm_source%3D" + "cross_princess", null, "com.dorromex.gamesforkids.painting.christmas", "Christmas Coloring Book", R.drawable.ic_8);
            CrossMarketingEntity crossMarketingEntity9 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.colorslearning" + "&referrer=utm_source%3D" + "cross_princess", null, "com.rmsgamesforkids.colorslearning", "Colors Learning Game", R.drawable.ic_9);
            CrossMarketingEntity crossMarketingEntity10 = new CrossMarketingEntity("market://details?id=" + "com.rmsgamesforkids.xylophone" + "&referrer=utm_source%3D" + "cross_princess", null, "com.rmsgamesforkids.xylophone", "Xylophone Game", R.drawable.ic_10);
            CrossMarketingEntity crossMarketingEntity11 = new CrossMarketingEntity("market://details?id=" + "com.dorromex.gamesforkids.painting.helloween" + "&referrer=utm_source%3D" + "cross_princess", null, "com.dorromex.gamesforkids.painting.helloween", "Halloween Coloring Book", R.drawable.ic_11);
            CrossMarketingEntity crossMarketingEntity12 = new CrossMarketingEntity("market://details?id=" + "com.developdroid.mathforkids" + "&referrer=utm_source%3D" + "cross_princess", null, "com.developdroid.mathforkids", "Math Game For Kids", R.drawable.ic_12);

            // The add order sets the slot order, so entity k lands at index k - 1 and shows in the
            // _k views.
            mCrossMarketingList.add(crossMarketingEntity1);
            mCrossMarketingList.add(crossMarketingEntity2);
            mCrossMarketingList.add(crossMarketingEntity3);
            mCrossMarketingList.add(crossMarketingEntity4);
            mCrossMarketingList.add(crossMarketingEntity5);
            mCrossMarketingList.add(crossMarketingEntity6);
            mCrossMarketingList.add(crossMarketingEntity7);
            mCrossMarketingList.add(crossMarketingEntity8);
            mCrossMarketingList.add(crossMarketingEntity9);
            mCrossMarketingList.add(crossMarketingEntity10);
            mCrossMarketingList.add(crossMarketingEntity11);
            mCrossMarketingList.add(crossMarketingEntity12);
        }
    }
}
