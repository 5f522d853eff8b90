package com.torretix.main.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Scroller;
import android.widget.SpinnerAdapter;

import java.util.ArrayList;

/**
 * Gallery-like strip (horizontal, or vertical when {@link #mIsVertical} is set) whose centred item
 * is the selected one. Dragging and flinging scroll it; when the motion stops it snaps to the
 * nearest item and reports {@link OnEndFlingListener#onEndFling}. With scroll cycle on, the last
 * item is followed by the first again, and {@link #getSelectedItemPosition()} still returns a
 * position from 0 to count-1. {@link #setSelection(int, boolean)} lays out at once, so
 * {@link #getSelectedView()} is ready right after it.
 */
public class TosGallery extends AdapterView<SpinnerAdapter> {

    public interface OnEndFlingListener {
        void onEndFling(TosGallery v);
    }

    /** Rows shown when the size along the scroll axis is not fixed by the layout. */
    private static final int DEFAULT_VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    /** Scroll direction; subclasses set it in their constructor. */
    protected boolean mIsVertical = false;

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
    private final ArrayList<View> mScrapViews = new ArrayList<View>();

    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private int mLastScrollerY;
    private boolean mMoved;

    private final DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mItemCount = mAdapter.getCount();
            if (!mScrollCycle) {
                mCurrent = Math.max(0, Math.min(mCurrent, mItemCount - 1));
            }
            recycleAll();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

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
                scrollContent((int) (mIsVertical ? distanceY : distanceX));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mMoved = true;
                mLastScrollerY = 0;
                mScroller.fling(0, 0, 0, (int) -(mIsVertical ? velocityY : velocityX), 0, 0,
                        Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2);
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
        for (int i = 0; i < mActiveViews.size(); i++) {
            mActiveViews.valueAt(i).setAlpha(mActiveViews.keyAt(i) == mCurrent ? 1.0F : mUnselectedAlpha);
        }
    }

    @Override
    public SpinnerAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataSetObserver);
        }
        mAdapter = adapter;
        mItemCount = adapter != null ? adapter.getCount() : 0;
        mCurrent = 0;
        mOffset = 0;
        mItemSize = 1;
        mScroller.forceFinished(true);
        mActiveViews.clear();
        mScrapViews.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        layoutChildren();
        requestLayout();
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public View getSelectedView() {
        return mItemCount > 0 ? mActiveViews.get(mCurrent) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return mItemCount > 0 ? realPosition(mCurrent) : INVALID_POSITION;
    }

    @Override
    public void setSelection(int position) {
        setSelection(position, false);
    }

    /**
     * Centres the item at position at once (animate is accepted for the callers' sake; the jump
     * is immediate, as in Gallery).
     */
    public void setSelection(int position, boolean animate) {
        if (mItemCount == 0) {
            return;
        }
        mScroller.forceFinished(true);
        removeCallbacks(mScrollRunnable);
        mCurrent = Math.max(0, Math.min(position, mItemCount - 1));
        mOffset = 0;
        layoutChildren();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mItemCount == 0) {
            return false;
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()
                && mMoved) {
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
        return mItemCount > 0 && (mScrollCycle || (mCurrent + direction >= 0 && mCurrent + direction < mItemCount));
    }

    /**
     * Moves the content by delta pixels (positive brings later items toward the centre). Returns
     * false when an end stopped it.
     */
    private boolean scrollContent(int delta) {
        if (mItemCount == 0) {
            return false;
        }
        boolean free = true;
        mOffset += delta;
        while (mOffset > mItemSize / 2 && canMove(1)) {
            mCurrent++;
            mOffset -= mItemSize;
        }
        while (mOffset < -mItemSize / 2 && canMove(-1)) {
            mCurrent--;
            mOffset += mItemSize;
        }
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

    private void recycleAll() {
        for (int i = 0; i < mActiveViews.size(); i++) {
            mScrapViews.add(mActiveViews.valueAt(i));
        }
        mActiveViews.clear();
    }

    private View obtainView(SparseArray<View> previous, int index) {
        View child = previous.get(index);
        if (child != null) {
            previous.remove(index);
        } else {
            View convertView = mScrapViews.isEmpty() ? null : mScrapViews.remove(mScrapViews.size() - 1);
            child = mAdapter.getView(realPosition(index), convertView, this);
        }
        mActiveViews.put(index, child);
        return child;
    }

    private void measureItem(View child, int crossSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            child.setLayoutParams(lp);
        }
        int axisSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (mIsVertical) {
            child.measure(getChildMeasureSpec(crossSpec, getPaddingLeft() + getPaddingRight(), lp.width), axisSpec);
        } else {
            child.measure(axisSpec, getChildMeasureSpec(crossSpec, getPaddingTop() + getPaddingBottom(), lp.height));
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return mIsVertical
                ? new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int itemWidth = 0;
        int itemHeight = 0;
        if (mItemCount > 0) {
            View child = obtainView(mActiveViews.clone(), mCurrent);
            measureItem(child, mIsVertical ? widthMeasureSpec : heightMeasureSpec);
            itemWidth = child.getMeasuredWidth();
            itemHeight = child.getMeasuredHeight();
        }
        if (mIsVertical) {
            itemHeight = Math.max(itemHeight, mItemSize) * DEFAULT_VISIBLE_ITEMS;
        } else {
            itemWidth = Math.max(itemWidth, mItemSize) * DEFAULT_VISIBLE_ITEMS;
        }
        int width = Math.max(itemWidth + getPaddingLeft() + getPaddingRight(), getSuggestedMinimumWidth());
        int height = Math.max(itemHeight + getPaddingTop() + getPaddingBottom(), getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Places the centred item and as many neighbours as fit, reusing the views of items that stay
     * visible and recycling the rest. Items are spaced by the tallest (widest) item seen so far,
     * so the spacing stays steady while items of other sizes scroll past.
     */
    private void layoutChildren() {
        SparseArray<View> previous = mActiveViews;
        mActiveViews = new SparseArray<View>();
        removeAllViewsInLayout();
        if (mAdapter == null || mItemCount == 0) {
            return;
        }
        int crossSize = mIsVertical ? getWidth() : getHeight();
        // Before the first layout there is no size yet: measure items at their natural size.
        int crossSpec = crossSize > 0 ? MeasureSpec.makeMeasureSpec(crossSize, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int axisSize = mIsVertical ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        int axisCenter = (mIsVertical ? getPaddingTop() : getPaddingLeft()) + axisSize / 2;

        View selected = obtainView(previous, mCurrent);
        measureItem(selected, crossSpec);
        mItemSize = Math.max(mItemSize, mIsVertical ? selected.getMeasuredHeight() : selected.getMeasuredWidth());

        int before = Math.max(0, axisSize) / 2 / mItemSize + 1;
        int after = before;
        if (mScrollCycle) {
            // Never show the same item twice.
            before = Math.min(before, (mItemCount - 1) / 2);
            after = Math.min(after, mItemCount / 2);
        }
        SparseArray<View> shown = new SparseArray<View>();
        for (int k = -before; k <= after; k++) {
            int index = mCurrent + k;
            if (!mScrollCycle && (index < 0 || index >= mItemCount)) {
                continue;
            }
            View child = selected;
            if (k != 0) {
                child = obtainView(previous, index);
                measureItem(child, crossSpec);
                mItemSize = Math.max(mItemSize, mIsVertical ? child.getMeasuredHeight() : child.getMeasuredWidth());
            }
            shown.put(k, child);
        }
        for (int i = 0; i < shown.size(); i++) {
            int k = shown.keyAt(i);
            View child = shown.valueAt(i);
            addViewInLayout(child, -1, child.getLayoutParams(), true);
            int start = axisCenter + k * mItemSize - mOffset - (mIsVertical ? child.getMeasuredHeight()
                    : child.getMeasuredWidth()) / 2;
            if (mIsVertical) {
                int left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()
                        - child.getMeasuredWidth()) / 2;
                child.layout(left, start, left + child.getMeasuredWidth(), start + child.getMeasuredHeight());
            } else {
                int top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()
                        - child.getMeasuredHeight()) / 2;
                child.layout(start, top, start + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
            child.setAlpha(k == 0 ? 1.0F : mUnselectedAlpha);
        }
        for (int i = 0; i < previous.size(); i++) {
            mScrapViews.add(previous.valueAt(i));
        }
    }
}
