package com.dorromex.gamesforkids.coloring.princess.algorithm;

import android.graphics.Bitmap;

import java.util.ArrayDeque;
import java.util.Arrays;

/**
 * Queue based scan-line flood fill of the coloring bitmap. The outline's lines (alpha >= 128)
 * bound every fill. One fill runs at a time; floodFill and floodFillFinish are called back to
 * back from a background thread.
 */
public class QueueLinearFloodFillerSingleton {

    private static final int LINE_ALPHA = 128;

    private static QueueLinearFloodFillerSingleton instance;

    // Outline pixels, read once in setup because the outline never changes.
    private int[] mOutlinePixels;
    private int mOutlineWidth;

    // Coloring pixels of the current fill and the pixels already visited.
    private int[] mPixels;
    private boolean[] mChecked;
    private int mWidth;
    private int mHeight;

    private Bitmap mBitmap;
    private int mFillColor;
    private int mStartColor;

    // Bounds of the filled pixels; mMaxX < mMinX while nothing is filled.
    private int mMinX;
    private int mMaxX;
    private int mMinY;
    private int mMaxY;

    private final ArrayDeque<FloodFillRange> mRanges;

    /** A horizontal run of filled pixels whose rows above and below are still to be scanned. */
    private static class FloodFillRange {
        final int startX;
        final int endX;
        final int y;

        FloodFillRange(int startX, int endX, int y) {
            this.startX = startX;
            this.endX = endX;
            this.y = y;
        }
    }

    private QueueLinearFloodFillerSingleton() {
        mRanges = new ArrayDeque<>();
    }

    public static synchronized QueueLinearFloodFillerSingleton getInstance() {
        if (instance == null) {
            instance = new QueueLinearFloodFillerSingleton();
        }
        return instance;
    }

    /**
     * Reads the outline once and sizes the work arrays by the coloring bitmap. Arrays of the same
     * size are kept, so a fill still running for an earlier screen is not disturbed.
     */
    public synchronized void setup(Bitmap outline, Bitmap coloring) {
        // Without a picture (no outline) nothing but other colours bounds a fill.
        if (outline == null) outline = Bitmap.createBitmap(coloring.getWidth(), coloring.getHeight(), Bitmap.Config.ARGB_8888);
        mOutlineWidth = outline.getWidth();
        int outlineHeight = outline.getHeight();
        mOutlinePixels = new int[mOutlineWidth * outlineHeight];
        outline.getPixels(mOutlinePixels, 0, mOutlineWidth, 0, 0, mOutlineWidth, outlineHeight);

        mWidth = coloring.getWidth();
        mHeight = coloring.getHeight();
        int size = mWidth * mHeight;
        if (mPixels == null || mPixels.length != size) {
            mPixels = new int[size];
            mChecked = new boolean[size];
        }
    }

    /**
     * Fills the 4-connected area around (x, y) that has the start pixel's color and no outline
     * line. The bitmap is read afresh, since strokes and clears change it between fills. The
     * result stays in memory until floodFillFinish.
     */
    public synchronized void floodFill(int x, int y, int color, Bitmap coloringBitmap) {
        mBitmap = coloringBitmap;
        mBitmap.getPixels(mPixels, 0, mWidth, 0, 0, mWidth, mHeight);
        Arrays.fill(mChecked, false);
        mRanges.clear();

        mMinX = mWidth;
        mMaxX = -1;
        mMinY = mHeight;
        mMaxY = -1;

        mFillColor = color;
        int index = y * mWidth + x;
        mStartColor = mPixels[index];

        // A tap on a line, or on an area that already has this color, fills nothing.
        if (isLine(x, y) || mStartColor == mFillColor) return;

        linearFill(x, y);

        while (!mRanges.isEmpty()) {
            FloodFillRange range = mRanges.poll();

            int upY = range.y - 1;
            int downY = range.y + 1;
            for (int i = range.startX; i <= range.endX; i++) {
                if (upY >= 0 && canFill(i, upY)) linearFill(i, upY);
                if (downY < mHeight && canFill(i, downY)) linearFill(i, downY);
            }
        }
    }

    /**
     * Writes the filled pixels back into the bitmap given to floodFill. Only the rectangle that
     * holds them is written, so strokes made elsewhere meanwhile are kept.
     */
    public synchronized void floodFillFinish() {
        if (mMaxX < mMinX) return;

        int width = mMaxX - mMinX + 1;
        int height = mMaxY - mMinY + 1;
        mBitmap.setPixels(mPixels, mMinY * mWidth + mMinX, mWidth, mMinX, mMinY, width, height);
    }

    /**
     * Fills left and right from (x, y) as far as the area goes and queues the run.
     */
    private void linearFill(int x, int y) {
        int rowStart = y * mWidth;

        int left = x;
        while (true) {
            fillPixel(rowStart + left);
            left--;
            if (left < 0 || !canFill(left, y)) break;
        }
        left++;

        int right = x;
        while (true) {
            right++;
            if (right >= mWidth || !canFill(right, y)) break;
            fillPixel(rowStart + right);
        }
        right--;

        if (left < mMinX) mMinX = left;
        if (right > mMaxX) mMaxX = right;
        if (y < mMinY) mMinY = y;
        if (y > mMaxY) mMaxY = y;

        mRanges.offer(new FloodFillRange(left, right, y));
    }

    private void fillPixel(int index) {
        mPixels[index] = mFillColor;
        mChecked[index] = true;
    }

    private boolean canFill(int x, int y) {
        int index = y * mWidth + x;
        return !mChecked[index] && mPixels[index] == mStartColor && !isLine(x, y);
    }

    private boolean isLine(int x, int y) {
        return (mOutlinePixels[y * mOutlineWidth + x] >>> 24) >= LINE_ALPHA;
    }
}
