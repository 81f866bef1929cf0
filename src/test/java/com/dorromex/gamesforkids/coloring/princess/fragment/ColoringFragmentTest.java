/*
 * Drives the coloring screen end to end under Robolectric with native graphics. Each test opens
 * ColoringActivity through its controller and binds the fragment, its GLSurfaceView and renderer.
 * It then sends touches and clicks and checks the fragment's coloring bitmap, started intents,
 * dialogs and sounds. Picture coordinates go through viewPoint, which mirrors the renderer's scale
 * and pan, so a tap lands on a known picture pixel at any zoom. Every gesture ends in gl, which
 * drains the main looper, draws one frame on the GL thread and drains again, so fills and tool
 * changes finish before the asserts read state.
 */
package com.dorromex.gamesforkids.coloring.princess.fragment;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.TestSupport;
import com.dorromex.gamesforkids.coloring.princess.activity.ColoringActivity;
import com.dorromex.gamesforkids.coloring.princess.activity.ShareActivity;
import com.dorromex.gamesforkids.coloring.princess.colorpicker.CustomColorPickerDialog;
import com.dorromex.gamesforkids.coloring.princess.dialog.ChoiseDialog;
import com.dorromex.gamesforkids.coloring.princess.opengl.ColoringGLRenderer;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The coloring screen, opened as the picture picker opens it, on picture_2: a frame (24..872), a
 * rectangle (x 244..680, y 272..620; (462, 446) inside) and a line at y 780, so (100, 100) lies
 * outside the rectangle and (100, 830) below the line. Taps are MotionEvents on its views. The test
 * is the GL host: it reports the view's size to the renderer and draws frames on the GL thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColoringFragmentTest {

    /**
     * The twenty palette names. Each is the suffix of a bucket_ and a pencil_ button id and the
     * name of a color resource, and with color_ in front, the name of a raw sound.
     */
    private static final String[] COLORS = ("aquamarine beige black blue bright_green brown copper crimson gold"
            + " green grey light_blue magenta orange pink purple red yellow vailet white").split(" ");

    private ActivityController<ColoringActivity> controller;
    private ColoringActivity activity;
    private ColoringFragment fragment;
    private View view;
    /**
     * Colour that the first fill or stroke paints before any palette click, as the first taps in
     * several tests expect.
     */
    private int blue;
    /**
     * Down time of the current gesture: set by each ACTION_DOWN in touch and reused by the
     * following events until the next down.
     */
    private long downTime;

    @Before
    public void setUp() {
        TestSupport.resetApp();
        TestSupport.setOffline();
        // The fill runs within the tap; its onPostExecute still waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        blue = RuntimeEnvironment.getApplication().getColor(R.color.blue);
        Intent picker = new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class);
        // Extra 2 opens picture_2, whose layout the class comment describes; assertShareStarted
        // expects the same number back in the share intent.
        controller = Robolectric.buildActivity(ColoringActivity.class, picker.putExtra("INTENT_IMAGE_RESOURCE", 2));
    }

    /** A finger's tap on a tool starts one share screen, and a later tap on another tool clicks no old one. */
    @Test
    public void aToolTapClicksItsButtonOnce() {
        open();
        press(R.id.coloring_share);
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A second poll returning null shows that the one tap started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        press(R.id.coloring_delete);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Delete starts nothing and shows exactly one ChoiseDialog, so the earlier share button
        // was not clicked a second time.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ChoiseDialog).count());
    }

    @Test
    public void bucketFillsTheRegionUnderTheTapUpToLinesAndOtherColours() {
        open();
        tap(462, 446);
        assertPixels(blue, 300, 300, 670, 610);
        // The outline at (244, 446) and the outside at (100, 100) stay 0: the fill stops at lines,
        // which are not drawn into this bitmap.
        assertPixels(0, 244, 446, 100, 100);
        click(R.id.bucket_red);
        tap(100, 100);
        int red = activity.getColor(R.color.red);
        // The outside fill reaches the far corner and the right of the rectangle but stops at the
        // blue fill, the outline, the line at y 780 and the frame, which (10, 10) lies beyond.
        assertPixels(red, 100, 100, 860, 770, 690, 446);
        assertPixels(blue, 462, 446);
        assertPixels(0, 680, 446, 100, 830, 10, 10);
        Bitmap before = fragment.mColoringBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // View y 3 is above the picture: at scale 1 the square picture spans view y from (h - w) /
        // 2 to (h + w) / 2, as viewPoint gives for picture y 0 and 896.
        tapView(160, 3);
        assertTrue("a tap above the picture fills nothing", before.sameAs(fragment.mColoringBitmap));
    }

    @Test
    public void aFillKeepsStrokesAndClearsMadeBeforeIt() {
        open();
        click(R.id.coloring_brush);
        // The stroke runs from above the line at y 780 down past the frame bottom at 872, cutting
        // the strip below the line into a left part and a right part.
        stroke(450, 760, 450, 890);
        click(R.id.bucket_red);
        tap(100, 830);
        assertPixels(activity.getColor(R.color.red), 100, 830);
        assertPixels(blue, 450, 830);
        // (800, 830) is right of the stroke, so the red fill from (100, 830) cannot reach it.
        assertPixels(0, 800, 830);
        click(R.id.coloring_delete);
        confirm();
        // After the clear, a new fill leaves the earlier fill, stroke and rectangle paint empty
        // instead of bringing them back.
        tap(100, 100);
        assertPixels(0, 100, 830, 450, 830, 462, 446);
    }

    @Test
    public void brushDrawsItsFiveSizesUnderTheFingerAndTheEraserRubsOut() {
        open();
        for (int size = 1; size <= 5; size++) {
            click(R.id.coloring_brush);
            click(id("coloring_pencils_size_" + size));
            // Rows 220, 340, 460, 580 and 700, all left of the rectangle and above the line, so no
            // dot touches another dot or a line.
            int y = 100 + 120 * size;
            tap(130, y);
            int width = 0;
            for (int x = 60; x < 200; x++) width += px(x, y) == blue ? 1 : 0;
            // Counts blue pixels along the dot's row; size n must measure 10 * n within 2, so size
            // 3 must measure 28 to 32.
            assertEquals(10 * size, width, 2);
        }
        click(R.id.coloring_eraser);
        // One vertical stroke through x 130 covers all five dots.
        stroke(130, 180, 130, 760);
        assertPixels(0, 130, 220, 130, 460, 130, 700);
    }

    @Test
    public void everyPaletteColourSelectsItselfAndSaysItsName() throws Exception {
        open();
        // Reads MySoundManager's private pool by reflection so its shadow can count which raw
        // sounds played.
        Field pool = MySoundManager.class.getDeclaredField("mSoundPool");
        pool.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) pool.get(MySoundManager.getInstance(activity)));
        for (String palette : new String[]{"bucket_", "pencil_"}) {
            boolean bucket = palette.equals("bucket_");
            click(bucket ? R.id.coloring_fill : R.id.coloring_brush);
            for (String color : COLORS) {
                click(id(palette + color));
                // Bucket colours are checked by filling the rectangle, pencil colours by a dot
                // left of it at (130, 446).
                tap(bucket ? 462 : 130, 446);
                assertPixels(activity.getColor(id(color, "color")), bucket ? 462 : 130, 446);
                // Playbacks add up on the one pool, so each name has been heard once after the
                // bucket pass and twice after the pencil pass.
                assertEquals(color, bucket ? 1 : 2, sounds.getResourcePlaybacks(id("color_" + color, "raw")).size());
            }
        }
    }

    @Test
    public void customPickerGivesTheChosenColourAndNearBlackBecomes1e1e1e() {
        open();
        // (1, 0) is the square's top right corner; the bucket is expected to fill with Color.RED
        // from it.
        pickCustomColor(R.id.color_picker_bucket, 1, 0);
        tap(462, 446);
        assertPixels(Color.RED, 462, 446);
        // The brush picker's bottom left corner (0, 1) is expected to paint 0xff1e1e1e rather than
        // pure black.
        pickCustomColor(R.id.color_picker, 0, 1);
        tap(100, 100);
        assertPixels(0xff1e1e1e, 100, 100);
    }

    @Test
    public void zoomTapPinchAndScrollKeepTheFillUnderTheFinger() {
        open();
        click(R.id.coloring_zoom);
        // In zoom mode a tap is expected to zoom to scale 5 and centre the tapped picture point in
        // the view.
        tap(462, 560);
        float cx = view.getWidth() / 2f, cy = view.getHeight() / 2f;
        assertEquals(5, scale(), 0);
        assertEquals(cx, viewPoint(462, 560)[0], 0.5);
        assertEquals(cy, viewPoint(462, 560)[1], 0.5);
        // A one-finger drag 60 view pixels upward pans the picture by the same 60 pixels.
        touch(view, ACTION_DOWN, cx, cy);
        touch(view, ACTION_MOVE, cx, cy - 60);
        touch(view, ACTION_UP, cx, cy - 60);
        gl(() -> { });
        assertEquals(cy - 60, viewPoint(462, 560)[1], 0.5);
        // Pointer index 1 shifted into the action, as ACTION_POINTER_DOWN and ACTION_POINTER_UP
        // need for the second finger.
        int pointer = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(view, ACTION_DOWN, cx - 20, cy - 60);
        touch(view, MotionEvent.ACTION_POINTER_DOWN | pointer, cx - 20, cy - 60, cx + 20, cy - 60);
        // Spreads the two fingers outward from 40 pixels apart to nearly the view edges; the scale
        // is still 5 afterwards.
        for (int d = 40; d < cx; d += 20) touch(view, ACTION_MOVE, cx - d, cy - 60, cx + d, cy - 60);
        // Both fingers then move down from cy - 50 to cy, 60 pixels below where they went down,
        // and the picture point follows them back to cy.
        for (int y = 50; y >= 0; y -= 10) touch(view, ACTION_MOVE, 1, cy - y, 2 * cx - 1, cy - y);
        gl(() -> { });
        assertEquals(cy, viewPoint(462, 560)[1], 0.5);
        touch(view, MotionEvent.ACTION_POINTER_UP | pointer, 1, cy, 2 * cx - 1, cy);
        touch(view, ACTION_UP, 1, cy);
        gl(() -> { });
        assertEquals(5, scale(), 0);
        click(R.id.coloring_fill);
        // Picture (462, 640) lies below the rectangle and above the line, so the fill covers the
        // outside but not (100, 830) or the rectangle, which proves the tap was mapped through
        // scale and pan.
        tap(462, 640);
        assertPixels(blue, 100, 100);
        assertPixels(0, 100, 830, 462, 446);
        click(R.id.coloring_zoom);
        // A second zoom tap returns to scale 1.
        tap(462, 560);
        assertEquals(1, scale(), 0);
    }

    @Test
    public void shareDoneAndConfirmedBackSaveTheMergedPictureAndOpenShareActivity() {
        open();
        tap(462, 446);
        click(R.id.coloring_share);
        assertShareStarted(true);
        // Share writes images/image_full2.png in the files directory: paint over the picture's
        // lines on white, as the three pixels show.
        Bitmap full = BitmapFactory.decodeFile(new File(activity.getFilesDir(), "images/image_full2.png").getPath());
        assertEquals(blue, full.getPixel(462, 446));
        assertEquals(Color.BLACK, full.getPixel(244, 446));
        assertEquals(Color.WHITE, full.getPixel(100, 100));
        click(R.id.coloring_done);
        // Done, once confirmed, also starts the share screen marked finished.
        confirm();
        assertShareStarted(true);
        // Back asks first: nothing starts until the ChoiseDialog is confirmed, then the share
        // screen opens marked unfinished and this activity finishes.
        activity.onBackPressed();
        gl(() -> { });
        assertNull(shadowOf(activity).getNextStartedActivity());
        confirm();
        assertShareStarted(false);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theColoringSurvivesRecreationAndARestoredScreen() {
        open();
        tap(462, 446);
        // recreate swaps in a new activity, fragment and view, so bind must run again before
        // pixels are read.
        controller.recreate();
        bind();
        assertPixels(blue, 462, 446);
        Bundle saved = new Bundle();
        // Full teardown that keeps a saved Bundle, then a new controller for the same intent set
        // up from it.
        controller.pause().stop().saveInstanceState(saved).destroy();
        controller = Robolectric.buildActivity(ColoringActivity.class, activity.getIntent()).setup(saved);
        bind();
        assertPixels(blue, 462, 446);
    }

    @Test
    @Config(qualifiers = "w280dp")
    public void toolbarArrowsFollowTheScrollReports() {
        open();
        assertArrows(R.id.coloring_top_scroll, R.id.top_left_arrow, R.id.top_right_arrow);
        assertArrows(R.id.coloring_bottom_scroll_bucket, R.id.bottom_left_arrow_bucket, R.id.bottom_right_arrow_bucket);
        click(R.id.coloring_brush);
        assertArrows(R.id.coloring_bottom_scroll_brush, R.id.bottom_left_arrow, R.id.bottom_right_arrow);
    }

    @Test
    public void withoutAPictureTheScreenOpensAndFillsWithoutLines() {
        // An intent without INTENT_IMAGE_RESOURCE gives a screen with no lines, so one tap fills
        // the whole bitmap, including where the frame and line would be.
        controller = Robolectric.buildActivity(ColoringActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ColoringActivity.class));
        open();
        tap(462, 446);
        assertPixels(blue, 10, 10, 244, 446, 100, 830);
    }

    private void open() {
        // setup runs create, start and resume, so the layout exists for bind.
        controller.setup();
        bind();
    }

    private void bind() {
        // Looks up the screen's parts again after each creation, then plays the GL host: creates
        // the surface and reports the view's real size so later frames use it.
        activity = controller.get();
        fragment = (ColoringFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        view = activity.findViewById(R.id.coloring_view);
        ColoringGLRenderer renderer = fragment.mRenderer;
        gl(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        });
    }

    /** Runs what the main looper holds, then host and a frame on the GL thread after what is queued there. */
    private void gl(Runnable host) {
        // Work posted by the gesture runs first on the main looper, so anything it queues on the
        // GL thread comes before this event.
        TestSupport.idle(500);
        CountDownLatch done = new CountDownLatch(1);
        // One-element array because the lambda cannot assign a local; the error is rethrown on the
        // test thread so a renderer failure fails the test.
        Throwable[] error = new Throwable[1];
        ((GLSurfaceView) view).queueEvent(() -> {
            try {
                host.run();
                fragment.mRenderer.onDrawFrame(null);
            } catch (Throwable t) {
                error[0] = t;
            }
            done.countDown();
        });
        try {
            // Fails if the GL thread has not run the event within five seconds.
            assertTrue(done.await(5, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        if (error[0] != null) throw new AssertionError(error[0]);
        // Lets results the frame posted back to the main thread run before the caller asserts.
        TestSupport.idle(0);
    }

    private float scale() {
        try {
            // The renderer's private mScale: 1 unzoomed and 5 after a zoom tap, as the zoom test
            // expects.
            Field scale = ColoringGLRenderer.class.getDeclaredField("mScale");
            scale.setAccessible(true);
            return scale.getFloat(fragment.mRenderer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Where the renderer shows picture pixel (px, py) in this portrait view: x = p * scale + pan, y also times width / height. */
    private float[] viewPoint(float px, float py) {
        float w = view.getWidth(), h = view.getHeight();
        // Picture x goes to GL x in -1..1 around the picture centre 448: at scale 1 with no pan,
        // px 0 gives -1 and px 448 gives 0.
        float x = (px / 448 - 1) * scale() + fragment.mRenderer.getTotalDistanceX();
        // y is flipped and scaled by w / h so the square picture keeps its shape in the taller
        // view.
        float y = (1 - py / 448) * scale() * w / h + fragment.mRenderer.getTotalDistanceY();
        // GL to view pixels: GL (0, 0) lands at (w / 2, h / 2) and GL x -1 at view x 0.
        return new float[]{(x + 1) / 2 * w, (1 - y) / 2 * h};
    }

    private void tap(float px, float py) {
        float[] p = viewPoint(px, py);
        tapView(p[0], p[1]);
    }

    private void tapView(float x, float y) {
        touch(view, ACTION_DOWN, x, y);
        touch(view, ACTION_UP, x, y);
        gl(() -> { });
    }

    private void stroke(float px1, float py1, float px2, float py2) {
        float[] a = viewPoint(px1, py1);
        float[] b = viewPoint(px2, py2);
        touch(view, ACTION_DOWN, a[0], a[1]);
        // Ten moves from t 0.1 to 1.0; the bound 1.01 keeps the last step even though ten
        // additions of 0.1f are not exactly 1.
        for (float t = 0.1f; t <= 1.01f; t += 0.1f) touch(view, ACTION_MOVE, a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t);
        touch(view, ACTION_UP, b[0], b[1]);
        gl(() -> { });
    }

    /** One touch event; xy holds an x, y pair per finger. */
    private void touch(View v, int action, float... xy) {
        // n fingers, with pointer ids 0 to n - 1 in the order given.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        if (action == ACTION_DOWN) downTime = now;
        // Meta and button states 0, precisions 1, device, edge flags, source and flags 0.
        v.dispatchTouchEvent(MotionEvent.obtain(downTime, now, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** A finger's tap on a button, down then up. */
    private void press(int id) {
        View button = activity.findViewById(id);
        // (5, 5) is inside the button in its own coordinates, which is what dispatching straight
        // to the view uses.
        touch(button, ACTION_DOWN, 5, 5);
        touch(button, ACTION_UP, 5, 5);
        gl(() -> { });
    }

    private void click(int id) {
        // performClick skips touch handling; press covers the touch path.
        activity.findViewById(id).performClick();
        gl(() -> { });
    }

    private void confirm() {
        for (Object f : activity.getSupportFragmentManager().getFragments()) {
            // Presses OK on each open ChoiseDialog.
            if (f instanceof ChoiseDialog) ((ChoiseDialog) f).getDialog().findViewById(R.id.choise_ok).performClick();
        }
        gl(() -> { });
    }

    /** Opens a palette's custom picker, touches its square at (fx, fy) of its size and closes it. */
    private void pickCustomColor(int picker, float fx, float fy) {
        click(picker);
        // The custom picker opens as a dialog fragment under this tag.
        CustomColorPickerDialog dialog = (CustomColorPickerDialog) activity.getSupportFragmentManager()
                .findFragmentByTag("ColorPickerDialogFragment");
        View square = dialog.getDialog().findViewById(R.id.color_picker_select_color);
        touch(square, ACTION_DOWN, fx * square.getWidth(), fy * square.getHeight());
        touch(square, ACTION_UP, fx * square.getWidth(), fy * square.getHeight());
        // Clicking the preview of the chosen colour closes the picker.
        dialog.getDialog().findViewById(R.id.color_picker_actual_color).performClick();
        gl(() -> { });
    }

    private void assertShareStarted(boolean finished) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(2, share.getIntExtra("INTENT_IMAGE_RESOURCE", 0));
        // The default of !finished makes a missing extra fail the check.
        assertEquals(finished, share.getBooleanExtra("INTENT_COLORING_FINISHED", !finished));
    }

    private void assertArrows(int scrollId, int leftId, int rightId) {
        HorizontalScrollView scroll = activity.findViewById(scrollId);
        // Scroll range: content width minus visible width.
        int end = scroll.getChildAt(0).getWidth() - scroll.getWidth();
        assertTrue(end > 0);
        // Each case holds scroll x, left arrow visibility and right arrow visibility: mid range
        // shows both arrows, the end hides the right one, the start hides the left one.
        int[][] cases = {{end / 2, View.VISIBLE, View.VISIBLE}, {end, View.VISIBLE, View.GONE}, {0, View.GONE, View.VISIBLE}};
        for (int[] c : cases) {
            scroll.scrollTo(c[0], 0);
            assertEquals(c[1], activity.findViewById(leftId).getVisibility());
            assertEquals(c[2], activity.findViewById(rightId).getVisibility());
        }
    }

    private int px(int x, int y) {
        return fragment.mColoringBitmap.getPixel(x, y);
    }

    /** Each x, y pair of the coloring bitmap holds color. */
    private void assertPixels(int color, int... xy) {
        for (int i = 0; i < xy.length; i += 2) {
            // Hex strings make failures readable, and the message names the pixel as x,y.
            assertEquals(xy[i] + "," + xy[i + 1], Integer.toHexString(color), Integer.toHexString(px(xy[i], xy[i + 1])));
        }
    }

    private int id(String name) {
        return id(name, "id");
    }

    private int id(String name, String type) {
        // Resolves a resource by name and type in the app package; getIdentifier gives 0 when none
        // matches.
        return activity.getResources().getIdentifier(name, type, activity.getPackageName());
    }
}
