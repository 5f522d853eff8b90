package com.torretix.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;

/**
 * Vertical layout around an AdapterView that adds pull-down refresh and pull-up load-more. A
 * header sits above the content and a footer below it, both pushed out of sight by a negative
 * top margin on the header. Pulling at the list's top (or at its bottom) shifts that margin; a
 * pull past the header's (footer's) height fires the listener, and the header (footer) stays
 * visible with its progress bar until {@link #onHeaderRefreshFinish()}
 * ({@link #onFooterLoadFinish()}).
 */
public class KstPullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(KstPullToRefreshView view);
    }

    public interface OnFooterLoadListener {
        void onFooterLoad(KstPullToRefreshView view);
    }

    private static final int PULL_UP_STATE = 0;
    private static final int PULL_DOWN_STATE = 1;
    /** Only this share of the finger's travel moves the header, so pulling feels elastic. */
    private static final float PULL_RATIO = 0.5F;

    private KstListViewHeader mHeaderView;
    private KstListViewFooter mFooterView;
    private AdapterView<?> mAdapterView;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    private int mTouchSlop;
    private int mLastMotionY;
    private int mDownY;
    private int mPullState;
    private boolean mHeaderRefreshing = false;
    private boolean mFooterLoading = false;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterLoadListener mOnFooterLoadListener;

    public KstPullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new KstListViewHeader(context);
        mHeaderViewHeight = mHeaderView.getHeaderHeight();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, params);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AdapterView<?>) {
                mAdapterView = (AdapterView<?>) child;
                break;
            }
        }
        mFooterView = new KstListViewFooter(getContext());
        mFooterView.setState(KstListViewFooter.STATE_READY);
        mFooterViewHeight = mFooterView.getFooterHeight();
        // Exact height: the content above already fills this layout, so WRAP_CONTENT would get 0.
        addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mDownY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isRefreshViewScroll(y - mDownY)) {
                    mLastMotionY = y;
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                mDownY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mHeaderRefreshing || mFooterLoading) {
                    break;
                }
                if (getHeaderTopMargin() == -mHeaderViewHeight && !isRefreshViewScroll(y - mDownY)) {
                    // Not pulling yet (no child took the gesture and the list is not at an end).
                    break;
                }
                int deltaY = y - mLastMotionY;
                mLastMotionY = y;
                if (mPullState == PULL_DOWN_STATE) {
                    headerPrepareToRefresh(deltaY);
                } else {
                    footerPrepareToLoad(deltaY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHeaderRefreshing || mFooterLoading) {
                    break;
                }
                int topMargin = getHeaderTopMargin();
                if (topMargin == -mHeaderViewHeight) {
                    // No pull happened.
                    break;
                }
                if (mPullState == PULL_DOWN_STATE && topMargin >= 0) {
                    headerRefreshing();
                } else if (mPullState == PULL_UP_STATE && topMargin <= -(mHeaderViewHeight + mFooterViewHeight)) {
                    footerLoading();
                } else {
                    setHeaderTopMargin(-mHeaderViewHeight);
                    mHeaderView.setState(KstListViewHeader.STATE_NORMAL);
                }
                break;
        }
        return true;
    }

    /**
     * Decides whether a vertical move of deltaY starts a pull, and which one.
     */
    private boolean isRefreshViewScroll(int deltaY) {
        if (mHeaderRefreshing || mFooterLoading || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        if (deltaY > 0 && mOnHeaderRefreshListener != null && isAtTop()) {
            mPullState = PULL_DOWN_STATE;
            return true;
        }
        if (deltaY < 0 && mOnFooterLoadListener != null && isAtBottom()) {
            mPullState = PULL_UP_STATE;
            return true;
        }
        return false;
    }

    private boolean isAtTop() {
        if (mAdapterView.getVisibility() != View.VISIBLE || mAdapterView.getChildCount() == 0) {
            // Nothing to scroll (the empty view shows instead): pulling down still refreshes.
            return true;
        }
        return mAdapterView.getFirstVisiblePosition() == 0
                && mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
    }

    private boolean isAtBottom() {
        if (mAdapterView.getVisibility() != View.VISIBLE || mAdapterView.getChildCount() == 0) {
            return false;
        }
        View lastChild = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
        return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                && lastChild.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
    }

    private void headerPrepareToRefresh(int deltaY) {
        int newTopMargin = Math.max(-mHeaderViewHeight, (int) (getHeaderTopMargin() + deltaY * PULL_RATIO));
        setHeaderTopMargin(newTopMargin);
        mHeaderView.setState(newTopMargin >= 0 ? KstListViewHeader.STATE_READY : KstListViewHeader.STATE_NORMAL);
    }

    private void footerPrepareToLoad(int deltaY) {
        int newTopMargin = Math.min(-mHeaderViewHeight, (int) (getHeaderTopMargin() + deltaY * PULL_RATIO));
        newTopMargin = Math.max(newTopMargin, -(mHeaderViewHeight + mFooterViewHeight));
        mFooterView.show();
        setHeaderTopMargin(newTopMargin);
    }

    private void headerRefreshing() {
        mHeaderRefreshing = true;
        mHeaderView.setState(KstListViewHeader.STATE_REFRESHING);
        setHeaderTopMargin(0);
        mOnHeaderRefreshListener.onHeaderRefresh(this);
    }

    private void footerLoading() {
        mFooterLoading = true;
        mFooterView.setState(KstListViewFooter.STATE_LOADING);
        setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
        mOnFooterLoadListener.onFooterLoad(this);
    }

    /**
     * Hides the header again after a refresh. Safe to call at any time; it does nothing unless a
     * refresh is showing.
     */
    public void onHeaderRefreshFinish() {
        if (!mHeaderRefreshing) {
            return;
        }
        mHeaderRefreshing = false;
        setHeaderTopMargin(-mHeaderViewHeight);
        mHeaderView.setState(KstListViewHeader.STATE_NORMAL);
        mHeaderView.setRefreshTime();
    }

    /**
     * Hides the footer again after loading more. Safe to call at any time.
     */
    public void onFooterLoadFinish() {
        if (!mFooterLoading) {
            return;
        }
        mFooterLoading = false;
        setHeaderTopMargin(-mHeaderViewHeight);
        mFooterView.setState(KstListViewFooter.STATE_READY);
    }

    private int getHeaderTopMargin() {
        return ((LinearLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
        mOnHeaderRefreshListener = headerRefreshListener;
    }

    public void setOnFooterLoadListener(OnFooterLoadListener footerLoadListener) {
        mOnFooterLoadListener = footerLoadListener;
    }

    public KstListViewHeader getHeaderView() {
        return mHeaderView;
    }

    public KstListViewFooter getFooterView() {
        return mFooterView;
    }
}
