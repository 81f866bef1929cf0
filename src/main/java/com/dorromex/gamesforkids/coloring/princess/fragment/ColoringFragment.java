/*
 * Runs a coloring screen in which the child paints an 896×896 ARGB bitmap. Paint goes on by brush
 * or eraser strokes drawn through a Canvas, or by a flood fill that runs in an AsyncTask, while a
 * GLSurfaceView renderer draws a background, the coloring bitmap and the picture's outline
 * overlay, and applies zoom and pan. Touches on the GL view go to a ScaleGestureDetector (zoom
 * tool only) and then to a gesture detector that dispatches on the selected tool. The handlers
 * convert screen positions to bitmap pixels from the renderer's scale, aspect ratio and
 * accumulated pan, then queue a refresh on the GL thread after each bitmap change. onCreate builds
 * the bitmaps and paint, onViewCreated wires the toolbar, palettes, arrows and renderer, and
 * onPause writes the bitmap to images/image_<tag>.png and keeps the renderer's center and pan so a
 * recreated view can restore them.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.activity.ShareActivity;
import com.dorromex.gamesforkids.coloring.princess.algorithm.QueueLinearFloodFillerSingleton;
import com.dorromex.gamesforkids.coloring.princess.colorpicker.CustomColorPickerDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.ChoiseDialog;
import com.dorromex.gamesforkids.coloring.princess.firebase.ConfigSingleton;
import com.dorromex.gamesforkids.coloring.princess.opengl.ColoringGLRenderer;
import com.dorromex.gamesforkids.coloring.princess.task.TaskFragment;
import com.dorromex.gamesforkids.coloring.princess.utility.ColoringUtility;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;
import com.dorromex.gamesforkids.coloring.princess.utility.Preferences;
import com.dorromex.gamesforkids.coloring.princess.view.CustomHorizontalScrollView;
import com.dorromex.gamesforkids.coloring.princess.viewmodel.ColoringViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class ColoringFragment extends TaskFragment
{
    /**
     * Height in dp by which a selected palette item is raised; popUpAnimation converts it to
     * pixels, e.g. density 3.0 gives (int)(18 × 3 + 0.5) = 54 px.
     */
    private static final int POP_UP_ANIMATION_SIZE = 18; //dp

    /**
     * Shared fill engine that onCreate sets up with the overlay and coloring bitmaps;
     * FloodFillAsync calls floodFill and floodFillFinish on it from a background thread.
     */
    private QueueLinearFloodFillerSingleton mAlgorithmSingleton;

    private ImageView mImageViewBrush;
    private ImageView mImageViewBucket;
    private ImageView mImageViewErasor;
    private ImageView mImageViewZoom;

    /**
     * Brush-size panel: GONE at start, slid in by showPencilsAnimation and slid out and set GONE
     * by hidePencilsAnimation.
     */
    private RelativeLayout mPencilSizeView;
    private RelativeLayout mSizeImageView1;
    private RelativeLayout mSizeImageView2;
    private RelativeLayout mSizeImageView3;
    private RelativeLayout mSizeImageView4;
    private RelativeLayout mSizeImageView5;

    /**
     * Arrows beside the top tool bar; each click scrolls the bar by one view width, and the scroll
     * listener in setupTopArrows shows only the arrows that still lead somewhere.
     */
    private RelativeLayout mTopLeftArrow;
    private RelativeLayout mTopRightArrow;
    private RelativeLayout mBottomLeftArrow;
    private RelativeLayout mBottomRighArrow;

    /**
     * Arrows for the bucket palette, kept separate from the brush palette's arrows because the two
     * palettes are swapped in and out by setSelectedTool.
     */
    private RelativeLayout mBottomLeftArrowBucket;
    private RelativeLayout mBottomRighArrowBucket;

    private CustomHorizontalScrollView mTopScrollView;
    private CustomHorizontalScrollView mBottomScrollBrushView;
    private CustomHorizontalScrollView mBottomScrollBucketView;

    /**
     * Current size step; hidePencilsAnimation keeps it in step with the paint's stroke width of 10
     * px per step on the 896 bitmap, so the default SIZE_2 matches the 20 px set in onCreate.
     */
    private BrushSize mBrushSize = BrushSize.SIZE_2;
    public enum BrushSize { SIZE_1, SIZE_2, SIZE_3, SIZE_4, SIZE_5 }

    public enum Tool { BRUSH, BUCKET, ZOOM, ERASER }
    /**
     * Decides how onDown, onScroll and onSingleTapUp route a touch: drawing for BRUSH and ERASER,
     * filling for BUCKET, tap-to-zoom for ZOOM; the screen opens with BUCKET.
     */
    private Tool mSelectedTool = Tool.BUCKET;

    /**
     * True while the custom picker color is the active brush (or, for the Bucket flag, bucket)
     * color; showColorPickerDialog then leaves the picker item where it is instead of raising it
     * again.
     */
    private boolean mSelectedColorPicker = false;
    private boolean mSelectedColorPickerBucket = false;
    /**
     * Palette keys of the current colors, either a view tag used in ColoringUtility.COLORS_MAPS or
     * "color_picker"; animateActualColorBrush and animateActualColorBucket use them to find the
     * palette view to raise.
     */
    private String mStringBrushColor = "blue";
    private String mStringBucketColor = "blue";
    /**
     * Colors actually applied: the brush color is set on mPaint in onDown, and the bucket color is
     * passed to the flood fill.
     */
    private int mColorBucket = Color.BLUE;
    private int mColorBrush = Color.BLUE;
    /**
     * Last colors chosen in the custom picker, used as the dialog's starting color; they stay 0
     * until the first pick.
     */
    private int mPickerBrushColor;
    private int mPickerBucketColor;
    /**
     * Current palette colors, compared with a tapped palette color to detect a repeated tap on the
     * color already in use.
     */
    private int mBrushColor;
    private int mBucketColor;

    /**
     * Set when eraser or zoom lowers every palette item; setSelectedTool then re-raises the
     * current color's item when the brush or bucket is chosen again.
     */
    private boolean mBrushColorCleared;
    private boolean mBucketColorCleared;

    private MySoundManager mSoundManager;

    /**
     * Text view that mUpdater rewrites every 32 ms.
     */
    private TextView mFuGoogleTv;
    private Preferences mPreferences;
    /**
     * False once layout shows the root view wider than the top scroll bar; the top arrows are then
     * hidden for good.
     */
    private boolean mShowTopArrows;

    /**
     * Set only after setRenderer, so onResume and onPause never call into a GLSurfaceView that has
     * no renderer.
     */
    private boolean mRendererSet = false;

    /**
     * mScaleFactor is the current zoom, clamped to 1..5 during a pinch and toggled between 1 and 5
     * by a zoom tap; mPrevScale is the zoom at the end of the last gesture, the base for the pinch
     * ratio in ScaleListener.
     */
    private float mScaleFactor = 1.f;
    private float mPrevScale = 1.f;
    /**
     * Set by onScaleBegin and cleared on each ACTION_DOWN, so brush and eraser scrolls are ignored
     * while a pinch is under way.
     */
    private boolean mIsScaling = false;

    /**
     * Guard against overlapping fills: FloodFillAsync sets it before filling and refuses to start
     * while it is set, and only the post-execute callback clears it.
     */
    private boolean mRunningFloofFill;

    ColoringViewModel viewModel;

    /**
     * Keeps the renderer's center and pan distances across onPause, so the renderer built in the
     * next onViewCreated can resume at the same view position.
     */
    private ColoringGLRendererSaver mRendererSaver = new ColoringGLRendererSaver();

    private class ColoringGLRendererSaver
    {
        float mCenterX = 0.f;
        float mCenterY = 0.f;
        float mDistanceX = 0;
        float mDistanceY = 0;
    }

    /**
     * Alternates the text view between 9 and 10 on each tick while the fragment is ready, resumed
     * and attached, then schedules itself again 32 ms later.
     */
    private Runnable mUpdater = new Runnable()
    {
        @Override
        public void run() {
            if (mFuGoogleTv != null && isTaskFragmentReady() && isResumed() && getLifecycleActivity() != null) {
                mFuGoogleTv.setText(String.valueOf(mCounter));
                if (mCounter == 9) mCounter = 10;
                else mCounter = 9;
            }

            // Clearing every pending message on this handler before reposting keeps at most one
            // mUpdater queued, even when onResume posts it again.
            mTimerHandler.removeCallbacksAndMessages(null);
            mTimerHandler.postDelayed(mUpdater, 32L);
        }
    };

    /**
     * Value shown next by mUpdater; it flips between 9 and 10 on each tick.
     */
    private int mCounter = 9;

    /**
     * Handler() with no Looper argument binds to the Looper of the thread that constructs the
     * fragment; it drives only mUpdater.
     */
    private final Handler mTimerHandler = new Handler();

    private View mRootView;
    ColoringGLRenderer mRenderer;

    /**
     * Mutable bitmap shared by mCanvas, the flood filler, the renderer and both save methods;
     * trash, brush, eraser and fill all modify this one instance in place.
     */
    Bitmap mColoringBitmap;
    /**
     * The picture outline, decoded at its resource pixel size; the flood filler's setup receives
     * it, and saveShareImage draws it over the coloring.
     */
    private Bitmap mOverlayBitmap;
    private Bitmap mBackgroundBitmap;

    /**
     * Stroke state: mPath is reset at each handleDrawDown and grown by handleDrawMove, mCanvas
     * draws onto mColoringBitmap, and mX/mY hold the last stroke point in bitmap pixels for
     * smoothing.
     */
    private Path mPath;
    private Paint mPaint;
    private Canvas mCanvas;
    private float mX, mY;

    /**
     * Only fed while the ZOOM tool is selected (see the touch listener in onViewCreated).
     */
    private ScaleGestureDetector mScaleDetector;

    /** Runs the flood fill on a background thread. */
    private static class FloodFillAsync extends AsyncTask<CoordinatesAsyns, Integer, Boolean>
    {
        /**
         * A weak reference means a pending task neither keeps a destroyed fragment alive nor
         * touches it once it has been collected.
         */
        private WeakReference<ColoringFragment> fragmentReference;

        FloodFillAsync(ColoringFragment fragment)
        {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected Boolean doInBackground(CoordinatesAsyns... params)
        {
            // Only the first parameter is used; the loop goes on only to check cancellation.
            int count = params.length;
            for (int i = 0; i < count; i++)
            {
                if(i == 0) {
                    CoordinatesAsyns param = params[i];
                    ColoringFragment fragment = fragmentReference.get();
                    // Returns false, which skips the GL refresh, when the fragment is gone, its
                    // activity is missing or finishing, or another fill already holds
                    // mRunningFloofFill.
                    if (fragment == null || fragment.getLifecycleActivity() == null || fragment.getLifecycleActivity().isFinishing() || fragment.mRunningFloofFill) return false;

                    // The flag is raised before the fill so that a second tap's task, arriving
                    // meanwhile, bails out at the check above.
                    fragment.mRunningFloofFill = true;
                    // Fills from pixel (X, Y) of the 896 bitmap with the bucket color captured
                    // when the tap happened, not the color current when the task runs.
                    fragment.mAlgorithmSingleton.floodFill(param.X, param.Y, param.ColorBucket, param.ColoringBitmap);
                    fragment.mAlgorithmSingleton.floodFillFinish();
                }

                if (isCancelled()) break;
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... progress)
        {
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            // Only a task that actually filled reaches the refresh; a refused task leaves the
            // running task to clear the flag.
            if (result) {
                ColoringFragment fragment = fragmentReference.get();
                if (fragment == null || fragment.getLifecycleActivity() == null || fragment.getLifecycleActivity().isFinishing()) return;

                // Queues the texture refresh onto the GL thread so the renderer uploads the filled
                // pixels, then clears the guard so the next tap can fill.
                fragment.runTaskCallback(() -> {
                    fragment.mColoringView.queueEvent(() -> fragment.mRenderer.floodFillRefresh());
                    fragment.mRunningFloofFill = false;
                });
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so imageResource and imageResourceTag survive the fragment being
        // recreated inside the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(ColoringViewModel.class);

        mRunningFloofFill = false;
        mPreferences = new Preferences(getLifecycleActivity());
        // Each creation of this fragment counts as one more play in the stored preferences.
        mPreferences.setNumberPlayed(mPreferences.getNumberPlayed() + 1);
        // Two AnimatorSets loaded once and shared by every toolbar button; setTouchEffect
        // retargets them to the view being pressed.
        mButtonInAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_in);
        mButtonOutAnimator = (AnimatorSet)AnimatorInflater.loadAnimator(getLifecycleActivity(), R.animator.button_bounce_effect_out);
        mSoundManager = MySoundManager.getInstance(getLifecycleActivity());

        boolean newLoaded = false;
        if (getLifecycleActivity() != null && getLifecycleActivity().getIntent() != null) {
            // True when the ViewModel did not yet hold both the resource id and the tag, meaning a
            // fresh open; the saved file is then ignored and a blank bitmap is used.
            newLoaded = (viewModel.imageResource != 0 && viewModel.imageResourceTag != 0) ? false : true;

            // Get the image index
            int imageResource = getLifecycleActivity().getIntent().getIntExtra(
                    "INTENT_IMAGE_RESOURCE", 0);
            // Get the index image name by index
            String drawableName = "picture_"
                    + imageResource;
            // Get the image id by image name
            int resId = getResources().getIdentifier(drawableName, "drawable",
                    getLifecycleActivity().getPackageName());

            // An intent without the extra gives 0, which keeps the tag already in the ViewModel.
            if(imageResource != 0)
                viewModel.imageResourceTag = imageResource;

            // getIdentifier returns 0 when no drawable named picture_<n> exists; the previous
            // resource id is then kept.
            if(resId != 0)
                viewModel.imageResource = resId;
        }

        // Loads the saved coloring bitmap of this image, or creates an empty one
        try {
            // Same path that saveImageColoring writes, so a recreated fragment finds its own
            // earlier work, e.g. tag 7 gives images/image_7.png.
            File folder = new File(getLifecycleActivity().getFilesDir(), "images");
            folder.mkdirs();
            File file = new File(folder, "image_" + viewModel.imageResourceTag + ".png");

            if (file.exists() && !newLoaded) {
                //Loads the bitmap from the image path
                BitmapFactory.Options o = new BitmapFactory.Options();
                // inScaled false keeps the stored pixel size, and inMutable is needed because
                // mCanvas and the flood fill write into this bitmap.
                o.inScaled = false;
                o.inMutable = true;
                mColoringBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), o);
            } else {
                // 896 is the bitmap side that every coordinate conversion in this class assumes; a
                // transparent fill lets the renderer's background show through unpainted areas.
                mColoringBitmap = Bitmap.createBitmap(896, 896, Bitmap.Config.ARGB_8888);
                mColoringBitmap.eraseColor(Color.TRANSPARENT);
            }
        } catch (Exception ex){
            // Any failure (no activity, unreadable file) falls back to the same blank 896×896
            // bitmap, so later code always has a bitmap to draw on.
            mColoringBitmap = Bitmap.createBitmap(896, 896, Bitmap.Config.ARGB_8888);
            mColoringBitmap.eraseColor(Color.TRANSPARENT);

            Log.e("error", ex.toString());
        }

        BitmapFactory.Options overlayBitmapOptions = new BitmapFactory.Options();
        // Decoding without density scaling keeps the outline at its resource pixel size, to line
        // up with the coloring bitmap at the same origin in saveShareImage.
        overlayBitmapOptions.inScaled = false;

        mOverlayBitmap = BitmapFactory.decodeResource(getResources(), viewModel.imageResource, overlayBitmapOptions);

        BitmapFactory.Options backgroundBitmapOptions = new BitmapFactory.Options();
        backgroundBitmapOptions.inScaled = false;

        mBackgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg, backgroundBitmapOptions);

        this.mAlgorithmSingleton = QueueLinearFloodFillerSingleton.getInstance();
        // Must run after both bitmaps exist; the flood filler keeps working on these instances, so
        // trash clears the same bitmap with eraseColor instead of replacing it.
        this.mAlgorithmSingleton.setup(mOverlayBitmap, mColoringBitmap);

        // The canvas draws straight into mColoringBitmap; strokes become visible only after the
        // renderer is asked to refresh.
        this.mCanvas = new Canvas(mColoringBitmap);

        this.mPath = new Path();
        this.mPaint = new Paint();
        this.mPaint.setDither(true);
        this.mPaint.setStyle(Paint.Style.STROKE);
        this.mPaint.setStrokeJoin(Paint.Join.ROUND);
        this.mPaint.setStrokeCap(Paint.Cap.ROUND);
        // 20 px matches the default BrushSize.SIZE_2; color and transfer mode are set again on
        // each onDown.
        this.mPaint.setStrokeWidth(20.0f);
        this.mPaint.setFilterBitmap(true);
        this.mPaint.setColor(Color.RED);
        this.mPaint.setAlpha(0xff);
        this.mPaint.setXfermode(null);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated here so that mColoringView exists before onViewCreated configures it.
        this.mRootView = inflater.inflate(R.layout.fragment_coloring, container, false);

        mFuGoogleTv = mRootView.findViewById(R.id.fu_android_tv);

        mColoringView = mRootView.findViewById(R.id.coloring_view);

        return mRootView;
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // Arrows start enabled; the global layout listener below may turn them off once real
        // widths are known.
        mShowTopArrows = true;

        // All palette, arrow and toolbar views must be bound before setSelectedTool, which changes
        // their icons and visibility.
        setupBottomArrows();
        setupTopArrows();
        setupPencilsSizeSelector();
        setupTopPallete(mRootView);
        setupColorsPalleteBrush(mRootView);
        setupColorsPalleteBucket(mRootView);
        showAds();

        //Default tool settings
        setSelectedTool(mSelectedTool);

        // GLSurfaceView requires the ES version to be set before setRenderer; version 2 is
        // requested.
        mColoringView.setEGLContextClientVersion(2);

        //Set loaded Bitmap to the Renderer settings
        mRenderer = new ColoringGLRenderer(getLifecycleActivity());
        mRenderer.setColoringBitmap(mColoringBitmap);
        mRenderer.setOverlayBitmap(mOverlayBitmap);
        mRenderer.setBackgroundBitmap(mBackgroundBitmap);
        // Restores zoom and pan from the values saved in onPause; on first creation they are scale
        // 1 and all zeros.
        mRenderer.setScaleRatioResume(mScaleFactor, mRendererSaver.mCenterX, mRendererSaver.mCenterY, mRendererSaver.mDistanceX, mRendererSaver.mDistanceY);
        mColoringView.setRenderer(mRenderer);
        mRendererSet = true;

        mScaleDetector = new ScaleGestureDetector(getLifecycleActivity(), new ScaleListener());

        // ACTION_DOWN clears mIsScaling so a new finger-down can draw again; in ZOOM mode the
        // scale detector gets the event first and swallows it while a pinch runs; every other
        // event reaches the gesture detector, and returning true keeps the whole gesture coming
        // here.
        mColoringView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                mIsScaling = false;

            if (mSelectedTool == Tool.ZOOM) {
                mScaleDetector.onTouchEvent(event);
                if (mScaleDetector.isInProgress()){
                    return true;
                }
            }

            mDetector.onTouchEvent(event);

            return true;
        });

        // Widths are only known after layout, so the check runs in a one-time global layout
        // listener that removes itself on its first call.
        ViewTreeObserver vto = mRootView.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    try {
                        removeOnGlobalLayoutListener(mRootView, this);
                        // If the root is wider than the top scroll bar, the bar's contents are
                        // treated as fitting on screen and both arrows are hidden.
                        if (mRootView.getWidth() > mTopScrollView.getWidth()) {
                            mShowTopArrows = false;
                        } else {
                            mShowTopArrows = true;
                        }
                    } catch (Exception ex) {
                        Log.e("tag", ex.toString());
                    }

                    if (!mShowTopArrows) {
                        mTopLeftArrow.setVisibility(View.GONE);
                        mTopRightArrow.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Raises the blue pencil and blue bucket so the palettes match the initial blue brush and
        // bucket colors.
        ImageView pencilView = mRootView.findViewById(R.id.pencil_blue);
        ImageView bucketView = mRootView.findViewById(R.id.bucket_blue);
        popUpAnimation(pencilView, null);
        popUpAnimation(bucketView, null);

        if (getLifecycleActivity() != null) {
            // The blue pencil's tag is the palette key for both tools; COLORS_MAPS turns it into a
            // color resource id, and ContextCompat resolves it to an ARGB int.
            String color = (String) pencilView.getTag();
            mBrushColor = ContextCompat.getColor(getLifecycleActivity(), ColoringUtility.COLORS_MAPS.get(color));
            mBucketColor = ContextCompat.getColor(getLifecycleActivity(), ColoringUtility.COLORS_MAPS.get(color));

            mBucketColorCleared = false;
            mBrushColorCleared = false;
            mColorBrush = ContextCompat.getColor(getLifecycleActivity(), ColoringUtility.COLORS_MAPS.get(color));
            mColorBucket = ContextCompat.getColor(getLifecycleActivity(), ColoringUtility.COLORS_MAPS.get(color));
            mStringBrushColor = color;
            mStringBucketColor = color;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Compares the density string resource; the 32 ms updater runs only when it is neither
            // "sw600dp" nor "sw720dp".
            if (getResources().getString(R.string.density).compareTo("sw600dp") != 0 && getResources().getString(R.string.density).compareTo("sw720dp") != 0) {
                mTimerHandler.removeCallbacksAndMessages(null);
                mTimerHandler.post(mUpdater);
            }
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }

        // Resumes the GL thread only once setRenderer has been called.
        if (mRendererSet) {
            mColoringView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Stops the updater while paused; onResume restarts it.
            mTimerHandler.removeCallbacksAndMessages(null);
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }

        if (ColoringFragment.this.viewModel != null) {
            viewModel.saveViewModelData();
        }

        // The bitmap is written before the GL view pauses, so each pause leaves an up-to-date
        // images/image_<tag>.png.
        saveImageColoring();

        if(mRendererSet) {
            mColoringView.onPause();
        }

        // Captures center and pan now, because onViewCreated builds a new renderer from these
        // saved values.
        if (mRenderer != null) {
            mRendererSaver.mCenterX = mRenderer.getCenterX();
            mRendererSaver.mCenterY = mRenderer.getCenterY();
            mRendererSaver.mDistanceX = mRenderer.getDistanceX();
            mRendererSaver.mDistanceY = mRenderer.getDistanceY();
        }
    }

    @Override
    public void onDestroyView () {
        super.onDestroyView();

        if (mRenderer != null) {
            // The renderer is replaced in the next onViewCreated, so it is told when the current
            // view goes away.
            mRenderer.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Removes any pending tick so mUpdater does not run after the fragment is destroyed.
            mTimerHandler.removeCallbacks(mUpdater);
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
    }

    private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener){
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    /**
     * Binds the tool bar: each button gets the bounce touch effect and a click that plays its
     * sound and then acts through runTaskCallback.
     */
    private void setupTopPallete(final View v) {
        mImageViewBrush = v.findViewById(R.id.coloring_brush);
        setTouchEffect(mImageViewBrush);

        mImageViewBucket = v.findViewById(R.id.coloring_fill);
        setTouchEffect(mImageViewBucket);

        mImageViewZoom = v.findViewById(R.id.coloring_zoom);
        setTouchEffect(mImageViewZoom);

        mImageViewErasor = v.findViewById(R.id.coloring_eraser);
        setTouchEffect(mImageViewErasor);

        ImageView share = v.findViewById(R.id.coloring_share);
        setTouchEffect(share);

        ImageView done = v.findViewById(R.id.coloring_done);
        setTouchEffect(done);

        ImageView trash = v.findViewById(R.id.coloring_delete);
        setTouchEffect(trash);

        mImageViewBrush.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playPencil();
            // Brush and eraser pass true so the size panel opens; bucket and zoom go through the
            // one-argument overload, which keeps it closed.
            setSelectedTool(Tool.BRUSH, true);
        }));
        mImageViewBucket.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playPaintBucket();
            setSelectedTool(Tool.BUCKET);
        }));
        mImageViewZoom.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playMagnifyingGlass();
            setSelectedTool(Tool.ZOOM);
        }));
        mImageViewErasor.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playEraser();
            setSelectedTool(Tool.ERASER, true);
        }));

        // Writes the composed image_full<tag>.png first, then opens ShareActivity with the image
        // tag and the finished flag set to true.
        share.setOnClickListener(view -> runTaskCallback(() -> {
            saveShareImage();
            mSoundManager.playShareYourArt();

            Intent in = new Intent(getLifecycleActivity(), ShareActivity.class);
            in.putExtra("INTENT_IMAGE_RESOURCE", viewModel.imageResourceTag);
            in.putExtra("INTENT_COLORING_FINISHED", true);
            startActivity(in);
            if (getLifecycleActivity() != null)
                getLifecycleActivity().overridePendingTransition(R.anim.animation1, R.anim.animation2);
        }));

        // Asks for confirmation; on yes it saves the composed image and opens ShareActivity the
        // same way the share button does.
        done.setOnClickListener(view -> {
            mSoundManager.playThatsPretty();

            ChoiseDialog dialog = ChoiseDialog.newInstance(R.string.choise_quit);
            dialog.setListener(new ChoiseDialog.ChoiseListener()
            {
                @Override
                public void onPossitive() {

                    saveShareImage();

                    Intent in = new Intent(getLifecycleActivity(), ShareActivity.class);
                    in.putExtra("INTENT_IMAGE_RESOURCE", viewModel.imageResourceTag);
                    in.putExtra("INTENT_COLORING_FINISHED", true);
                    startActivity(in);
                    if (getLifecycleActivity() != null)
                        getLifecycleActivity().overridePendingTransition(R.anim.animation1, R.anim.animation2);
                }

                @Override
                public void onNegative() {
                }
            });
            if (getLifecycleActivity() != null)
                dialog.show(getLifecycleActivity().getSupportFragmentManager(), "ChoiseDialog");
        });

        // Asks for confirmation, then clears the drawing.
        trash.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playTrashBin();

            ChoiseDialog dialog = ChoiseDialog.newInstance(R.string.choise_delete);
            dialog.setListener(new ChoiseDialog.ChoiseListener()
            {
                @Override
                public void onPossitive() {
                    // The bitmap is cleared in place rather than replaced, keeping the instance
                    // the flood filler and renderer were given.
                    mColoringBitmap.eraseColor(Color.TRANSPARENT);
                    mCanvas = new Canvas(mColoringBitmap);

                    // Hands the cleared bitmap to the renderer on the GL thread so the screen
                    // shows the blank picture.
                    mColoringView.queueEvent(() -> mRenderer.createNewColoringBitmap(mColoringBitmap));
                }

                @Override
                public void onNegative() {
                }
            });
            if (getLifecycleActivity() != null)
                dialog.show(getLifecycleActivity().getSupportFragmentManager(), "ChoiseDialog");
        }));
    }

    private void setupPencilsSizeSelector() {
        mPencilSizeView = mRootView.findViewById(R.id.coloring_pencils_size);
        mPencilSizeView.setVisibility(View.GONE);
        // An empty click listener makes the panel clickable, so taps on it are consumed instead of
        // reaching the views beneath.
        mPencilSizeView.setOnClickListener(view -> {
        });

        RelativeLayout exit = mRootView.findViewById(R.id.coloring_pencils_size_cross);
        exit.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playTap();
            // Index 0 only slides the panel away and leaves the current size unchanged.
            hidePencilsAnimation(0);
        }));

        mSizeImageView1 = mRootView.findViewById(R.id.coloring_pencils_size_1);
        mSizeImageView2 = mRootView.findViewById(R.id.coloring_pencils_size_2);
        mSizeImageView3 = mRootView.findViewById(R.id.coloring_pencils_size_3);
        mSizeImageView4 = mRootView.findViewById(R.id.coloring_pencils_size_4);
        mSizeImageView5 = mRootView.findViewById(R.id.coloring_pencils_size_5);

        // Highlights the size matching mBrushSize when the view is first built.
        switch (mBrushSize) {
            case SIZE_1: {
                mSizeImageView1.setBackgroundResource(R.drawable.background_pencil_size_select);
                break;
            }
            case SIZE_2: {
                mSizeImageView2.setBackgroundResource(R.drawable.background_pencil_size_select);
                break;
            }
            case SIZE_3: {
                mSizeImageView3.setBackgroundResource(R.drawable.background_pencil_size_select);
                break;
            }
            case SIZE_4: {
                mSizeImageView4.setBackgroundResource(R.drawable.background_pencil_size_select);
                break;
            }
            case SIZE_5: {
                mSizeImageView5.setBackgroundResource(R.drawable.background_pencil_size_select);
                break;
            }
        }

        // Each size item passes its step 1..5 to hidePencilsAnimation, which sets the stroke width
        // to 10 px per step and closes the panel.
        mSizeImageView1.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playTap();
            hidePencilsAnimation(1);
        }));
        mSizeImageView2.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playTap();
            hidePencilsAnimation(2);
        }));
        mSizeImageView3.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playTap();
            hidePencilsAnimation(3);
        }));
        mSizeImageView4.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playTap();
            hidePencilsAnimation(4);
        }));
        mSizeImageView5.setOnClickListener(view -> runTaskCallback(() -> {
            mSoundManager.playTap();
            hidePencilsAnimation(5);
        }));
    }

    private void showPencilsAnimation() {
        // Already visible means already shown, so a second tap on brush or eraser does not replay
        // the slide.
        if (mPencilSizeView.getVisibility() == View.VISIBLE) return;

        mPencilSizeView.setVisibility(View.VISIBLE);

        // Slides down from play_pencil_animation_top pixels above its place, with a 300 ms bounce;
        // fillAfter keeps it in its final position.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, -1 * getResources().getDimensionPixelSize(R.dimen.play_pencil_animation_top),
                Animation.ABSOLUTE, 0.0f);
        anim.setDuration(300);
        anim.setFillAfter(true);
        anim.setInterpolator(new BounceInterpolator());

        mPencilSizeView.startAnimation(anim);
    }

    private void hidePencilsAnimation(int index) {
        // Returns at once when the panel is closed, so a size change applies only while it is
        // open; setSelectedTool and onDown call this with 0 just to make sure it is closed.
        if (mPencilSizeView.getVisibility() == View.GONE) return;

        // Steps 1..5 set the size and its stroke width and move the highlight to that item, e.g. 3
        // gives 30 px; 0 or any other index changes nothing before the slide-out.
        switch (index) {
            case 0: {
                break;
            }
            case 1: {
                mBrushSize = BrushSize.SIZE_1;
                mPaint.setStrokeWidth(10.0f);

                mSizeImageView1.setBackgroundResource(R.drawable.background_pencil_size_select);
                mSizeImageView2.setBackgroundResource(0);
                mSizeImageView3.setBackgroundResource(0);
                mSizeImageView4.setBackgroundResource(0);
                mSizeImageView5.setBackgroundResource(0);
                break;
            }
            case 2: {
                mBrushSize = BrushSize.SIZE_2;
                mPaint.setStrokeWidth(20.0f);

                mSizeImageView1.setBackgroundResource(0);
                mSizeImageView2.setBackgroundResource(R.drawable.background_pencil_size_select);
                mSizeImageView3.setBackgroundResource(0);
                mSizeImageView4.setBackgroundResource(0);
                mSizeImageView5.setBackgroundResource(0);
                break;
            }
            case 3: {
                mBrushSize = BrushSize.SIZE_3;
                mPaint.setStrokeWidth(30.0f);

                mSizeImageView1.setBackgroundResource(0);
                mSizeImageView2.setBackgroundResource(0);
                mSizeImageView3.setBackgroundResource(R.drawable.background_pencil_size_select);
                mSizeImageView4.setBackgroundResource(0);
                mSizeImageView5.setBackgroundResource(0);
                break;
            }
            case 4: {
                mBrushSize = BrushSize.SIZE_4;
                mPaint.setStrokeWidth(40.0f);

                mSizeImageView1.setBackgroundResource(0);
                mSizeImageView2.setBackgroundResource(0);
                mSizeImageView3.setBackgroundResource(0);
                mSizeImageView4.setBackgroundResource(R.drawable.background_pencil_size_select);
                mSizeImageView5.setBackgroundResource(0);
                break;
            }
            case 5: {
                mBrushSize = BrushSize.SIZE_5;
                mPaint.setStrokeWidth(50.0f);

                mSizeImageView1.setBackgroundResource(0);
                mSizeImageView2.setBackgroundResource(0);
                mSizeImageView3.setBackgroundResource(0);
                mSizeImageView4.setBackgroundResource(0);
                mSizeImageView5.setBackgroundResource(R.drawable.background_pencil_size_select);
                break;
            }
        }

        // Reverse of the slide-in: moves up by the same distance without keeping the end state;
        // visibility becomes GONE only when the animation ends.
        TranslateAnimation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, -1 * getResources().getDimensionPixelSize(R.dimen.play_pencil_animation_top));
        anim.setDuration(300);
        anim.setFillAfter(false);
        anim.setFillEnabled(false);
        anim.setInterpolator(new BounceInterpolator());

        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding after the animation, rather than before it, lets the slide be seen; the
                // visibility check above then treats the panel as closed.
                runTaskCallback(() -> mPencilSizeView.setVisibility(View.GONE));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        mPencilSizeView.startAnimation(anim);
    }

    /**
     * All 20 pencil views share mOnPencilClickListener, which tells them apart by their tags; the
     * picker item opens the color dialog for the brush.
     */
    private void setupColorsPalleteBrush(final View v) {
        ImageView aquamarineImage = v.findViewById(R.id.pencil_aquamarine);
        ImageView beigeImage = v.findViewById(R.id.pencil_beige);
        ImageView blackImage = v.findViewById(R.id.pencil_black);
        ImageView blueImage = v.findViewById(R.id.pencil_blue);
        ImageView brigthGreenImage = v.findViewById(R.id.pencil_bright_green);
        ImageView brownImage = v.findViewById(R.id.pencil_brown);
        ImageView copperImage = v.findViewById(R.id.pencil_copper);
        ImageView crimsonImage = v.findViewById(R.id.pencil_crimson);
        ImageView goldImage = v.findViewById(R.id.pencil_gold);
        ImageView greenImage = v.findViewById(R.id.pencil_green);
        ImageView greyImage = v.findViewById(R.id.pencil_grey);
        ImageView lightBlueImage = v.findViewById(R.id.pencil_light_blue);
        ImageView magentaImage = v.findViewById(R.id.pencil_magenta);
        ImageView orangeImage = v.findViewById(R.id.pencil_orange);
        ImageView pinkImage = v.findViewById(R.id.pencil_pink);
        ImageView purpleImage = v.findViewById(R.id.pencil_purple);
        ImageView redImage = v.findViewById(R.id.pencil_red);
        ImageView yellowImage = v.findViewById(R.id.pencil_yellow);
        ImageView vailetImage = v.findViewById(R.id.pencil_vailet);
        ImageView whiteImage = v.findViewById(R.id.pencil_white);

        aquamarineImage.setOnClickListener(mOnPencilClickListener);
        beigeImage.setOnClickListener(mOnPencilClickListener);
        blackImage.setOnClickListener(mOnPencilClickListener);
        blueImage.setOnClickListener(mOnPencilClickListener);
        brigthGreenImage.setOnClickListener(mOnPencilClickListener);
        brownImage.setOnClickListener(mOnPencilClickListener);
        copperImage.setOnClickListener(mOnPencilClickListener);
        crimsonImage.setOnClickListener(mOnPencilClickListener);
        goldImage.setOnClickListener(mOnPencilClickListener);
        greenImage.setOnClickListener(mOnPencilClickListener);
        greyImage.setOnClickListener(mOnPencilClickListener);
        lightBlueImage.setOnClickListener(mOnPencilClickListener);
        magentaImage.setOnClickListener(mOnPencilClickListener);
        orangeImage.setOnClickListener(mOnPencilClickListener);
        pinkImage.setOnClickListener(mOnPencilClickListener);
        purpleImage.setOnClickListener(mOnPencilClickListener);
        redImage.setOnClickListener(mOnPencilClickListener);
        yellowImage.setOnClickListener(mOnPencilClickListener);
        vailetImage.setOnClickListener(mOnPencilClickListener);
        whiteImage.setOnClickListener(mOnPencilClickListener);

        final RelativeLayout colorPicker = v.findViewById(R.id.color_picker);
        colorPicker.setOnClickListener(view -> showColorPickerDialog(true));
    }

    /**
     * Bucket twin of setupColorsPalleteBrush: 20 bucket views share mOnBucketClickListener, and
     * the picker item opens the dialog for the bucket.
     */
    private void setupColorsPalleteBucket(final View v) {
        ImageView aquamarineImage = v.findViewById(R.id.bucket_aquamarine);
        ImageView beigeImage = v.findViewById(R.id.bucket_beige);
        ImageView blackImage = v.findViewById(R.id.bucket_black);
        ImageView blueImage = v.findViewById(R.id.bucket_blue);
        ImageView brigthGreenImage = v.findViewById(R.id.bucket_bright_green);
        ImageView brownImage = v.findViewById(R.id.bucket_brown);
        ImageView copperImage = v.findViewById(R.id.bucket_copper);
        ImageView crimsonImage = v.findViewById(R.id.bucket_crimson);
        ImageView goldImage = v.findViewById(R.id.bucket_gold);
        ImageView greenImage = v.findViewById(R.id.bucket_green);
        ImageView greyImage = v.findViewById(R.id.bucket_grey);
        ImageView lightBlueImage = v.findViewById(R.id.bucket_light_blue);
        ImageView magentaImage = v.findViewById(R.id.bucket_magenta);
        ImageView orangeImage = v.findViewById(R.id.bucket_orange);
        ImageView pinkImage = v.findViewById(R.id.bucket_pink);
        ImageView purpleImage = v.findViewById(R.id.bucket_purple);
        ImageView redImage = v.findViewById(R.id.bucket_red);
        ImageView yellowImage = v.findViewById(R.id.bucket_yellow);
        ImageView vailetImage = v.findViewById(R.id.bucket_vailet);
        ImageView whiteImage = v.findViewById(R.id.bucket_white);

        aquamarineImage.setOnClickListener(mOnBucketClickListener);
        beigeImage.setOnClickListener(mOnBucketClickListener);
        blackImage.setOnClickListener(mOnBucketClickListener);
        blueImage.setOnClickListener(mOnBucketClickListener);
        brigthGreenImage.setOnClickListener(mOnBucketClickListener);
        brownImage.setOnClickListener(mOnBucketClickListener);
        copperImage.setOnClickListener(mOnBucketClickListener);
        crimsonImage.setOnClickListener(mOnBucketClickListener);
        goldImage.setOnClickListener(mOnBucketClickListener);
        greenImage.setOnClickListener(mOnBucketClickListener);
        greyImage.setOnClickListener(mOnBucketClickListener);
        lightBlueImage.setOnClickListener(mOnBucketClickListener);
        magentaImage.setOnClickListener(mOnBucketClickListener);
        orangeImage.setOnClickListener(mOnBucketClickListener);
        pinkImage.setOnClickListener(mOnBucketClickListener);
        purpleImage.setOnClickListener(mOnBucketClickListener);
        redImage.setOnClickListener(mOnBucketClickListener);
        yellowImage.setOnClickListener(mOnBucketClickListener);
        vailetImage.setOnClickListener(mOnBucketClickListener);
        whiteImage.setOnClickListener(mOnBucketClickListener);

        final RelativeLayout colorPicker = v.findViewById(R.id.color_picker_bucket);
        colorPicker.setOnClickListener(view -> showColorPickerDialog(false));
    }

    /**
     * Lowers every bucket palette item and the bucket picker back to translationY 0. With an
     * exceptItem, items already at rest and exceptItem itself are skipped; with null, every item
     * is animated.
     */
    private void resetBucketAnimationToBegin(View v, View exceptItem) {
        ImageView aquamarineImage = v.findViewById(R.id.bucket_aquamarine);
        ImageView beigeImage = v.findViewById(R.id.bucket_beige);
        ImageView blackImage = v.findViewById(R.id.bucket_black);
        ImageView blueImage = v.findViewById(R.id.bucket_blue);
        ImageView brigthGreenImage = v.findViewById(R.id.bucket_bright_green);
        ImageView brownImage = v.findViewById(R.id.bucket_brown);
        ImageView copperImage = v.findViewById(R.id.bucket_copper);
        ImageView crimsonImage = v.findViewById(R.id.bucket_crimson);
        ImageView goldImage = v.findViewById(R.id.bucket_gold);
        ImageView greenImage = v.findViewById(R.id.bucket_green);
        ImageView greyImage = v.findViewById(R.id.bucket_grey);
        ImageView lightBlueImage = v.findViewById(R.id.bucket_light_blue);
        ImageView magentaImage = v.findViewById(R.id.bucket_magenta);
        ImageView orangeImage = v.findViewById(R.id.bucket_orange);
        ImageView pinkImage = v.findViewById(R.id.bucket_pink);
        ImageView purpleImage = v.findViewById(R.id.bucket_purple);
        ImageView redImage = v.findViewById(R.id.bucket_red);
        ImageView yellowImage = v.findViewById(R.id.bucket_yellow);
        ImageView vailetImage = v.findViewById(R.id.bucket_vailet);
        ImageView whiteImage = v.findViewById(R.id.bucket_white);

        final RelativeLayout colorPicker = v.findViewById(R.id.color_picker_bucket);

        popBackAnimation(aquamarineImage, exceptItem);
        popBackAnimation(beigeImage, exceptItem);
        popBackAnimation(blackImage, exceptItem);
        popBackAnimation(blueImage, exceptItem);
        popBackAnimation(brigthGreenImage, exceptItem);
        popBackAnimation(brownImage, exceptItem);
        popBackAnimation(copperImage, exceptItem);
        popBackAnimation(crimsonImage, exceptItem);
        popBackAnimation(goldImage, exceptItem);
        popBackAnimation(greenImage, exceptItem);
        popBackAnimation(greyImage, exceptItem);
        popBackAnimation(lightBlueImage, exceptItem);
        popBackAnimation(magentaImage, exceptItem);
        popBackAnimation(orangeImage, exceptItem);
        popBackAnimation(pinkImage, exceptItem);
        popBackAnimation(purpleImage, exceptItem);
        popBackAnimation(redImage, exceptItem);
        popBackAnimation(yellowImage, exceptItem);
        popBackAnimation(vailetImage, exceptItem);
        popBackAnimation(whiteImage, exceptItem);

        popBackAnimation(colorPicker, exceptItem);
    }

    /**
     * Brush twin of resetBucketAnimationToBegin, over the pencil views and the brush picker.
     */
    private void resetBrushAnimationToBegin(View v, View exceptItem) {
        ImageView aquamarineImage = v.findViewById(R.id.pencil_aquamarine);
        ImageView beigeImage = v.findViewById(R.id.pencil_beige);
        ImageView blackImage = v.findViewById(R.id.pencil_black);
        ImageView blueImage = v.findViewById(R.id.pencil_blue);
        ImageView brigthGreenImage = v.findViewById(R.id.pencil_bright_green);
        ImageView brownImage = v.findViewById(R.id.pencil_brown);
        ImageView copperImage = v.findViewById(R.id.pencil_copper);
        ImageView crimsonImage = v.findViewById(R.id.pencil_crimson);
        ImageView goldImage = v.findViewById(R.id.pencil_gold);
        ImageView greenImage = v.findViewById(R.id.pencil_green);
        ImageView greyImage = v.findViewById(R.id.pencil_grey);
        ImageView lightBlueImage = v.findViewById(R.id.pencil_light_blue);
        ImageView magentaImage = v.findViewById(R.id.pencil_magenta);
        ImageView orangeImage = v.findViewById(R.id.pencil_orange);
        ImageView pinkImage = v.findViewById(R.id.pencil_pink);
        ImageView purpleImage = v.findViewById(R.id.pencil_purple);
        ImageView redImage = v.findViewById(R.id.pencil_red);
        ImageView yellowImage = v.findViewById(R.id.pencil_yellow);
        ImageView vailetImage = v.findViewById(R.id.pencil_vailet);
        ImageView whiteImage = v.findViewById(R.id.pencil_white);

        final RelativeLayout colorPicker = v.findViewById(R.id.color_picker);

        popBackAnimation(aquamarineImage, exceptItem);
        popBackAnimation(beigeImage, exceptItem);
        popBackAnimation(blackImage, exceptItem);
        popBackAnimation(blueImage, exceptItem);
        popBackAnimation(brigthGreenImage, exceptItem);
        popBackAnimation(brownImage, exceptItem);
        popBackAnimation(copperImage, exceptItem);
        popBackAnimation(crimsonImage, exceptItem);
        popBackAnimation(goldImage, exceptItem);
        popBackAnimation(greenImage, exceptItem);
        popBackAnimation(greyImage, exceptItem);
        popBackAnimation(lightBlueImage, exceptItem);
        popBackAnimation(magentaImage, exceptItem);
        popBackAnimation(orangeImage, exceptItem);
        popBackAnimation(pinkImage, exceptItem);
        popBackAnimation(purpleImage, exceptItem);
        popBackAnimation(redImage, exceptItem);
        popBackAnimation(yellowImage, exceptItem);
        popBackAnimation(vailetImage, exceptItem);
        popBackAnimation(whiteImage, exceptItem);

        popBackAnimation(colorPicker, exceptItem);
    }

    private void setupTopArrows() {
        mTopLeftArrow = mRootView.findViewById(R.id.top_left_arrow);
        mTopRightArrow = mRootView.findViewById(R.id.top_right_arrow);
        mTopScrollView = mRootView.findViewById(R.id.coloring_top_scroll);

        mTopLeftArrow.setVisibility(View.GONE);
        // getRight is the view's right edge in its parent, which equals its width when it starts
        // at the parent's left, so one click scrolls about one visible page.
        mTopLeftArrow.setOnClickListener(view -> mTopScrollView.smoothScrollTo(mTopScrollView.getScrollX() - mTopScrollView.getRight(), 0));

        mTopRightArrow.setVisibility(View.VISIBLE);
        mTopRightArrow.setOnClickListener(view -> mTopScrollView.smoothScrollTo(mTopScrollView.getScrollX() + mTopScrollView.getRight(), 0));

        // Keeps only the useful arrows: at the right end only the left arrow, at the left end only
        // the right arrow, in between both.
        mTopScrollView.setCustomScrollListener(new CustomHorizontalScrollView.CustomScrollListener() {
            @Override
            public void onRightReached() {
                mTopRightArrow.setVisibility(View.GONE);
                mTopLeftArrow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLeftReached() {
                mTopRightArrow.setVisibility(View.VISIBLE);
                mTopLeftArrow.setVisibility(View.GONE);
            }

            @Override
            public void onNonReached() {
                mTopRightArrow.setVisibility(View.VISIBLE);
                mTopLeftArrow.setVisibility(View.VISIBLE);
            }
        });

        // Hides both top arrows again when layout has already found they are not needed.
        if (!mShowTopArrows) {
            mTopLeftArrow.setVisibility(View.GONE);
            mTopRightArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Both palettes start with all arrows hidden; setupToolBottomArrows sets the real state when a
     * tool is selected, and the scroll listeners update it while scrolling.
     */
    private void setupBottomArrows() {
        mBottomRighArrow = mRootView.findViewById(R.id.bottom_right_arrow);
        mBottomLeftArrow = mRootView.findViewById(R.id.bottom_left_arrow);

        mBottomRighArrowBucket = mRootView.findViewById(R.id.bottom_right_arrow_bucket);
        mBottomLeftArrowBucket = mRootView.findViewById(R.id.bottom_left_arrow_bucket);

        mBottomScrollBrushView = mRootView.findViewById(R.id.coloring_bottom_scroll_brush);
        mBottomScrollBucketView = mRootView.findViewById(R.id.coloring_bottom_scroll_bucket);

        mBottomLeftArrow.setVisibility(View.GONE);
        mBottomLeftArrow.setOnClickListener(view -> mBottomScrollBrushView.smoothScrollTo(mBottomScrollBrushView.getScrollX() - mBottomScrollBrushView.getRight(), 0));

        mBottomRighArrow.setVisibility(View.GONE);
        mBottomRighArrow.setOnClickListener(view -> mBottomScrollBrushView.smoothScrollTo(mBottomScrollBrushView.getScrollX() + mBottomScrollBrushView.getRight(), 0));

        mBottomLeftArrowBucket.setVisibility(View.GONE);
        mBottomLeftArrowBucket.setOnClickListener(view -> mBottomScrollBucketView.smoothScrollTo(mBottomScrollBucketView.getScrollX() - mBottomScrollBucketView.getRight(), 0));

        mBottomRighArrowBucket.setVisibility(View.GONE);
        mBottomRighArrowBucket.setOnClickListener(view -> mBottomScrollBucketView.smoothScrollTo(mBottomScrollBucketView.getScrollX() + mBottomScrollBucketView.getRight(), 0));

        mBottomScrollBrushView.setCustomScrollListener(new CustomHorizontalScrollView.CustomScrollListener() {
            @Override
            public void onRightReached() {
                mBottomRighArrow.setVisibility(View.GONE);
                mBottomLeftArrow.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLeftReached() {
                mBottomRighArrow.setVisibility(View.VISIBLE);
                mBottomLeftArrow.setVisibility(View.GONE);
            }

            @Override
            public void onNonReached() {
                mBottomRighArrow.setVisibility(View.VISIBLE);
                mBottomLeftArrow.setVisibility(View.VISIBLE);
            }
        });

        mBottomScrollBucketView.setCustomScrollListener(new CustomHorizontalScrollView.CustomScrollListener() {
            @Override
            public void onRightReached() {
                mBottomRighArrowBucket.setVisibility(View.GONE);
                mBottomLeftArrowBucket.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLeftReached() {
                mBottomRighArrowBucket.setVisibility(View.VISIBLE);
                mBottomLeftArrowBucket.setVisibility(View.GONE);
            }

            @Override
            public void onNonReached() {
                mBottomRighArrowBucket.setVisibility(View.VISIBLE);
                mBottomLeftArrowBucket.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Shows the color picker dialog for the brush or the bucket
     * @param isBrush true for the brush, false for the bucket
     */
    public void showColorPickerDialog(final boolean isBrush) {
        // Lowers every other item of the chosen palette, raises its picker item unless the picker
        // color is already active, then opens the dialog seeded with the last picked color (0
        // before any pick).
        runTaskCallback(() -> {
            if (isBrush) {
                RelativeLayout colorPickerView = mRootView.findViewById(R.id.color_picker);
                resetBrushAnimationToBegin(mRootView, colorPickerView);
                if (!mSelectedColorPicker) {
                    popUpAnimation(colorPickerView, null);
                }
            } else {
                RelativeLayout colorPickerViewBucket = mRootView.findViewById(R.id.color_picker_bucket);
                resetBucketAnimationToBegin(mRootView, colorPickerViewBucket);
                if (!mSelectedColorPickerBucket) {
                    popUpAnimation(colorPickerViewBucket, null);
                }
            }

            mSoundManager.playSelect();
            final int pencilColor = isBrush ? mPickerBrushColor : mPickerBucketColor;
            if (getLifecycleActivity() != null) {
                CustomColorPickerDialog dialog = CustomColorPickerDialog.newInstance(pencilColor, isBrush);
                dialog.setListener(mColorPickerListener);
                dialog.show(getLifecycleActivity().getSupportFragmentManager(), "ColorPickerDialogFragment");
            }
        });
    }

    private final CustomColorPickerDialog.CustomColorPickerListener mColorPickerListener = new CustomColorPickerDialog.CustomColorPickerListener() {
        @Override
        public void onColorPick(int pickedColor, final boolean isBrush) {
            runTaskCallback(() -> {
                int pencilColor = pickedColor;
                // Splits the picked ARGB int into its 8-bit red, green and blue channels.
                final int red = (pencilColor >> 16) & 0xFF;
                final int green = (pencilColor >> 8) & 0xFF;
                final int blue = (pencilColor >> 0) & 0xFF;

                // Any color with all three channels at or below 30 becomes exactly #1e1e1e, e.g.
                // 0xFF101010 becomes 0xFF1E1E1E.
                if (red <= 30 && green <= 30 && blue <= 30) {
                    pencilColor = Color.parseColor("#1e1e1e");
                }

                if (isBrush) mSelectedColorPicker = true;
                else mSelectedColorPickerBucket = true;

                // Switches to the matching tool with the one-argument overload, so the size panel
                // stays closed.
                if (isBrush) setSelectedTool(Tool.BRUSH);
                else setSelectedTool(Tool.BUCKET);

                if (isBrush) {
                    ImageView colorPickerMiddleView = mRootView.findViewById(R.id.color_picker_middle);
                    // The picker's middle image must be a GradientDrawable, since its fill color
                    // is set to the picked color to preview it.
                    GradientDrawable bgShape = (GradientDrawable) colorPickerMiddleView.getDrawable();
                    bgShape.setColor(pencilColor);

                    colorPickerMiddleView.setVisibility(View.VISIBLE);
                    colorPickerMiddleView.invalidate();
                } else {
                    ImageView colorPickerMiddleViewBucket = mRootView.findViewById(R.id.color_picker_middle_bucket);
                    GradientDrawable bgShapeBucket = (GradientDrawable) colorPickerMiddleViewBucket.getDrawable();
                    bgShapeBucket.setColor(pencilColor);

                    colorPickerMiddleViewBucket.setVisibility(View.VISIBLE);
                    colorPickerMiddleViewBucket.invalidate();
                }

                // Updates the picker's remembered color, the comparison color and the color in use
                // together, so palette taps and the next dialog all see the new choice.
                if (isBrush) {
                    mPickerBrushColor = pencilColor;
                    mBrushColor = pencilColor;
                } else {
                    mPickerBucketColor = pencilColor;
                    mBucketColor = pencilColor;
                }

                if (isBrush) {
                    mColorBrush = pencilColor;
                } else {
                    mColorBucket = pencilColor;
                }

                // The "color_picker" key makes animateActualColorBrush and
                // animateActualColorBucket raise the picker item instead of a palette item.
                if (isBrush) {
                    mStringBrushColor = "color_picker";
                } else {
                    mStringBucketColor = "color_picker";
                }
            });
        }
    };

    private final View.OnClickListener mOnPencilClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View tappedView) {
            if (getLifecycleActivity() != null) {
                // The tool switches to BRUSH even when the tap then returns early below.
                setSelectedTool(Tool.BRUSH);
                mSelectedColorPicker = false;

                // The tapped view's tag is its palette key, such as the one looked up in
                // COLORS_MAPS for its color resource.
                final String color = (String) tappedView.getTag();

                final int paletteColor = ContextCompat.getColor(getLifecycleActivity(), ColoringUtility.COLORS_MAPS.get(color));

                // A tap on the color already in use returns here, skipping the sound and
                // animation. The cleared flag is read only after setSelectedTool above, which
                // resets it through animateActualColorBrush when it was set.
                if (mBrushColor == paletteColor) {
                    if (mBrushColorCleared) {
                        mBrushColorCleared = false;
                    } else {
                        return;
                    }
                } else {
                    mBrushColorCleared = false;
                }

                mStringBrushColor = color;

                // Play the sound and resets the palette animation
                mSoundManager.playColorSound(color);

                mBrushColor = paletteColor;
                mColorBrush = paletteColor;

                // Lowers every other pencil (including a raised picker) before raising the tapped
                // one, so exactly one brush item stands up.
                resetBrushAnimationToBegin(mRootView, tappedView);

                popUpAnimation(tappedView, null);
            }
        }
    };

    private final View.OnClickListener mOnBucketClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View tappedView) {
            if (getLifecycleActivity() != null) {
                // Same flow as the pencil listener but for the bucket palette; passing false keeps
                // the size panel closed.
                setSelectedTool(Tool.BUCKET, false);
                mSelectedColorPickerBucket = false;

                final String color = (String) tappedView.getTag();

                final int paletteColor = ContextCompat.getColor(getLifecycleActivity(), ColoringUtility.COLORS_MAPS.get(color));

                // Same repeated-tap rule as the brush: the bucket color already in use returns
                // early once setSelectedTool has run.
                if (mBucketColor == paletteColor) {
                    if (mBucketColorCleared) {
                        mBucketColorCleared = false;
                    } else {
                        return;
                    }
                } else {
                    mBucketColorCleared = false;
                }

                mStringBucketColor = color;

                mSoundManager.playColorSound(color);

                mBucketColor = paletteColor;
                mColorBucket = paletteColor;

                resetBucketAnimationToBegin(mRootView, tappedView);

                popUpAnimation(tappedView, null);
            }
        }
    };

    private void popUpAnimation(View v, Animator.AnimatorListener listener) {

        float density = getResources().getDisplayMetrics().density;
        int pixels = (int) (POP_UP_ANIMATION_SIZE * density + 0.5);

        // The target is an absolute translationY of minus the pixel height, so calling it again on
        // a raised view does not raise it further; the optional listener is attached only when
        // non-null.
        PropertyValuesHolder promotionAnimationUp = PropertyValuesHolder.ofFloat("translationY", pixels * -1);
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, promotionAnimationUp).setDuration(300);
        if (listener != null) {
            anim.addListener(listener);
        }
        anim.setInterpolator(new BounceInterpolator());
        anim.start();
    }

    private void popBackAnimation(View v, View exceptItem) {
        // With an exceptItem, views already at rest and the exceptItem itself are left alone; a
        // null exceptItem animates every view back to 0 even if it is already there.
        if (exceptItem != null && (v.getTranslationY() == 0 || v == exceptItem)) {
            return;
        }

        PropertyValuesHolder translationBack = PropertyValuesHolder.ofFloat("translationY", 0);
        ValueAnimator anim = ObjectAnimator.ofPropertyValuesHolder(v, translationBack).setDuration(300);
        anim.setInterpolator(new BounceInterpolator());
        anim.start();
    }

    public void onBackPressed() {
        // Asks whether to quit; on yes it writes the composed image, opens ShareActivity with the
        // finished flag false, and finishes the host activity.
        ChoiseDialog dialog = ChoiseDialog.newInstance(R.string.choise_quit);
        dialog.setListener(new ChoiseDialog.ChoiseListener() {
            @Override
            public void onPossitive() {
                if (getLifecycleActivity() != null) {
                    saveShareImage();

                    Intent in = new Intent(getLifecycleActivity(), ShareActivity.class);
                    in.putExtra("INTENT_IMAGE_RESOURCE",
                            viewModel.imageResourceTag);
                    in.putExtra("INTENT_COLORING_FINISHED", false);
                    getLifecycleActivity().startActivity(in);
                    getLifecycleActivity().finish();
                    getLifecycleActivity().overridePendingTransition(R.anim.animation1, R.anim.animation2);
                }
            }

            @Override
            public void onNegative() {
            }
        });
        if (getLifecycleActivity() != null) {
            dialog.show(getLifecycleActivity().getSupportFragmentManager(), "Choise_Dialog");
        }
    }

    /** Saves the coloring bitmap into the images folder. */
    private void saveImageColoring()
    {
        // Deleting and writing are in separate try blocks, so a failed delete still lets the write
        // go ahead.
        try {
            File folder = new File(getLifecycleActivity().getFilesDir(), "images");
            folder.mkdirs();
            File file = new File(folder, "image_" + viewModel.imageResourceTag + ".png");
            file.delete();
        } catch (Exception ex){
            Log.e("error", ex.toString());
        }

        try {
            File folder = new File(getLifecycleActivity().getFilesDir(), "images");
            folder.mkdirs();

            FileOutputStream stream = new FileOutputStream(folder + "/image_" + viewModel.imageResourceTag + ".png");
            // PNG is lossless and ignores the quality value; transparency is kept, so unpainted
            // areas reload as transparent in onCreate.
            mColoringBitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception ex){
            Log.e("error", ex.toString());
        }
    }

    /** Saves the coloring merged with the outline on white into the images folder. */
    final void saveShareImage() {
        // Target name is "image_full" followed directly by the tag, e.g. tag 7 gives
        // images/image_full7.png.
        try {
            File folder = new File(getLifecycleActivity().getFilesDir(), "images");
            folder.mkdirs();
            File file = new File(folder, "image_full" + viewModel.imageResourceTag + ".png");
            file.delete();
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }

        try {
            File folder = new File(getLifecycleActivity().getFilesDir(), "images");
            folder.mkdirs();

            // Sized to the overlay and filled white, so unpainted transparent areas come out white
            // in the shared image.
            Bitmap bitmap = Bitmap.createBitmap(mOverlayBitmap.getWidth(), mOverlayBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            bitmap.eraseColor(Color.WHITE);

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            // The coloring is drawn first and the outline last, so the outline stays visible over
            // the paint.
            canvas.drawBitmap(mColoringBitmap, 0, 0, paint);
            canvas.drawBitmap(mOverlayBitmap, 0, 0, paint);

            FileOutputStream stream = new FileOutputStream(folder + "/image_full" + viewModel.imageResourceTag + ".png");

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
        } catch (Exception ex) {
            Log.e("error", ex.toString());
        }
    }

    /**
     * Shorthand that selects a tool without opening the size panel.
     */
    private void setSelectedTool(Tool selectedTool) {
        setSelectedTool(selectedTool, false);
    }

	/**
	 * Method that will control which tool will be selected
	 * 
	 * @param selectedTool the tool to select
	 * @param openPencilsSize whether to show the pencil size selector
	 */
    private void setSelectedTool(Tool selectedTool, boolean openPencilsSize) {
        // The first switch records the tool; the second updates icons, palettes and panels for it.
        switch (selectedTool) {
            case ERASER: {
                mSelectedTool = Tool.ERASER;
                break;
            }
            case ZOOM: {
                mSelectedTool = Tool.ZOOM;
                break;
            }
            case BUCKET: {
                mSelectedTool = Tool.BUCKET;
                break;
            }
            default: {
                mSelectedTool = Tool.BRUSH;
                break;
            }
        }

        switch (selectedTool) {
            // Eraser: only its icon in color, optional size panel, every palette item lowered,
            // both colors marked cleared and both picker flags dropped; the visible bottom palette
            // is not changed.
            case ERASER: {
                mImageViewErasor.setImageResource(R.drawable.tool_eraser);
                mImageViewZoom.setImageResource(R.drawable.tool_zoom_grayscale);
                mImageViewBucket.setImageResource(R.drawable.tool_paint_bucket_grayscale);
                mImageViewBrush.setImageResource(R.drawable.tool_brush_grayscale);

                if (openPencilsSize) {
                    showPencilsAnimation();
                }

                resetBucketAnimationToBegin(mRootView, null);
                resetBrushAnimationToBegin(mRootView, null);

                mBrushColorCleared = true;
                mBucketColorCleared = true;

                mSelectedColorPicker = false;
                mSelectedColorPickerBucket = false;
                break;
            }
            // Zoom works like the eraser but always closes the size panel.
            case ZOOM: {
                mImageViewErasor.setImageResource(R.drawable.tool_eraser_grayscale);
                mImageViewZoom.setImageResource(R.drawable.tool_zoom);
                mImageViewBucket.setImageResource(R.drawable.tool_paint_bucket_grayscale);
                mImageViewBrush.setImageResource(R.drawable.tool_brush_grayscale);

                hidePencilsAnimation(0);

                resetBucketAnimationToBegin(mRootView, null);
                resetBrushAnimationToBegin(mRootView, null);

                mBrushColorCleared = true;
                mBucketColorCleared = true;

                mSelectedColorPicker = false;
                mSelectedColorPickerBucket = false;
                break;
            }
            // Bucket shows its own palette in place of the pencils, closes the size panel,
            // re-raises the current bucket color if eraser or zoom had lowered it, and then
            // refreshes the bucket arrows.
            case BUCKET: {
                mBottomScrollBrushView.setVisibility(View.GONE);
                mBottomScrollBucketView.setVisibility(View.VISIBLE);

                mImageViewErasor.setImageResource(R.drawable.tool_eraser_grayscale);
                mImageViewZoom.setImageResource(R.drawable.tool_zoom_grayscale);
                mImageViewBucket.setImageResource(R.drawable.tool_paint_bucket);
                mImageViewBrush.setImageResource(R.drawable.tool_brush_grayscale);

                hidePencilsAnimation(0);

                if (mBucketColorCleared) {
                    animateActualColorBucket();
                }

                setupToolBottomArrows(false);
                break;
            }
            // Brush mirrors the bucket: shows the pencil palette, opens the size panel on request,
            // re-raises a cleared brush color and refreshes the brush arrows.
            case BRUSH: {
                mBottomScrollBrushView.setVisibility(View.VISIBLE);
                mBottomScrollBucketView.setVisibility(View.GONE);

                mImageViewErasor.setImageResource(R.drawable.tool_eraser_grayscale);
                mImageViewZoom.setImageResource(R.drawable.tool_zoom_grayscale);
                mImageViewBucket.setImageResource(R.drawable.tool_paint_bucket_grayscale);
                mImageViewBrush.setImageResource(R.drawable.tool_brush);

                if (openPencilsSize) {
                    showPencilsAnimation();
                }

                // This method updates the palette gallery in accordance with the selected tool
                if (mBrushColorCleared) {
                    animateActualColorBrush();
                }
                setupToolBottomArrows(true);
                break;
            }
            default: {
                mBottomScrollBrushView.setVisibility(View.VISIBLE);
                mBottomScrollBucketView.setVisibility(View.GONE);

                mImageViewErasor.setImageResource(R.drawable.tool_eraser_grayscale);
                mImageViewZoom.setImageResource(R.drawable.tool_zoom_grayscale);
                mImageViewBucket.setImageResource(R.drawable.tool_paint_bucket_grayscale);
                mImageViewBrush.setImageResource(R.drawable.tool_brush);

                hidePencilsAnimation(0);
            }
        }
    }

    /**
     * Hides the hidden palette's arrows; for the shown palette, the left arrow appears only when
     * it is scrolled away from 0, and the right arrow only when hasReachedEnd reports false.
     */
    private void setupToolBottomArrows(boolean showBrushArrows) {
        if (showBrushArrows) {
            mBottomLeftArrowBucket.setVisibility(View.GONE);
            mBottomRighArrowBucket.setVisibility(View.GONE);

            if (mBottomScrollBrushView.getScrollX() == 0) {
                mBottomLeftArrow.setVisibility(View.GONE);
            } else {
                mBottomLeftArrow.setVisibility(View.VISIBLE);
            }
            if (mBottomScrollBrushView.hasReachedEnd()) {
                mBottomRighArrow.setVisibility(View.GONE);
            } else {
                mBottomRighArrow.setVisibility(View.VISIBLE);
            }
        } else {
            mBottomLeftArrow.setVisibility(View.GONE);
            mBottomRighArrow.setVisibility(View.GONE);

            if (mBottomScrollBucketView.getScrollX() == 0) {
                mBottomLeftArrowBucket.setVisibility(View.GONE);
            } else {
                mBottomLeftArrowBucket.setVisibility(View.VISIBLE);
            }
            if (mBottomScrollBucketView.hasReachedEnd()) {
                mBottomRighArrowBucket.setVisibility(View.GONE);
            } else {
                mBottomRighArrowBucket.setVisibility(View.VISIBLE);
            }
        }
    }

	/**
	 * Raises the palette item of the current brush color
	 */
    private void animateActualColorBrush() {
        // The flag is reset before the null check, so a missing key still ends the cleared state.
        mBrushColorCleared = false;

        if (mStringBrushColor == null) {
            return;
        } else {
            // The stored color key maps to the view id of its brush palette item, which is then
            // raised.
            final int id = ColoringUtility.COLORS_BRUSH_ID_MAPS.get(mStringBrushColor);
            popUpAnimation(mRootView.findViewById(id), null);
        }
    }

    /**
     * Raises the palette item of the current bucket color
     */
    private void animateActualColorBucket() {
        // Bucket counterpart: resets the flag, then raises the bucket item found through
        // COLORS_BUCKET_ID_MAPS.
        mBucketColorCleared = false;

        if (mStringBucketColor == null) {
            return;
        } else {
            final int id = ColoringUtility.COLORS_BUCKET_ID_MAPS.get(mStringBucketColor);
            popUpAnimation(mRootView.findViewById(id), null);
        }
    }

    private void showAds() {
        // No banner when either premium preference is set or the remote config switch returns
        // false.
        if (mPreferences.isPremiumAllInOne() || mPreferences.isPremiumRemoveAds() || !ConfigSingleton.getInstance().isReklamyOn()) return;

        // Only the "sw600dp" and "sw720dp" density strings get a banner; for any other value the
        // ad container is hidden.
        if (getResources().getString(R.string.density).compareTo("sw600dp") != 0 && getResources().getString(R.string.density).compareTo("sw720dp") != 0) {
            FrameLayout adMobView = mRootView.findViewById(R.id.adMobViewMain);
            adMobView.setVisibility(View.GONE);
            return;
        }

        final ImageView bannerBgr = mRootView.findViewById(R.id.banner_bgr);
        bannerBgr.setBackgroundResource(R.drawable.banner_background);
        // Wraps the current default handler: exceptions on threads whose names start with
        // "AdWorker" are logged as warnings, and all others go to the previous handler, or are
        // rethrown wrapped in a RuntimeException when there was none.
        final Thread.UncaughtExceptionHandler defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> {
            if (thread.getName().startsWith("AdWorker")) {
                Log.w("ADMOB", "AdWorker thread thrown an exception.", throwable);
            } else {
                if (defaultExceptionHandler == null) {
                    throw new RuntimeException("No default uncaught exception handler.", throwable);
                }
                defaultExceptionHandler.uncaughtException(thread, throwable);
            }
        });

        final FrameLayout adMobView = mRootView.findViewById(R.id.adMobViewMain);
        final AdView adView = new AdView(getLifecycleActivity());
        // The banner is given a software layer and a smart banner size, and is added to the
        // container before loading.
        adView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.SMART_BANNER);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });

        adMobView.addView(adView);
        // The request is marked for child-directed treatment.
        final AdRequest adRequest = new AdRequest.Builder()
                .tagForChildDirectedTreatment(true)
                .build();
        adView.loadAd(adRequest);
    }

    /**
     * Shared press-in and press-out animators, loaded in onCreate and retargeted to whichever
     * button is touched.
     */
    AnimatorSet mButtonInAnimator;
    AnimatorSet mButtonOutAnimator;

    private void setTouchEffect(View item) {
        item.setOnTouchListener((v, event) -> {
            // The view's drawing rect, moved to screen coordinates, lets ACTION_MOVE tell whether
            // the finger has left the button.
            Rect drawingRect = new Rect();
            int[] locationOnScreen = new int[2];

            v.getDrawingRect(drawingRect);
            v.getLocationOnScreen(locationOnScreen);
            drawingRect.offset(locationOnScreen[0], locationOnScreen[1]);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                mButtonInAnimator.setTarget(v);
                mButtonInAnimator.start();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (mButtonInAnimator.isRunning()) {
                    // While the press-in animation still runs, the press-out follows once it
                    // ends; the view's own click handling does the click.
                    mButtonInAnimator.addListener(new ButtonOutAnimatorListener(this, v));
                }

                // Plays the press-out only when it is not already running and the view is still
                // scaled by more than 0.01 from 1, so an unpressed button does not bounce.
                if (!mButtonOutAnimator.isRunning() && Math.abs(v.getScaleX() - 1.0f) > 0.01) {
                    mButtonInAnimator.cancel();
                    mButtonOutAnimator.setTarget(v);
                    mButtonOutAnimator.start();
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Finger dragged off the button: scale it back while the touch continues.
                if (!drawingRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                    if (!mButtonOutAnimator.isRunning() && Math.abs(v.getScaleX() - 1.0f) > 0.01) {
                        mButtonOutAnimator.setTarget(v);
                        mButtonOutAnimator.start();
                    }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                // A cancelled touch restores the button the same way as a release.
                if (mButtonInAnimator.isRunning()) {
                    mButtonInAnimator.addListener(new ButtonOutAnimatorListener(this, v));
                }

                if (!mButtonOutAnimator.isRunning() && Math.abs(v.getScaleX() - 1.0f) > 0.01) {
                    mButtonOutAnimator.setTarget(v);
                    mButtonOutAnimator.start();
                }
            }

            // Returning false lets the view's own touch handling go on, so click listeners still
            // fire.
            return false;

        });//end of setOnTouchListener
    }

    //scale functions

    private void handleScale(float scaleFactor, float centerX, float centerY, float moveX, float moveY) {
        // Renderer state is changed only on the GL thread through queueEvent; invalidate asks the
        // view to redraw.
        mColoringView.queueEvent(() -> mRenderer.setScaleRatio(scaleFactor, centerX, centerY, moveX, moveY));
        mColoringView.invalidate();
    }

    /**
     * x and y are normalized device coordinates (-1..1, y up). The visible window's offset is
     * built from scale, aspect ratio on the wider axis and the pan, then turned into 896 bitmap
     * pixels.
     */
    private void handleFloodFillTouch(float x, float y) {
        double rx = mRenderer.getTotalDistanceX();
        double ry = mRenderer.getTotalDistanceY();

        final double motionVectorX;
        final double motionVectorY;
        if (mRenderer.getWidth() > mRenderer.getHeigh()) {
            // For either sign of rx the result is the same: X subtracts the pan, and Y below adds
            // it.
            if (rx > 0) motionVectorX = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 - rx;
            else motionVectorX = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 + rx * (-1.0);
            if (ry > 0) motionVectorY = mScaleFactor - 1.0 + ry;
            else motionVectorY = mScaleFactor - 1.0 - ry * (-1.0);
        } else {
            if (rx > 0) motionVectorX = mScaleFactor - 1.0 - rx;
            else motionVectorX = mScaleFactor - 1.0 + rx * (-1.0);
            if (ry > 0) motionVectorY = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 + ry;
            else motionVectorY = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 - ry * (-1.0);
        }

        final double scalePixelX;
        final double scalePixelY;
        if (mRenderer.getWidth() > mRenderer.getHeigh()) {
            // Bitmap pixels per normalized unit; at scale 1 the shorter axis spans 2 units, giving
            // 896 / 2 = 448.
            scalePixelX = (896.0 / ((mScaleFactor / mRenderer.getAspectRatio()) * 2.0));
            scalePixelY = (896.0 / (mScaleFactor * 2.0));
        } else {
            scalePixelX = (896.0 / (mScaleFactor * 2.0));
            scalePixelY = (896.0 / ((mScaleFactor / mRenderer.getAspectRatio()) * 2.0));
        }

        // Portrait at scale 1 with no pan: motionVectorX is 0 and scalePixelX is 448, so a tap at
        // x = 0 gives pixel 448 and x = -1 gives 0. If getAspectRatio returned 2, Y would be -0.5
        // × 896 + (1 - y) × 896, which is 448 at y = 0.
        final long pointX = Math.round(motionVectorX * scalePixelX + ((x + 1.0)  * scalePixelX));
        final long pointY = Math.round(motionVectorY * scalePixelY + ((y * (-1.0) + 1.0)  * scalePixelY));

        // Taps that land outside the 896-pixel square start no fill task.
        if ((pointX >= 0 && pointX < 896) && (pointY >= 0 && pointY < 896)) {
            new FloodFillAsync(this).execute(new CoordinatesAsyns((int) pointX, (int) pointY, mColorBucket, mColoringBitmap));
        }
    }

    /**
     * Bundles one fill request: bitmap pixel, bucket color and the target bitmap, handed to
     * FloodFillAsync.
     */
    private class CoordinatesAsyns {
        int X;
        int Y;
        int ColorBucket;
        Bitmap ColoringBitmap;

        CoordinatesAsyns(int _x, int _y, int _colorBucket, Bitmap _coloringBitmap) {
            X = _x;
            Y = _y;
            ColorBucket = _colorBucket;
            ColoringBitmap = _coloringBitmap;
        }
    }

    private void handleZoomTouch(float x, float y) {
        // Converts the tap to a center in unzoomed units from the current pan and scale, e.g.
        // scale 1, no pan and a tap at x = 0.4 give -0.4.
        float newCenterX = mRenderer.getTotalDistanceX() / mScaleFactor + (x / mScaleFactor * -1.f);
        float newCenterY = mRenderer.getTotalDistanceY() / mScaleFactor + (y / mScaleFactor * -1.f);

        // Toggles: below 2.5 it jumps to 5, otherwise back to 1; mPrevScale follows so the next
        // pinch starts from the new zoom.
        if (mScaleFactor < 2.5f) {
            mScaleFactor = 5.f;
            mPrevScale = mScaleFactor;

        } else {
            mScaleFactor = 1.f;
            mPrevScale = mScaleFactor;
        }

        // The center is multiplied by the new scale for the renderer, e.g. -0.4 at scale 5 becomes
        // -2.0.
        mColoringView.queueEvent(() -> mRenderer.setScaleRatio(mScaleFactor, newCenterX * mScaleFactor, newCenterY * mScaleFactor));
    }

    /**
     * x and y arrive as view positions scaled to 0..896. The same offset and pixel factors as the
     * flood fill apply, then the wider axis is stretched by the aspect ratio and divided by the
     * zoom. Portrait at scale 1, no pan and a ratio of 2 gives currentY = -448 + 2y, so y = 448
     * lands on pixel 448.
     */
    public void handleDrawDown(float x, float y)
    {
        double rx = mRenderer.getTotalDistanceX();
        double ry = mRenderer.getTotalDistanceY();

        final double motionVectorX;
        final double motionVectorY;
        if (mRenderer.getWidth() > mRenderer.getHeigh()) {
            if (rx > 0) motionVectorX = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 - rx;
            else motionVectorX = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 + rx * (-1.0);
            if (ry > 0) motionVectorY = mScaleFactor - 1.0 + ry;
            else motionVectorY = mScaleFactor - 1.0 - ry * (-1.0);
        } else {
            if (rx > 0) motionVectorX = mScaleFactor - 1.0 - rx;
            else motionVectorX = mScaleFactor - 1.0 + rx * (-1.0);
            if (ry > 0) motionVectorY = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 + ry;
            else motionVectorY = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 - ry * (-1.0);
        }

        final double scalePixelX;
        final double scalePixelY;
        if (mRenderer.getWidth() > mRenderer.getHeigh()) {
            scalePixelX = (896.0 / ((mScaleFactor / mRenderer.getAspectRatio()) * 2.0));
            scalePixelY = (896.0 / (mScaleFactor * 2.0));
        } else {
            scalePixelX = (896.0 / (mScaleFactor * 2.0));
            scalePixelY = (896.0 / ((mScaleFactor / mRenderer.getAspectRatio()) * 2.0));
        }

        if (mRenderer.getWidth() > mRenderer.getHeigh()) x *= mRenderer.getAspectRatio();
        else y *= mRenderer.getAspectRatio();

        float currentX = (float) (motionVectorX * scalePixelX + (x / mScaleFactor));
        float currentY = (float) (motionVectorY * scalePixelY + (y / mScaleFactor));

        // Starting a fresh path and adding a 1 px curve makes a single tap leave a dot, since the
        // paint uses round caps.
        this.mPath.reset();
        this.mPath.moveTo(currentX, currentY);
        this.mPath.quadTo(currentX, currentY, currentX, currentY + 1.0f);
        this.mCanvas.drawPath(mPath, mPaint);

        // The canvas has changed the bitmap; the renderer must refresh its texture on the GL
        // thread to show it.
        mColoringView.queueEvent(() -> mRenderer.pathDrawRefresh());

        // Stored as the starting point for the smoothing in handleDrawMove.
        this.mX = currentX;
        this.mY = currentY;
    }

    /**
     * Same coordinate mapping as handleDrawDown, so a stroke's points share one space.
     */
    public void handleDrawMove(float x, float y)
    {
        double rx = mRenderer.getTotalDistanceX();
        double ry = mRenderer.getTotalDistanceY();

        final double motionVectorX;
        final double motionVectorY;
        if (mRenderer.getWidth() > mRenderer.getHeigh()) {
            if (rx > 0) motionVectorX = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 - rx;
            else motionVectorX = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 + rx * (-1.0);
            if (ry > 0) motionVectorY = mScaleFactor - 1.0 + ry;
            else motionVectorY = mScaleFactor - 1.0 - ry * (-1.0);
        } else {
            if (rx > 0) motionVectorX = mScaleFactor - 1.0 - rx;
            else motionVectorX = mScaleFactor - 1.0 + rx * (-1.0);
            if (ry > 0) motionVectorY = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 + ry;
            else motionVectorY = (mScaleFactor / mRenderer.getAspectRatio()) - 1.0 - ry * (-1.0);
        }

        final double scalePixelX;
        final double scalePixelY;
        if (mRenderer.getWidth() > mRenderer.getHeigh()) {
            scalePixelX = (896.0 / ((mScaleFactor / mRenderer.getAspectRatio()) * 2.0));
            scalePixelY = (896.0 / (mScaleFactor * 2.0));
        } else {
            scalePixelX = (896.0 / (mScaleFactor * 2.0));
            scalePixelY = (896.0 / ((mScaleFactor / mRenderer.getAspectRatio()) * 2.0));
        }

        if (mRenderer.getWidth() > mRenderer.getHeigh()) x *= mRenderer.getAspectRatio();
        else y *= mRenderer.getAspectRatio();

        float currentX = (float) (motionVectorX * scalePixelX + (x / mScaleFactor));
        float currentY = (float) (motionVectorY * scalePixelY + (y / mScaleFactor));

        float dx = Math.abs(currentX - this.mX);
        float dy = Math.abs(currentY - this.mY);

        // Moves under 4 px on both axes are dropped. The curve uses the previous point as control
        // and ends at the midpoint, which smooths corners; the path keeps every segment since
        // handleDrawDown, so each draw repaints the whole stroke so far.
        if (dx >= 4.0f || dy >= 4.0f) {
            this.mPath.quadTo(this.mX, this.mY, (currentX + this.mX) / 2, (currentY + this.mY) / 2);
            this.mX = currentX;
            this.mY = currentY;
            this.mCanvas.drawPath(mPath, mPaint);

            mColoringView.queueEvent(() -> mRenderer.pathDrawRefresh());
        }
    }

    GLSurfaceView mColoringView;

    /**
     * Routes single-finger gestures by the selected tool; the touch listener in onViewCreated
     * feeds it every event not swallowed by a pinch.
     */
    private GestureDetectorCompat mDetector = new GestureDetectorCompat(getLifecycleActivity(), new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent event) {
            if (mSelectedTool == Tool.BRUSH) {
                mSoundManager.playSF();
                hidePencilsAnimation(0);
                // The brush resets the transfer mode to normal painting, undoing the eraser's
                // CLEAR mode from an earlier stroke.
                mPaint.setColor(mColorBrush);
                mPaint.setXfermode(null);

                // Converts the view position to 0..896 along each axis before mapping it to bitmap
                // pixels.
                float currentX = (event.getX() * 896.0f / mColoringView.getWidth());
                float currentY = (event.getY() * 896.0f / mColoringView.getHeight());

                handleDrawDown(currentX, currentY);

            } else if (mSelectedTool == Tool.ERASER) {
                hidePencilsAnimation(0);
                mPaint.setColor(Color.TRANSPARENT);
                // CLEAR mode makes the stroke wipe pixels to transparent instead of painting, so
                // erasing goes through the same path code.
                mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

                float currentX = (event.getX() * 896.0f / mColoringView.getWidth());
                float currentY = (event.getY() * 896.0f / mColoringView.getHeight());

                handleDrawDown(currentX, currentY);

            } else {
                return false;
            }

            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (mSelectedTool == Tool.BUCKET) {
                mSoundManager.playSF();

                // Fill and zoom taps use normalized device coordinates: x from -1 at the left to 1
                // at the right, and y negated so the top is 1.
                float currentX = (event.getX() / mColoringView.getWidth()) * 2.0f - 1.0f;
                float currentY = -((event.getY() / mColoringView.getHeight()) * 2.0f - 1.0f);

                handleFloodFillTouch(currentX, currentY);
            }

            if (mSelectedTool == Tool.ZOOM) {
                float currentX = (event.getX() / mColoringView.getWidth()) * 2.0f - 1.0f;
                float currentY = -((event.getY() / mColoringView.getHeight()) * 2.0f - 1.0f);

                // The renderer is told a scale change begins before the zoom toggle queues the new
                // ratio.
                mRenderer.handleBeginScale();

                handleZoomTouch(currentX, currentY);
            }

            return true;
        }

        @Override
        public void onShowPress(MotionEvent event) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
            if (mSelectedTool == Tool.BRUSH) {
                // Strokes are dropped while a pinch is recognised.
                if (mIsScaling) {
                    return true;
                }

                float currentX = (e2.getX() * 896.0f / mColoringView.getWidth());
                float currentY = (e2.getY() * 896.0f / mColoringView.getHeight());

                handleDrawMove(currentX, currentY);
            } else if (mSelectedTool == Tool.ERASER) {
                if (mIsScaling) {
                    return true;
                }

                float currentX = (e2.getX() * 896.0f / mColoringView.getWidth());
                float currentY = (e2.getY() * 896.0f / mColoringView.getHeight());

                handleDrawMove(currentX, currentY);
            } else if (mSelectedTool == Tool.ZOOM || mSelectedTool == Tool.BUCKET) {
                // Pan distances are turned into normalized units, e.g. a 54 px scroll on a 1080 px
                // wide view gives 0.1; Y is negated because normalized y points up.
                float moveX = (distanceX / mColoringView.getWidth()) * 2.f;
                float moveY = -(distanceY / mColoringView.getHeight()) * 2.f;

                mColoringView.queueEvent(() -> mRenderer.handleMove(moveX, moveY));
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, final float velocityX, final float velocityY) {
            return false;
        }
    });

    /**
     * Drives pinch zoom: keeps the zoom in 1..5, shifts the center toward the first focus point in
     * proportion to the zoom gained, and passes the focus drift as extra pan.
     */
    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        ScaleListener() {
        }

        @Override
        public boolean onScaleBegin (ScaleGestureDetector detector) {
            mIsScaling = true;

            // The focus at gesture start, in normalized coordinates, decides which way the center
            // shifts during this pinch.
            mFirstFocusX = (detector.getFocusX() / mColoringView.getWidth()) * 2.0f - 1.0f;
            mFirstFocusY = -((detector.getFocusY() / mColoringView.getHeight()) * 2.0f - 1.0f);

            mRenderer.handleBeginScale();

            // Turns the renderer's current center into an unzoomed offset, the base that onScale
            // adds to.
            mPrevDifX = mRenderer.getCenterX() / mPrevScale * -1.f;
            mPrevDifY = mRenderer.getCenterY() / mPrevScale * -1.f;

            // Float.MAX_VALUE marks that there is no earlier focus yet, so the first onScale
            // reports no drift.
            mPrevCenterX = Float.MAX_VALUE;
            mPrevCenterY = Float.MAX_VALUE;

            return true;
        }

        @Override
        public boolean onScale (ScaleGestureDetector detector) {
            mScaleFactor *= detector.getScaleFactor();

            // Keeps the zoom in 1..5, e.g. 4.5 × 1.3 = 5.85 is clamped to 5.
            mScaleFactor = Math.max(1.f, Math.min(mScaleFactor, 5.f));

            // Zoom gained relative to the end of the last gesture, not relative to the previous
            // frame.
            float scaleDif = mScaleFactor / mPrevScale;

            float focusRatioX = 1.f - Math.abs(mFirstFocusX);
            float focusRatioY = 1.f - Math.abs(mFirstFocusY);

            // The two lines together give a center shift of |focus| × (1 - 1/scaleDif). With a
            // focus at x = 0.5 and scaleDif 2: focusRatio 0.5, movedMaximum 0.75, shift 0.25.
            float movedMaximumX = (focusRatioX - (focusRatioX / scaleDif)) + 1.f / scaleDif;
            float movedMaximumY = (focusRatioY - (focusRatioY / scaleDif)) + 1.f / scaleDif;

            float newCenterPercentageX = 1.f - movedMaximumX;
            float newCenterPercentageY = 1.f - movedMaximumY;

            // The shift takes the sign of the first focus, so zooming moves toward the side that
            // was pinched.
            if (mFirstFocusX < 0) {
                newCenterPercentageX = newCenterPercentageX * -1.f;
            }

            if (mFirstFocusY < 0) {
                newCenterPercentageY = newCenterPercentageY * -1.f;
            }

            // The shift is divided by the previous scale so it is added in unzoomed units.
            float newDifX = mPrevDifX + newCenterPercentageX / mPrevScale;
            float newDifY = mPrevDifY + newCenterPercentageY / mPrevScale;

            // Current focus in normalized coordinates, without the y negation used for the first
            // focus; dy is negated when passed on instead.
            float newCenterX = (detector.getFocusX() / mColoringView.getWidth()) * 2.0f - 1.f;
            float newCenterY = (detector.getFocusY() / mColoringView.getHeight()) * 2.0f - 1.f;

            float dx = 0;
            float dy = 0;

            // Drift is the focus movement since the previous frame, and 0 on the first frame after
            // onScaleBegin.
            if (!(mPrevCenterX == Float.MAX_VALUE || mPrevCenterY == Float.MAX_VALUE)) {
                dx = mPrevCenterX - newCenterX;
                dy = mPrevCenterY - newCenterY;
            }

            mPrevCenterX = newCenterX;
            mPrevCenterY = newCenterY;

            // The offset is negated and multiplied by the new zoom to give the renderer's center;
            // the focus drift pans the picture along with the fingers.
            handleScale(mScaleFactor, newDifX * -1.f * mScaleFactor, newDifY * -1.f * mScaleFactor, dx, dy * -1.f);

            return true;
        }

        @Override
        public void onScaleEnd (ScaleGestureDetector detector) {
            // The final zoom becomes the base for the next pinch and the next zoom tap.
            mPrevScale = mScaleFactor;
            mFirstFocusX = 0;
            mFirstFocusY = 0;
        }

        /**
         * First focus of the current pinch in normalized coordinates; reset to 0 at its end.
         */
        float mFirstFocusX = 0;
        float mFirstFocusY = 0;

        /**
         * Unzoomed center offset taken at the start of the pinch.
         */
        float mPrevDifX = 0;
        float mPrevDifY = 0;

        /**
         * Focus seen in the previous onScale frame, or Float.MAX_VALUE right after onScaleBegin.
         */
        float mPrevCenterX;
        float mPrevCenterY;
    }
}
