package com.torretix.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

/**
 * Vertical strip whose centred item is the selected one. Dragging and flinging scroll it; when the
 * motion stops it snaps to the nearest item and reports {@link OnEndFlingListener#onEndFling}.
 * With scroll cycle on, the last item is followed by the first again, and
 * {@link #getSelectedItemPosition()} still returns a position from 0 to count-1.
 * {@link #setSelection(int, boolean)} lays out at once, so {@link #getSelectedView()} is ready right
 * after it.
 */
public class TosGallery extends AdapterView<SpinnerAdapter> {

    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }

    private static final int SNAP_DURATION = 200;

    private SpinnerAdapter mAdapter;
    private int mItemCount;
    private boolean mScrollCycle = false;
    private float mUnselectedAlpha = 1.0F;
    private OnEndFlingListener mOnEndFlingListener;

    /** Index of the centred item; leaves 0..count-1 while cycling (the item is that index mod count). */
    private int mCurrent;
    /** How far the content has moved past the centred item, toward later items, in pixels. */
    private int mOffset;
    private int mItemSize = 1;

    /** Child views by index, kept across layouts so a view stays the same object while visible. */
    private SparseArray<View> mActiveViews = new SparseArray<View>();

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private int mLastScrollerY;
    private boolean mMoved;
    private boolean mStopped;

    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                int y = mScroller.getCurrY();
                if (!scrollContent(y - mLastScrollerY)) {
                    // Reached an end (no cycling): stop the fling there.
                    mScroller.forceFinished(true);
                }
                mLastScrollerY = y;
                postOnAnimation(this);
            } else if (mOffset != 0) {
                snapToCurrent();
            } else if (mOnEndFlingListener != null) {
                mOnEndFlingListener.onEndFling(TosGallery.this);
            }
        }
    };

    public TosGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mStopped = !mScroller.isFinished();
                mScroller.forceFinished(true);
                removeCallbacks(mScrollRunnable);
                mMoved = false;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (!mMoved && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                mMoved = true;
                scrollContent((int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mMoved = true;
                mLastScrollerY = 0;
                mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
                postOnAnimation(mScrollRunnable);
                return true;
            }
        });
    }

    public void setOnEndFlingListener(OnEndFlingListener listener) {
        mOnEndFlingListener = listener;
    }

    public void setScrollCycle(boolean scrollCycle) {
        mScrollCycle = scrollCycle;
    }

    public void setUnselectedAlpha(float unselectedAlpha) {
        mUnselectedAlpha = unselectedAlpha;
        layoutChildren();
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        mAdapter = adapter;
        mItemCount = adapter.getCount();
        mActiveViews.clear();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mActiveViews.get(mCurrent);
    }

    @Override
    public int getSelectedItemPosition() {
        return realPosition(mCurrent);
    }

    @Override
    public void setSelection(int position) {
        mScroller.forceFinished(true);
        removeCallbacks(mScrollRunnable);
        mCurrent = Math.max(0, Math.min(position, mItemCount - 1));
        mOffset = 0;
        layoutChildren();
        invalidate();
    }

    /**
     * Centres the item at position at once (the jump is immediate, as in Gallery).
     */
    public void setSelection(int position, boolean animate) {
        setSelection(position);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()
                && (mMoved || mStopped)) {
            // Released without a fling.
            snapToCurrent();
        }
        return true;
    }

    private void snapToCurrent() {
        mLastScrollerY = 0;
        mScroller.startScroll(0, 0, 0, -mOffset, SNAP_DURATION);
        postOnAnimation(mScrollRunnable);
    }

    private boolean canMove(int direction) {
        return mScrollCycle || (mCurrent + direction >= 0 && mCurrent + direction < mItemCount);
    }

    /**
     * Moves the content by delta pixels (positive brings later items toward the centre). Returns
     * false when an end stopped it.
     */
    private boolean scrollContent(int delta) {
        mOffset += delta;
        while (mOffset > mItemSize / 2 && canMove(1)) {
            mCurrent++;
            mOffset -= mItemSize;
        }
        while (mOffset < -mItemSize / 2 && canMove(-1)) {
            mCurrent--;
            mOffset += mItemSize;
        }
        boolean free = true;
        if ((mOffset > 0 && !canMove(1)) || (mOffset < 0 && !canMove(-1))) {
            mOffset = 0;
            free = false;
        }
        layoutChildren();
        invalidate();
        return free;
    }

    private int realPosition(int index) {
        return ((index % mItemCount) + mItemCount) % mItemCount;
    }

    /**
     * The view for index: the one already shown for it, else a new one from the adapter. Measured
     * to this view's width (natural width before the first layout) and the item's own height.
     */
    private View obtainView(SparseArray<View> previous, int index) {
        View child = previous.get(index);
        if (child == null) {
            child = mAdapter.getView(realPosition(index), null, this);
        }
        mActiveViews.put(index, child);
        LayoutParams lp = child.getLayoutParams();
        int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
        return child;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Places the centred item and as many neighbours as fit, one item height apart, reusing the
     * views of items that stay visible.
     */
    private void layoutChildren() {
        SparseArray<View> previous = mActiveViews;
        mActiveViews = new SparseArray<View>();
        removeAllViewsInLayout();
        if (mAdapter == null || mItemCount == 0) {
            return;
        }
        int axisSize = getHeight() - getPaddingTop() - getPaddingBottom();
        int axisCenter = getPaddingTop() + axisSize / 2;
        mItemSize = Math.max(1, obtainView(previous, mCurrent).getMeasuredHeight());

        int before = Math.max(0, axisSize) / 2 / mItemSize + 1;
        int after = before;
        if (mScrollCycle) {
            // Never show the same item twice.
            before = Math.min(before, (mItemCount - 1) / 2);
            after = Math.min(after, mItemCount / 2);
        }
        for (int k = -before; k <= after; k++) {
            int index = mCurrent + k;
            if (!mScrollCycle && (index < 0 || index >= mItemCount)) {
                continue;
            }
            View child = k == 0 ? mActiveViews.get(index) : obtainView(previous, index);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            int top = axisCenter + k * mItemSize - mOffset - child.getMeasuredHeight() / 2;
            int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()
                    - child.getMeasuredWidth()) / 2;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            child.setAlpha(k == 0 ? 1.0F : mUnselectedAlpha);
        }
    }
}
