// Stands in for com.scwang.smartrefresh.layout.SmartRefreshLayout (SmartRefreshLayout 1.x): a container whose
// content, pulled down at its top, starts a refresh and, pulled up at its end, starts a load-more.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshLoadMoreListener listener;
    private boolean refreshing, loading;
    private float downY;
    private final int touchSlop;
    /** How far (px) the content must be pulled before the finger is lifted. */
    private final float pullDistance;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = 60 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Starts a refresh unless one of the two is already running. Returns whether it started.
     */
    public boolean autoRefresh() {
        if (refreshing || loading || listener == null) {
            return false;
        }
        refreshing = true;
        listener.onRefresh(this);
        return true;
    }

    public boolean autoLoadMore() {
        if (refreshing || loading || listener == null) {
            return false;
        }
        loading = true;
        listener.onLoadMore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        refreshing = false;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(boolean success) {
        loading = false;
        return this;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public boolean isLoading() {
        return loading;
    }

    private boolean contentCanScroll(int direction) {
        return getChildCount() > 0 && getChildAt(0).canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            // The pull is taken over only where the content cannot scroll any further that way.
            return (dy > touchSlop && !contentCanScroll(-1)) || (dy < -touchSlop && !contentCanScroll(1));
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > pullDistance) {
                autoRefresh();
            } else if (dy < -pullDistance) {
                autoLoadMore();
            }
        }
        return true;
    }
}
