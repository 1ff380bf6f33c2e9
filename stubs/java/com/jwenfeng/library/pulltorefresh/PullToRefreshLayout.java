// Stand-in for jwenfeng's PullToRefresh (com.jwenfeng.library.pulltorefresh), which no registry
// serves: a layout around one scrolling child. Pulling the child down at its top (when refresh is
// on) or up at its end (when load-more is on) moves it with the finger; let go far enough and the
// listener is told, and the child springs back.
package com.jwenfeng.library.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullToRefreshLayout extends FrameLayout {

    private final int mTouchSlop;
    private final int mTrigger;
    private boolean mCanRefresh = true;
    private boolean mCanLoadMore = true;
    private BaseRefreshListener mListener;
    private float mDownY;
    private boolean mDragging;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = Math.round(60 * getResources().getDisplayMetrics().density);
    }

    public void setCanRefresh(boolean canRefresh) {
        mCanRefresh = canRefresh;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        mCanLoadMore = canLoadMore;
    }

    public void setRefreshListener(BaseRefreshListener listener) {
        mListener = listener;
    }

    private View child() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    /** Whether a drag of dy (down > 0) pulls the child instead of scrolling it. */
    private boolean pulls(float dy) {
        View child = child();
        if (child == null) return false;
        if (dy > 0) return mCanRefresh && !child.canScrollVertically(-1);
        return mCanLoadMore && !child.canScrollVertically(1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (Math.abs(dy) > mTouchSlop && pulls(dy)) mDragging = true;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View child = child();
        if (child == null) return super.onTouchEvent(event);
        float dy = event.getY() - mDownY;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                child.setTranslationY(pulls(dy) ? dy / 2 : 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float pulled = child.getTranslationY();
                child.animate().translationY(0).setDuration(200).start();
                mDragging = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mListener != null
                        && Math.abs(pulled) >= mTrigger) {
                    if (pulled > 0) mListener.refresh();
                    else mListener.loadMore();
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
