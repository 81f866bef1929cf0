/*
 * Shows one page of a paged picture picker with six cells, where cell k shows entry mPosition*6+k
 * of a list built in onCreate. The list holds fifty local pictures numbered 0 to 49. It can also
 * hold promo entries spliced in at fixed indices, but only when the preferences hold neither
 * premium flag, ConfigSingleton reports the cross switch on, and the promoted package is absent.
 * onCreateView finds the views, then onViewCreated runs renderView, which sets each cell's
 * visibility, click, picture, plus badge and background from that list. Two animators shared by
 * all cells give each press a bounce.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.firebase.ConfigSingleton;
import com.dorromex.gamesforkids.coloring.princess.task.TaskFragment;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;
import com.dorromex.gamesforkids.coloring.princess.viewmodel.SelectPictureViewModel;

import java.util.ArrayList;

public class SelectPicturePagerFragment extends TaskFragment {

    /**
     * Argument key under which newInstance stores the page index; onCreate reads it back into
     * mPosition.
     */
    private static final String ATTR_POSITION = "position";

    /**
     * Picture views for the six cells; view n shows entry mPosition*6+n-1, or nothing when that
     * index is past the list end.
     */
    private ImageView mImageView1;
    private ImageView mImageView2;
    private ImageView mImageView3;
    private ImageView mImageView4;
    private ImageView mImageView5;
    private ImageView mImageView6;

    /**
     * Badge views, shown only when the cell's entry is a promo entry and hidden (GONE) otherwise.
     */
    private ImageView mPlusImageView1;
    private ImageView mPlusImageView2;
    private ImageView mPlusImageView3;
    private ImageView mPlusImageView4;
    private ImageView mPlusImageView5;
    private ImageView mPlusImageView6;

    /**
     * Clickable cell containers; their visibility tells whether the entry exists, and their
     * background tells promo from local picture.
     */
    private RelativeLayout mRootView1;
    private RelativeLayout mRootView2;
    private RelativeLayout mRootView3;
    private RelativeLayout mRootView4;
    private RelativeLayout mRootView5;
    private RelativeLayout mRootView6;

    /**
     * Zero-based page index; it stays 0 when the fragment was built without arguments.
     */
    private int mPosition;

    /**
     * Entries in slot order, so list index equals the global slot that renderView maps to page and
     * cell.
     */
    private ArrayList<SmallObject> mSmallList;

    /**
     * One in/out pair serves all six cells, because setTarget re-aims it at the touched view
     * before each start.
     */
    AnimatorSet mButtonInAnimator;
    AnimatorSet mButtonOutAnimator;

    /**
     * Taken from the activity's ViewModelProvider, so every page fragment of the same activity
     * shares one instance.
     */
    private SelectPictureViewModel viewModel;

    /**
     * Stores the page index in the arguments bundle rather than a field, so it is restored when
     * the system recreates the fragment.
     */
    public static SelectPicturePagerFragment newInstance(int position) {
        SelectPicturePagerFragment fragment = new SelectPicturePagerFragment();
        Bundle args = new Bundle();
        args.putInt(ATTR_POSITION, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, not the fragment, so picture clicks reach the view model shared
        // by all pages.
        viewModel = new ViewModelProvider(requireActivity()).get(SelectPictureViewModel.class);
        // Built here, before any view exists, because every render step in renderView indexes into
        // this list.
        initSmallList();
        if (getArguments() != null) {
            mPosition = getArguments().getInt(ATTR_POSITION);
        }

        // Both sets are inflated once per fragment and reused for every touch on every cell.
        mButtonInAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_small_in);
        mButtonOutAnimator = (AnimatorSet) AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_small_out);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false; the fragment manager attaches the returned view
        // itself.
        View rootView = inflater.inflate(R.layout.fragment_select_picture_pager, container, false);

        mImageView1 = rootView.findViewById(R.id.pic_1);
        mImageView2 = rootView.findViewById(R.id.pic_2);
        mImageView3 = rootView.findViewById(R.id.pic_3);
        mImageView4 = rootView.findViewById(R.id.pic_4);
        mImageView5 = rootView.findViewById(R.id.pic_5);
        mImageView6 = rootView.findViewById(R.id.pic_6);

        mRootView1 = rootView.findViewById(R.id.pic_1_root);
        mRootView2 = rootView.findViewById(R.id.pic_2_root);
        mRootView3 = rootView.findViewById(R.id.pic_3_root);
        mRootView4 = rootView.findViewById(R.id.pic_4_root);
        mRootView5 = rootView.findViewById(R.id.pic_5_root);
        mRootView6 = rootView.findViewById(R.id.pic_6_root);

        mPlusImageView1 = rootView.findViewById(R.id.pic_1_plus);
        mPlusImageView2 = rootView.findViewById(R.id.pic_2_plus);
        mPlusImageView3 = rootView.findViewById(R.id.pic_3_plus);
        mPlusImageView4 = rootView.findViewById(R.id.pic_4_plus);
        mPlusImageView5 = rootView.findViewById(R.id.pic_5_plus);
        mPlusImageView6 = rootView.findViewById(R.id.pic_6_plus);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after all view fields are assigned in onCreateView, because renderView dereferences
        // each of them.
        renderView();
    }

    /**
     * Applies the four per-cell steps to slots mPosition*6 through mPosition*6+5; for page 2 that
     * is 12 to 17. With only the 50 local entries, page 8 covers 48 to 53, so cells 3 to 6 go
     * invisible and blank.
     */
    private void renderView() {
        setRootClicable(mRootView1, mPosition * 6);
        setTouchEffect(mRootView1);
        setRootClicable(mRootView2, mPosition * 6 + 1);
        setTouchEffect(mRootView2);
        setRootClicable(mRootView3, mPosition * 6 + 2);
        setTouchEffect(mRootView3);
        setRootClicable(mRootView4, mPosition * 6 + 3);
        setTouchEffect(mRootView4);
        setRootClicable(mRootView5, mPosition * 6 + 4);
        setTouchEffect(mRootView5);
        setRootClicable(mRootView6, mPosition * 6 + 5);
        setTouchEffect(mRootView6);

        setImage(mImageView1, mPosition * 6);
        setImage(mImageView2, mPosition * 6 + 1);
        setImage(mImageView3, mPosition * 6 + 2);
        setImage(mImageView4, mPosition * 6 + 3);
        setImage(mImageView5, mPosition * 6 + 4);
        setImage(mImageView6, mPosition * 6 + 5);

        setPlusImage(mPlusImageView1, mPosition * 6);
        setPlusImage(mPlusImageView2, mPosition * 6 + 1);
        setPlusImage(mPlusImageView3, mPosition * 6 + 2);
        setPlusImage(mPlusImageView4, mPosition * 6 + 3);
        setPlusImage(mPlusImageView5, mPosition * 6 + 4);
        setPlusImage(mPlusImageView6, mPosition * 6 + 5);

        setBgrImage(mRootView1, mPosition * 6);
        setBgrImage(mRootView2, mPosition * 6 + 1);
        setBgrImage(mRootView3, mPosition * 6 + 2);
        setBgrImage(mRootView4, mPosition * 6 + 3);
        setBgrImage(mRootView5, mPosition * 6 + 4);
        setBgrImage(mRootView6, mPosition * 6 + 5);
    }

    /**
     * Hides the cell when pos is past the list end; INVISIBLE rather than GONE keeps the grid
     * layout in place, and an invisible view gets no clicks.
     */
    private void setRootClicable(View rootView, int pos) {
        if (mSmallList.size() > pos) {
            rootView.setVisibility(View.VISIBLE);
        } else {
            rootView.setVisibility(View.INVISIBLE);
        }
        // The listener reads the entry at click time by pos, so it uses whatever the list holds
        // then.
        rootView.setOnClickListener(v -> {

            // Promo entries never reach the view model; their mDrawableNumber is -1 and is ignored
            // on this path.
            if (mSmallList.get(pos).mCrossMarketing) {
                if (!isPackageInstalled(mSmallList.get(pos).mPackageName, getLifecycleActivity())) {
                    // Opens the promo entry's stored link with an ACTION_VIEW intent when the
                    // package is not found on the device.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mSmallList.get(pos).mMarketingURL));
                    try {
                        getLifecycleActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // With no activity able to handle the link, the failure is only logged and
                        // the click does nothing.
                        Log.e("tag", e.toString());
                    }
                } else {
                    // Package is present, so its launcher intent from the package manager starts
                    // it.
                    startActivity(getLifecycleActivity().getPackageManager().getLaunchIntentForPackage(mSmallList.get(pos).mPackageName));
                }

            } else if (viewModel != null) {
                // Local picture: hands its number (0 to 49) to the shared view model, which
                // decides what follows.
                viewModel.onPictureClicked(mSmallList.get(pos).mDrawableNumber);
            }
        });
    }

    /**
     * Badge shows only on an existing promo entry; both the missing-entry case and the
     * local-picture case use GONE.
     */
    private void setPlusImage(ImageView imageView, int pos) {
        if (mSmallList.size() > pos) {
            if (mSmallList.get(pos).mCrossMarketing) {
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        } else {
            imageView.setVisibility(View.GONE);
        }
    }

    /**
     * Resource id 0 clears the picture, so a cell reused for a missing slot shows nothing.
     */
    private void setImage(ImageView imageView, int pos) {
        if (mSmallList.size() > pos) {
            imageView.setImageResource(mSmallList.get(pos).mDrawable);
        } else {
            imageView.setImageResource(0);
        }
    }

    /**
     * Promo entries get main_menu_pic_2; local pictures and missing slots both get
     * main_menu_pic_1.
     */
    private void setBgrImage(RelativeLayout layout, int pos) {
        if (mSmallList.size() > pos) {
            if (mSmallList.get(pos).mCrossMarketing) {
                ViewCompat.setBackground(layout, ResourcesCompat.getDrawable(getResources(), R.drawable.main_menu_pic_2, null));
            } else {
                ViewCompat.setBackground(layout, ResourcesCompat.getDrawable(getResources(), R.drawable.main_menu_pic_1, null));
            }
        } else {
            ViewCompat.setBackground(layout, ResourcesCompat.getDrawable(getResources(), R.drawable.main_menu_pic_1, null));
        }
    }

    // Check if the selected application is present on the device
    private boolean isPackageInstalled(String packagename, Context context) {
        // Without a context nothing can be checked, so the package counts as absent and its promo
        // stays eligible.
        if (context == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is unknown; any exception is caught and
            // reported as not installed.
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Attaches a bounce to a cell: shrink on press, restore on release, leave or cancel.
     */
    private void setTouchEffect(View v) {

        //button amination on touch
        v.setOnTouchListener((view, event) -> {
            // The view's drawing rect is in its own coordinates; offsetting by its on-screen
            // location makes it comparable with the event's raw screen coordinates used in
            // ACTION_MOVE.
            Rect touchBounds = new Rect();
            int[] location = new int[2];

            view.getDrawingRect(touchBounds);
            view.getLocationOnScreen(location);
            touchBounds.offset(location[0], location[1]);
            // Press: re-aims the shared in-animator at this cell and starts the shrink.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mButtonInAnimator.setTarget(view);
                mButtonInAnimator.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // If the shrink is still running at release, a one-shot listener starts the
                // out-animator once the shrink ends.
                if (mButtonInAnimator.isRunning()) {
                    mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Clears every listener on the shared in-animator so this callback
                            // cannot fire again on a later press of any cell.
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(view);
                            mButtonOutAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            //unused method
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                            //unused method
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            //unused method
                        }
                    });
                }
                // Restores directly when the view is still scaled, meaning scaleX differs from 1
                // by more than 0.01, and no restore is already running; the in-animator is
                // cancelled first so both sets do not drive the view at once.
                if (!mButtonOutAnimator.isRunning() && Math.abs(view.getScaleX() - 1f) > 0.01) {
                    mButtonInAnimator.cancel();
                    mButtonOutAnimator.setTarget(view);
                    mButtonOutAnimator.start();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // Finger dragged outside the cell's screen bounds while it is still shrunk: starts
                // the restore early, without waiting for the release.
                if (!touchBounds.contains((int) event.getRawX(), (int) event.getRawY()) && !mButtonOutAnimator.isRunning()
                        && Math.abs(view.getScaleX() - 1f) > 0.01) {
                    mButtonOutAnimator.setTarget(view);
                    mButtonOutAnimator.start();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled gesture, such as a parent taking over a scroll, follows the release
                // logic except that the in-animator is not cancelled first.
                if (mButtonInAnimator.isRunning()) {
                    mButtonInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            mButtonInAnimator.removeAllListeners();
                            mButtonOutAnimator.setTarget(view);
                            mButtonOutAnimator.start();
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {
                            //unused method
                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                            //unused method
                        }

                        @Override
                        public void onAnimationStart(Animator animator) {
                            //unused method
                        }
                    });
                }
                if (!mButtonOutAnimator.isRunning() && Math.abs(view.getScaleX() - 1f) > 0.01) {
                    mButtonOutAnimator.setTarget(view);
                    mButtonOutAnimator.start();
                }
            }
            // Returns false so the event still goes on to the view's own handling and the click
            // listener set in setRootClicable still fires.
            return false;
        });
    }

    /**
     * Builds the slot list: 50 local entries in order, then optional promo entries inserted at
     * fixed indices. It reads Preferences via getContext(), so it must run once the fragment is
     * attached, as in onCreate.
     */
    private synchronized void initSmallList() {
        mSmallList = new ArrayList<>();
        mSmallList.add(new SmallObject(R.drawable.small_picture_0, 0, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_1, 1, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_2, 2, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_3, 3, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_4, 4, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_5, 5, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_6, 6, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_7, 7, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_8, 8, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_9, 9, false, null, null));

        // Counter carries numbering on from 10; the last add uses it without incrementing, so
        // numbers end at 49 and equal list indices before any insertion.
        int position = 10;
        mSmallList.add(new SmallObject(R.drawable.small_picture_10, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_11, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_12, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_13, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_14, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_15, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_16, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_17, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_18, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_19, position++, false, null, null));

        mSmallList.add(new SmallObject(R.drawable.small_picture_20, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_21, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_22, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_23, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_24, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_25, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_26, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_27, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_28, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_29, position++, false, null, null));

        mSmallList.add(new SmallObject(R.drawable.small_picture_30, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_31, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_32, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_33, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_34, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_35, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_36, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_37, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_38, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_39, position++, false, null, null));

        mSmallList.add(new SmallObject(R.drawable.small_picture_40, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_41, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_42, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_43, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_44, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_45, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_46, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_47, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_48, position++, false, null, null));
        mSmallList.add(new SmallObject(R.drawable.small_picture_49, position, false, null, null));

        // First insertion index; 11 is mPosition 1, cell 6, and each later +12 lands on cell 6 of
        // every second page.
        position = 11;
        Preferences pref = new Preferences(getContext());

        // Promo entries are added only when both premium flags are off and the remote switch
        // reports true; otherwise the list keeps exactly 50 entries.
        if (!pref.isPremiumAllInOne() && !pref.isPremiumRemoveAds() && ConfigSingleton.getInstance().isCrossOn()) {
            // Unicorn
            if (!isPackageInstalled(CROSS_MARKETING_PACKAGE_ARRAY[0], getContext())) {
                // Inserts at the index if it exists, else appends, so an index past the end never
                // throws.
                if (mSmallList.size() > position) {
                    mSmallList.add(position, new SmallObject(CROSS_MARKETING_IMG_ARRAY[0], -1, true, CROSS_MARKETING_URL_ARRAY[0], CROSS_MARKETING_PACKAGE_ARRAY[0]));
                } else {
                    mSmallList.add(new SmallObject(CROSS_MARKETING_IMG_ARRAY[0], -1, true, CROSS_MARKETING_URL_ARRAY[0], CROSS_MARKETING_PACKAGE_ARRAY[0]));
                }
                // Sets the next index to 23 only when this entry was inserted; if this package was
                // found, the next promo takes index 11 instead.
                position = 23;
            }
            // Animals
            if (!isPackageInstalled(CROSS_MARKETING_PACKAGE_ARRAY[1], getContext())) {
                if (mSmallList.size() > position) {
                    mSmallList.add(position, new SmallObject(CROSS_MARKETING_IMG_ARRAY[1], -1, true, CROSS_MARKETING_URL_ARRAY[1], CROSS_MARKETING_PACKAGE_ARRAY[1]));
                } else {
                    mSmallList.add(new SmallObject(CROSS_MARKETING_IMG_ARRAY[1], -1, true, CROSS_MARKETING_URL_ARRAY[1], CROSS_MARKETING_PACKAGE_ARRAY[1]));
                }
                // Advances the index only when an entry was actually added, so skipped packages
                // leave no gap.
                position = position + 12;
            }
            // Cars
            if (!isPackageInstalled(CROSS_MARKETING_PACKAGE_ARRAY[2], getContext())) {
                if (mSmallList.size() > position) {
                    mSmallList.add(position, new SmallObject(CROSS_MARKETING_IMG_ARRAY[2], -1, true, CROSS_MARKETING_URL_ARRAY[2], CROSS_MARKETING_PACKAGE_ARRAY[2]));
                } else {
                    mSmallList.add(new SmallObject(CROSS_MARKETING_IMG_ARRAY[2], -1, true, CROSS_MARKETING_URL_ARRAY[2], CROSS_MARKETING_PACKAGE_ARRAY[2]));
                }
                position = position + 12;
            }
            // Adult
            if (!isPackageInstalled(CROSS_MARKETING_PACKAGE_ARRAY[3], getContext())) {
                if (mSmallList.size() > position) {
                    mSmallList.add(position, new SmallObject(CROSS_MARKETING_IMG_ARRAY[3], -1, true, CROSS_MARKETING_URL_ARRAY[3], CROSS_MARKETING_PACKAGE_ARRAY[3]));
                } else {
                    mSmallList.add(new SmallObject(CROSS_MARKETING_IMG_ARRAY[3], -1, true, CROSS_MARKETING_URL_ARRAY[3], CROSS_MARKETING_PACKAGE_ARRAY[3]));
                }
                // With all five packages absent, inserts land at 11, 23, 35, 47; before this step
                // the list has 53 entries, so 47 is a valid index.
                position = position + 12;
            }
            // Halloween
            if (!isPackageInstalled(CROSS_MARKETING_PACKAGE_ARRAY[4], getContext())) {
                if (mSmallList.size() > position) {
                    mSmallList.add(position, new SmallObject(CROSS_MARKETING_IMG_ARRAY[4], -1, true, CROSS_MARKETING_URL_ARRAY[4], CROSS_MARKETING_PACKAGE_ARRAY[4]));
                } else {
                    // In that same case the index is now 59 but the list has only 54 entries, so
                    // this promo is appended at index 54, cell 1 of page 9.
                    mSmallList.add(new SmallObject(CROSS_MARKETING_IMG_ARRAY[4], -1, true, CROSS_MARKETING_URL_ARRAY[4], CROSS_MARKETING_PACKAGE_ARRAY[4]));
                }
            }
        }
    }

    /**
     * Parallel arrays: index i of the URL, package and image arrays describe the same promo app,
     * and initSmallList reads indices 0 to 4 in that order.
     */
    public final static String[] CROSS_MARKETING_URL_ARRAY = new String[]{
            "market://details?id=com.bros.games.coloring.game.kids.unicorn&referrer=utm_source%3Dimage%26utm_medium%3Dprincess",
            "market://details?id=com.coloring.book.animals&referrer=utm_source%3Dimage%26utm_medium%3Dprincess",
            "market://details?id=com.dorromex.gamesforkids.painting.cars&referrer=utm_source%3Dimage%26utm_medium%3Dprincess",
            "market://details?id=com.adult.coloring.book.pages&referrer=utm_source%3Dimage%26utm_medium%3Dprincess",
            "market://details?id=com.dorromex.gamesforkids.painting.helloween&referrer=utm_source%3Dimage%26utm_medium%3Dprincess"};

    /**
     * Package names checked by isPackageInstalled and launched by the click listener; index i must
     * match the URL and image at i.
     */
    public final static String[] CROSS_MARKETING_PACKAGE_ARRAY = new String[]{
            "com.bros.games.coloring.game.kids.unicorn",
            "com.coloring.book.animals",
            "com.dorromex.gamesforkids.painting.cars",
            "com.adult.coloring.book.pages",
            "com.dorromex.gamesforkids.painting.helloween"
    };

    /**
     * Drawable resources shown as the picture of promo entry i.
     */
    public final static int[] CROSS_MARKETING_IMG_ARRAY = new int[]{
            R.drawable.crossm_unicorn,
            R.drawable.crossm_animals,
            R.drawable.crossm_cars,
            R.drawable.crossm_adult,
            R.drawable.crossm_halloween
    };

    /**
     * One slot: a local picture when mCrossMarketing is false, or a promo entry carrying a link
     * and package name when true.
     */
    class SmallObject {
        public int mDrawable;
        /**
         * Number passed to onPictureClicked for local pictures; promo entries hold -1 here.
         */
        public int mDrawableNumber;
        public boolean mCrossMarketing;
        public String mMarketingURL;
        public String mPackageName;

        /**
         * Argument order is drawable, number, flag, URL, package; local entries pass null for the
         * last two, which only the promo click path reads.
         */
        public SmallObject(int drawable, int dNumber, boolean crossMarketing, String url, String packageName) {
            mDrawable = drawable;
            mCrossMarketing = crossMarketing;
            mDrawableNumber = dNumber;
            mMarketingURL = url;
            mPackageName = packageName;
        }
    }
}
