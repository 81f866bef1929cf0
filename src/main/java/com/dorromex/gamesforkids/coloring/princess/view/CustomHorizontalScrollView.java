package com.dorromex.gamesforkids.coloring.princess.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * A HorizontalScrollView that reports, as it scrolls, whether it is at its left end, its right
 * end or in between.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

    public interface CustomScrollListener {
        void onLeftReached();
        void onRightReached();
        void onNonReached();
    }

    private CustomScrollListener mListener;

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomScrollListener(CustomScrollListener listener) {
        mListener = listener;
    }

    /**
     * True when the child's right edge is visible, that is no more can be scrolled to the right.
     */
    public boolean hasReachedEnd() {
        View child = getChildAt(0);
        return child.getRight() <= getWidth() + getScrollX();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The view is inflated before its listener is set.
        if (mListener == null) return;

        if (l == 0) {
            mListener.onLeftReached();
        } else if (hasReachedEnd()) {
            mListener.onRightReached();
        } else {
            mListener.onNonReached();
        }
    }
}
