/* Stand-in for the SwipeToLoadLayout library (not served): a small working replacement. */
package com.aspsine.swipetoloadlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds a scrolling content child (id {@code swipe_target}, else the first child). Pulling it
 * down at its top, or up at its end, past a threshold starts refreshing or loading more and calls
 * the matching listener; setRefreshing(true) / setLoadingMore(true) do the same, and
 * setRefreshing(false) / setLoadingMore(false) end them.
 */
public class SwipeToLoadLayout extends FrameLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loadingMore;
    private final int targetId;
    private final int touchSlop;
    private final float threshold;
    private float downY;
    private int dragDirection; // 1 pulling down (refresh), -1 pulling up (load more), 0 none

    public SwipeToLoadLayout(Context context) {
        this(context, null);
    }

    public SwipeToLoadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No refresh header or load-more footer is looked up or shown here; only the content view
     * moves. The SwipeToLoadLayout library takes children with the ids swipe_refresh_header and
     * swipe_load_more_footer and drives them as triggers while the content is pulled.
     */
    public SwipeToLoadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        targetId = getResources().getIdentifier("swipe_target", "id", context.getPackageName());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 64 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing == this.refreshing) {
            return;
        }
        if (refreshing && (refreshListener == null || loadingMore)) {
            return;
        }
        this.refreshing = refreshing;
        if (refreshing) {
            refreshListener.onRefresh();
        }
    }

    public void setLoadingMore(boolean loadingMore) {
        if (loadingMore == this.loadingMore) {
            return;
        }
        if (loadingMore && (loadMoreListener == null || refreshing)) {
            return;
        }
        this.loadingMore = loadingMore;
        if (loadingMore) {
            loadMoreListener.onLoadMore();
        }
    }

    private View target() {
        View target = targetId != 0 ? findViewById(targetId) : null;
        if (target == null && getChildCount() > 0) {
            target = getChildAt(0);
        }
        return target;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        if (target == null || refreshing || loadingMore) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && refreshListener != null && !target.canScrollVertically(-1)) {
                    dragDirection = 1;
                } else if (dy < -touchSlop && loadMoreListener != null && !target.canScrollVertically(1)) {
                    dragDirection = -1;
                }
                break;
        }
        return dragDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View target = target();
        if (target == null || dragDirection == 0) {
            return false;
        }
        float dy = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half speed, only in the pulled direction.
                target.setTranslationY(dragDirection > 0 ? Math.max(0, dy / 2) : Math.min(0, dy / 2));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP
                        && Math.abs(target.getTranslationY()) >= threshold / 2;
                target.animate().translationY(0).setDuration(200).start();
                int direction = dragDirection;
                dragDirection = 0;
                if (released && direction > 0) {
                    setRefreshing(true);
                } else if (released) {
                    setLoadingMore(true);
                }
                break;
        }
        return true;
    }
}
