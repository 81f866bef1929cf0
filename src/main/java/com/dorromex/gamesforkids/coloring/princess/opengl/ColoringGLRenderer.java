package com.dorromex.gamesforkids.coloring.princess.opengl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the background over the whole view, then the coloring bitmap and the outline as one
 * square quad fitted to the shorter side of the view, scaled and panned. Positions are in
 * normalized device coordinates (-1..1, y up). The pan is kept as a center plus a distance; their
 * sum is the translation of the quad.
 */
public class ColoringGLRenderer implements GLSurfaceView.Renderer {

    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "uniform vec4 uTransform;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    vTexCoord = aTexCoord;\n" +
            "    gl_Position = vec4(aPosition * uTransform.xy + uTransform.zw, 0.0, 1.0);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";

    // A -1..1 square as a triangle strip. The first bitmap row (t = 0) is at the top.
    private static final float[] QUAD_POSITIONS = {
            -1.f, -1.f,
            1.f, -1.f,
            -1.f, 1.f,
            1.f, 1.f
    };
    private static final float[] QUAD_TEX_COORDS = {
            0.f, 1.f,
            1.f, 1.f,
            0.f, 0.f,
            1.f, 0.f
    };

    private static final int TEXTURE_BACKGROUND = 0;
    private static final int TEXTURE_COLORING = 1;
    private static final int TEXTURE_OVERLAY = 2;

    private final FloatBuffer mPositionBuffer;
    private final FloatBuffer mTexCoordBuffer;

    private Bitmap mBackgroundBitmap;
    private Bitmap mColoringBitmap;
    private Bitmap mOverlayBitmap;

    // GL objects of the current surface. They are 0 while there is none.
    private int mProgram;
    private int mPositionHandle;
    private int mTexCoordHandle;
    private int mTransformHandle;
    private int mTextureHandle;
    private final int[] mTextures = new int[3];

    // Set when a bitmap must be uploaded whole, for a new surface or a new bitmap.
    private volatile boolean mBackgroundUpload;
    private volatile boolean mOverlayUpload;
    private volatile boolean mColoringUpload;
    // Set when the coloring bitmap's pixels changed; the next frame re-uploads them.
    private volatile boolean mColoringRefresh;
    // Reused for every coloring upload, it is the largest of the three bitmaps to copy often.
    private ByteBuffer mColoringBuffer;

    // Surface size from onSurfaceChanged, 0 while unknown. Guarded by this.
    private int mWidth;
    private int mHeight;

    // Zoom (1..5) and pan. Guarded by this: the UI thread reads them and calls handleBeginScale.
    private float mScale = 1.f;
    private float mCenterX;
    private float mCenterY;
    private float mDistanceX;
    private float mDistanceY;

    public ColoringGLRenderer(Context context) {
        // The context is not needed to draw; the quad buffers are built once here.
        mPositionBuffer = createFloatBuffer(QUAD_POSITIONS);
        mTexCoordBuffer = createFloatBuffer(QUAD_TEX_COORDS);
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        mBackgroundBitmap = bitmap;
        mBackgroundUpload = true;
    }

    public void setColoringBitmap(Bitmap bitmap) {
        mColoringBitmap = bitmap;
        mColoringUpload = true;
    }

    public void setOverlayBitmap(Bitmap bitmap) {
        mOverlayBitmap = bitmap;
        mOverlayUpload = true;
    }

    /**
     * The coloring bitmap was replaced by a cleared one. It becomes the texture's source and is
     * uploaded whole at the next frame. Runs on the GL thread.
     */
    public void createNewColoringBitmap(Bitmap bitmap) {
        mColoringBitmap = bitmap;
        mColoringUpload = true;
    }

    /** A brush stroke changed the coloring bitmap. Runs on the GL thread. */
    public void pathDrawRefresh() {
        mColoringRefresh = true;
    }

    /** A fill or a clear changed the coloring bitmap. Runs on the GL thread. */
    public void floodFillRefresh() {
        mColoringRefresh = true;
    }

    /**
     * The fragment's view is gone and its GL context with it. Forgets the GL objects, so the
     * next surface creates and uploads everything again. Runs on the UI thread.
     */
    public void onDestroyView() {
        mProgram = 0;
        Arrays.fill(mTextures, 0);
        mColoringBuffer = null;
        mBackgroundUpload = true;
        mOverlayUpload = true;
        mColoringUpload = true;
        mColoringRefresh = false;
    }

    //scale and pan

    /** Restores a saved zoom and pan exactly as they were. */
    public synchronized void setScaleRatioResume(float scale, float centerX, float centerY, float distanceX, float distanceY) {
        mScale = scale;
        mCenterX = centerX;
        mCenterY = centerY;
        mDistanceX = distanceX;
        mDistanceY = distanceY;
    }

    /** Tap zoom: the given center is the whole translation. */
    public synchronized void setScaleRatio(float scale, float centerX, float centerY) {
        mScale = scale;
        mCenterX = centerX;
        mCenterY = centerY;
        mDistanceX = 0.f;
        mDistanceY = 0.f;
        clampDistance();
    }

    /** Pinch zoom: a new center, while the fingers' movement pans on top of it. */
    public synchronized void setScaleRatio(float scale, float centerX, float centerY, float moveX, float moveY) {
        mScale = scale;
        mCenterX = centerX;
        mCenterY = centerY;
        mDistanceX -= moveX;
        mDistanceY -= moveY;
        clampDistance();
    }

    /** Folds the pan into the center, so a new gesture starts from the current translation. */
    public synchronized void handleBeginScale() {
        mCenterX += mDistanceX;
        mCenterY += mDistanceY;
        mDistanceX = 0.f;
        mDistanceY = 0.f;
    }

    /** Pans by a drag, given in normalized units as previous minus current position. */
    public synchronized void handleMove(float dx, float dy) {
        mDistanceX -= dx;
        mDistanceY -= dy;
        clampDistance();
    }

    public synchronized float getCenterX() {
        return mCenterX;
    }

    public synchronized float getCenterY() {
        return mCenterY;
    }

    public synchronized float getDistanceX() {
        return mDistanceX;
    }

    public synchronized float getDistanceY() {
        return mDistanceY;
    }

    /** The quad's translation in normalized device coordinates. */
    public synchronized float getTotalDistanceX() {
        return mCenterX + mDistanceX;
    }

    public synchronized float getTotalDistanceY() {
        return mCenterY + mDistanceY;
    }

    public synchronized int getWidth() {
        return mWidth;
    }

    public synchronized int getHeigh() {
        return mHeight;
    }

    /** Longer side over shorter side of the surface, 1 while its size is unknown. */
    public synchronized float getAspectRatio() {
        if (mWidth == 0 || mHeight == 0) return 1.f;
        return (float) Math.max(mWidth, mHeight) / Math.min(mWidth, mHeight);
    }

    // Half size of the unscaled picture square, in normalized units of each axis.
    private float getFitX() {
        return mWidth > mHeight ? 1.f / getAspectRatio() : 1.f;
    }

    private float getFitY() {
        return mHeight > mWidth ? 1.f / getAspectRatio() : 1.f;
    }

    /**
     * Keeps the picture covering its square: |translation| <= (scale - 1) * fit per axis. Only
     * the distance is changed.
     */
    private void clampDistance() {
        float limitX = (mScale - 1.f) * getFitX();
        float limitY = (mScale - 1.f) * getFitY();

        float totalX = Math.max(-limitX, Math.min(mCenterX + mDistanceX, limitX));
        float totalY = Math.max(-limitY, Math.min(mCenterY + mDistanceY, limitY));

        mDistanceX = totalX - mCenterX;
        mDistanceY = totalY - mCenterY;
    }

    //renderer

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(1.f, 1.f, 1.f, 1.f);
        // The bitmaps are premultiplied.
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        mProgram = createProgram();
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        mTransformHandle = GLES20.glGetUniformLocation(mProgram, "uTransform");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");

        GLES20.glGenTextures(mTextures.length, mTextures, 0);
        for (int texture : mTextures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            // Sizes need not be powers of two, which ES 2.0 allows only with edge clamping.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }

        // A new context has empty textures.
        mBackgroundUpload = true;
        mOverlayUpload = true;
        mColoringUpload = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);

        synchronized (this) {
            mWidth = width;
            mHeight = height;
            // The fit of the square changes with the aspect ratio.
            clampDistance();
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        uploadTextures();

        final float scaleX;
        final float scaleY;
        final float translateX;
        final float translateY;
        synchronized (this) {
            scaleX = mScale * getFitX();
            scaleY = mScale * getFitY();
            translateX = mCenterX + mDistanceX;
            translateY = mCenterY + mDistanceY;
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(mProgram);

        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mPositionBuffer);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordBuffer);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glUniform1i(mTextureHandle, 0);

        drawQuad(TEXTURE_BACKGROUND, 1.f, 1.f, 0.f, 0.f);
        drawQuad(TEXTURE_COLORING, scaleX, scaleY, translateX, translateY);
        if (mOverlayBitmap != null) drawQuad(TEXTURE_OVERLAY, scaleX, scaleY, translateX, translateY);

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
    }

    private void drawQuad(int texture, float scaleX, float scaleY, float translateX, float translateY) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[texture]);
        GLES20.glUniform4f(mTransformHandle, scaleX, scaleY, translateX, translateY);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /**
     * Uploads what changed since the last frame. Flags are cleared before copying, so a change
     * made during the copy is picked up by the next frame.
     */
    private void uploadTextures() {
        if (mBackgroundUpload) {
            mBackgroundUpload = false;
            uploadWhole(TEXTURE_BACKGROUND, mBackgroundBitmap, copyPixels(mBackgroundBitmap, null));
        }

        // Without a picture there is no outline to upload or draw.
        if (mOverlayUpload && mOverlayBitmap != null) {
            mOverlayUpload = false;
            uploadWhole(TEXTURE_OVERLAY, mOverlayBitmap, copyPixels(mOverlayBitmap, null));
        }

        if (mColoringUpload) {
            mColoringUpload = false;
            mColoringRefresh = false;
            mColoringBuffer = copyPixels(mColoringBitmap, mColoringBuffer);
            uploadWhole(TEXTURE_COLORING, mColoringBitmap, mColoringBuffer);
        } else if (mColoringRefresh) {
            mColoringRefresh = false;
            mColoringBuffer = copyPixels(mColoringBitmap, mColoringBuffer);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[TEXTURE_COLORING]);
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, mColoringBitmap.getWidth(), mColoringBitmap.getHeight(),
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mColoringBuffer);
        }
    }

    private void uploadWhole(int texture, Bitmap bitmap, ByteBuffer pixels) {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[texture]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
    }

    /**
     * Copies the bitmap's premultiplied pixels; ARGB_8888 is laid out as RGBA bytes. The buffer
     * given is reused when it is large enough.
     */
    private static ByteBuffer copyPixels(Bitmap bitmap, ByteBuffer buffer) {
        int size = bitmap.getRowBytes() * bitmap.getHeight();
        if (buffer == null || buffer.capacity() < size) {
            buffer = ByteBuffer.allocateDirect(size).order(ByteOrder.nativeOrder());
        }
        buffer.clear();
        bitmap.copyPixelsToBuffer(buffer);
        buffer.rewind();
        return buffer;
    }

    private static int createProgram() {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);

        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);

        // The linked program keeps what it needs; the shaders are freed with it.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    private static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }
}
