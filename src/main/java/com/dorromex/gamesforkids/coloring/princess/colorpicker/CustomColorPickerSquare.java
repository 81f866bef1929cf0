package com.dorromex.gamesforkids.coloring.princess.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * The saturation (left to right, 0..1) by value (top to bottom, 1..0) square of one hue.
 */
public class CustomColorPickerSquare extends View {

    private final Paint mPaint = new Paint();
    // Full saturation and value, so it converts to the pure hue color.
    private final float[] mColor = {0.f, 1.f, 1.f};
    // Set when the hue or the size changed; onDraw then builds the shader again.
    private boolean mShaderDirty = true;

    public CustomColorPickerSquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Before API 28 hardware drawing cannot compose two gradients.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public void setHue(float hue) {
        mColor[0] = hue;
        mShaderDirty = true;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mShaderDirty = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mShaderDirty) {
            // White to black from top to bottom, multiplied by white to the hue from left to
            // right.
            Shader value = new LinearGradient(0.f, 0.f, 0.f, getHeight(), Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            Shader saturation = new LinearGradient(0.f, 0.f, getWidth(), 0.f, Color.WHITE, Color.HSVToColor(mColor), Shader.TileMode.CLAMP);
            mPaint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
            mShaderDirty = false;
        }

        canvas.drawRect(0.f, 0.f, getWidth(), getHeight(), mPaint);
    }
}
