// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout): a FrameLayout around one content view;
// a pull down at the content's top calls onRefresh, a pull up at its end calls onLoadMore (on release).
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.api.ScrollBoundaryDecider;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private OnRefreshListener refresh;
    private OnLoadMoreListener loadMore;
    private ScrollBoundaryDecider decider;
    private boolean whenNotFull = true, noMore;
    private final int slop;
    private float downY;
    private boolean pulling, pullDown;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private View content() {
        return getChildAt(0);
    }

    private boolean canRefresh() {
        View c = content();
        return refresh != null && c != null && (decider != null ? decider.canRefresh(c) : !c.canScrollVertically(-1));
    }

    private boolean canLoadMore() {
        View c = content();
        return loadMore != null && !noMore && c != null
                && (whenNotFull || c.canScrollVertically(-1) || c.canScrollVertically(1))
                && (decider != null ? decider.canLoadMore(c) : !c.canScrollVertically(1));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            pulling = false;
        }
        float dy = e.getY() - downY;
        if (!pulling && action == MotionEvent.ACTION_MOVE && (dy > slop && canRefresh() || dy < -slop && canLoadMore())) {
            pulling = true;
            pullDown = dy > 0;
            MotionEvent cancel = MotionEvent.obtain(e);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        if (!pulling) {
            super.dispatchTouchEvent(e);
            return true;
        }
        View c = content();
        c.setTranslationY(action == MotionEvent.ACTION_MOVE ? dy / 2 : 0);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            if (action == MotionEvent.ACTION_UP && pullDown && dy > slop) refresh.onRefresh(this);
            else if (action == MotionEvent.ACTION_UP && !pullDown && dy < -slop) loadMore.onLoadMore(this);
        }
        return true;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        refresh = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMore = listener;
        return this;
    }

    @Override
    public RefreshLayout setScrollBoundaryDecider(ScrollBoundaryDecider decider) {
        this.decider = decider;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMoreWhenContentNotFull(boolean enabled) {
        whenNotFull = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        noMore = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // This does nothing in this stub, which keeps no refreshing state, so a new pull can fire
        // again at once; in the library it ends the header's refresh state and animation, and
        // finishLoadmore does the same for the footer.
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore() {
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        return setNoMoreData(true);
    }

    @Override
    public boolean autoRefresh() {
        if (refresh == null) return false;
        // This calls onRefresh at once on the calling thread; the library first animates the
        // header open and calls onRefresh afterwards.
        refresh.onRefresh(this);
        return true;
    }
}
