/*
 * Dialog fragment for picking a colour in HSV. The starting colour and a brush flag come from the
 * fragment arguments. The colour is converted into currentColorHsv, which both touch handlers edit
 * in place. Touches on the square set saturation from x and value from y (top is brightest);
 * touches on the strip set hue from right to left. Each touch repaints the preview circle and
 * updates mActualColor. Cursor positions are derived back from the HSV values once the first
 * layout has given the views their sizes. Any dismissal reports the last previewed colour and the
 * unchanged flag to the listener.
 */
package com.dorromex.gamesforkids.coloring.princess.colorpicker;

import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.dorromex.gamesforkids.coloring.princess.R;
import com.dorromex.gamesforkids.coloring.princess.utility.MySoundManager;

public class CustomColorPickerDialog extends DialogFragment {
    private ImageView mSelectColorCursor;
    private int mActualColor;
    private View mActualSelectedColorView;
    private CustomColorPickerListener mListener;
    private CustomColorPickerSquare mSelectColorBgr;
    private ImageView mHueCursor;
    private ImageView mHueBgrView;
    /**
     * Never changed here. It is only handed back in onColorPick so the caller knows which tool
     * opened the picker.
     */
    private boolean mFromBrush;

    //reuse vars
    final float[] currentColorHsv = new float[3];
    private RelativeLayout mHueBgrRootView;
    private View mRootView;

    /**
     * Values go into arguments so they survive fragment recreation. The listener does not, and
     * must be set again after recreation.
     */
    public static CustomColorPickerDialog newInstance(int color, boolean fromBirush) {
        CustomColorPickerDialog fragment = new CustomColorPickerDialog();
        Bundle b = new Bundle();
        b.putInt("init_color", color);
        b.putBoolean("init_brush_from", fromBirush);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the colour stays 0, which converts to hue, saturation and value all 0,
        // and the flag stays false.
        if (getArguments() != null) {
            mActualColor = getArguments().getInt("init_color");
            mFromBrush = getArguments().getBoolean("init_brush_from");
        }
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.dialog_custom_color_picker, container);
        // The root covers the area around the panel, so a tap outside the panel plays a tap sound
        // and closes the dialog.
        mRootView.setOnClickListener(v -> {
            MySoundManager.getInstance(getActivity()).playTap();
            dismiss();
        });

        // Consumes taps on the panel so they do not reach the root's dismiss handler.
        mRootView.findViewById(R.id.color_picker_bgr_root).setOnClickListener(v -> {
            //block click listener
        });

        mActualSelectedColorView = mRootView.findViewById(R.id.color_picker_actual_color);
        setActualColor(mActualColor);
        mActualSelectedColorView.setOnClickListener(v -> {
            MySoundManager.getInstance(getActivity()).playTap();
            dismiss();
        });

        mSelectColorCursor = mRootView.findViewById(R.id.color_picker_select_cursor);
        mSelectColorBgr = mRootView.findViewById(R.id.color_picker_select_color);

        mHueCursor = mRootView.findViewById(R.id.hue_cursor);
        mHueBgrView = mRootView.findViewById(R.id.hue_bgr);
        mHueBgrRootView = mRootView.findViewById(R.id.hue_bgr_root);

        // Seeds the shared HSV array from the starting colour before the square's hue and the
        // cursors are derived from it.
        Color.colorToHSV(mActualColor, currentColorHsv);

        mSelectColorBgr.setHue(getHue());

        mSelectColorBgr.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE
                    || event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_UP) {

                float x = event.getX();
                float y = event.getY();

                // Clamps the touch to the square's bounds, so dragging past an edge pins the value
                // at that edge.
                if (x < 0.f) {
                    x = 0.f;
                }
                if (x > mSelectColorBgr.getWidth()) {
                    x = mSelectColorBgr.getWidth();
                }

                if (y < 0.f) {
                    y = 0.f;
                }
                if (y > mSelectColorBgr.getHeight()) {
                    y = mSelectColorBgr.getHeight();

                }
                // Saturation is x/width and value is 1 - y/height. For example, on a 200×200
                // square, a touch at x=50, y=150 gives saturation 0.25 and value 0.25.
                setSat((1.f / (mSelectColorBgr.getWidth())) * x);
                setVal(1.f - ((1.f / (mSelectColorBgr.getHeight())) * y));

                moveSelectColorCursor();
                setActualColor(getColor());

                return true;
            } else {
                return false;
            }
        });

        mHueBgrView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_MOVE
                    || event.getAction() == MotionEvent.ACTION_DOWN
                    || event.getAction() == MotionEvent.ACTION_UP) {

                float x = event.getX();

                if (x < 0.f) {
                    x = 0.f;
                }
                if (x > mHueBgrView.getWidth()) {
                    // Past the right edge x becomes just under the width, giving a hue just above
                    // 0. For example, on a 300 px strip, x=75 gives 360 - 1.2×75 = 270, and x=0
                    // gives 360, which is then wrapped to 0.
                    x = mHueBgrView.getWidth() - 0.001f;
                }
                float hue = 360.f - 360.f / mHueBgrView.getWidth() * x;

                //a hue of 360 wraps around to 0
                if (hue == 360.f) {
                    hue = 0.f;
                }
                setHue(hue);
                // Redraws the square for the new hue, while saturation and value stay as they
                // were.
                mSelectColorBgr.setHue(getHue());
                moveHueCursor();
                setActualColor(getColor());
                return true;
            } else {
                return false;
            }
        });


        // Widths and positions are 0 before layout, so the cursors are placed after the first
        // pass. The listener then removes itself so later layouts do not reposition them.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                moveHueCursor();
                moveSelectColorCursor();
                removeOnGlobalLayoutListener(mRootView, this);
            }
        });

        return mRootView;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Runs for every dismissal, including the back button, with no cancel case. The listener
        // always receives mActualColor, even if it was never changed.
        super.onDismiss(dialog);
        if (mListener != null) {
            mListener.onColorPick(mActualColor, mFromBrush);
        }
    }

    public interface CustomColorPickerListener {
        void onColorPick(int color, boolean fromBrush);
    }

    private void setActualColor(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        mActualSelectedColorView.setBackground(circle);
        // Keeps mActualColor in step with the preview so onDismiss reports what was last shown.
        mActualColor = color;
    }

    private void removeOnGlobalLayoutListener(View v, ViewTreeObserver.OnGlobalLayoutListener listener) {
        v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    protected void moveHueCursor() {
        // Inverse of the hue touch mapping: on a 300 px strip, hue 270 gives x = 300 - 225 = 75.
        // Hue 0 gives x equal to the width, which is moved to 0, the left end.
        float x = mHueBgrView.getWidth() - (getHue() * mHueBgrView.getWidth() / 360);
        if (x == mHueBgrView.getWidth()) {
            x = 0;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHueCursor.getLayoutParams();
        // Subtracting half the cursor size centres the cursor horizontally on x.
        params.leftMargin = (int) (mHueBgrView.getLeft() + x -
                getResources().getDimension(R.dimen.color_picker_hue_cursor_size) / 2 - mHueBgrRootView.getPaddingLeft());

        // Centres the cursor vertically on the strip's top edge, using its measured height.
        params.topMargin = (int) (mHueBgrView.getTop() - (mHueCursor.getMeasuredHeight() / 2f) - mHueBgrRootView.getPaddingTop());

        mHueCursor.setLayoutParams(params);
    }

    protected void moveSelectColorCursor() {
        // Inverse of the square's touch mapping: saturation 0.25 on a 200 px width gives x=50, and
        // value 0.25 on a 200 px height gives y=150.
        float x = getSat() * mSelectColorBgr.getWidth();
        float y = (1f - getVal()) * mSelectColorBgr.getHeight();

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSelectColorCursor.getLayoutParams();
        params.leftMargin = (int) (mSelectColorBgr.getLeft() + x -
                getResources().getDimension(R.dimen.color_picker_cursor_size) / 2);

        params.topMargin = (int) (mSelectColorBgr.getTop() + y -
                getResources().getDimension(R.dimen.color_picker_cursor_size) / 2);

        mSelectColorCursor.setLayoutParams(params);
    }

    private int getColor() {
        return Color.HSVToColor(currentColorHsv);
    }

    private float getHue() {
        return currentColorHsv[0];
    }

    private float getSat() {
        return currentColorHsv[1];
    }

    private float getVal() {
        return currentColorHsv[2];
    }

    private void setHue(float hue) {
        this.currentColorHsv[0] = hue;
    }

    private void setSat(float sat) {
        // Only the upper bound is clamped here, because the touch handler already stops x and y
        // from going below 0.
        if (sat > 1.f) {
            sat = 1.f;
        }
        this.currentColorHsv[1] = sat;
    }

    private void setVal(float val) {
        if (val > 1.f) {
            val = 1.f;
        }
        this.currentColorHsv[2] = val;
    }

    public void setListener(CustomColorPickerListener listener) {
        this.mListener = listener;
    }
}
