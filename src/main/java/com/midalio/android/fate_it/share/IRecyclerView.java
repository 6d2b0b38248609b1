/*
 * Wraps the caller's adapter in an internal adapter that adds a header row at position 0 and a
 * footer row at the end, so every inner position shifts by one. Touch handling grows the header by
 * a damped share of the finger's travel; on release the header either starts a refresh or
 * collapses. setRefreshing is the only place that sets the refreshing flag and calls the refresh
 * listener. A scroll listener calls onLoadMore when scrolling stops at the bottom. Only
 * setIAdapter installs the wrapper and the position-shifting observer, so a plain setAdapter
 * bypasses both.
 */
package com.midalio.android.fate_it.share;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView with pull-to-refresh and load-more. The adapter given to setIAdapter is shown
 * between a refresh header (pulled open from the top; letting go past its height calls
 * onRefresh) and a LoadMoreFooterView; scrolling to the end calls onLoadMore.
 */
public class IRecyclerView extends RecyclerView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /**
     * The inner adapter must not use these two view types, or onCreateViewHolder would hand it the
     * header or footer view.
     */
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1;
    /**
     * Finger travel is divided by this, so a 90 px pull grows the header by 50 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private final TextView refreshHeader;
    private final LoadMoreFooterView loadMoreFooter;
    /**
     * 60 dp in pixels, e.g. 180 px at density 3.0; releasing the header at this height or more
     * starts a refresh.
     */
    private final int refreshHeight;
    private Adapter inner;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    /**
     * True from setRefreshing(true) until setRefreshing(false); while it is true, pulling and
     * load-more are blocked.
     */
    private boolean refreshing;
    /**
     * -1 means no gesture is in progress; it is reset on every action other than down and move.
     */
    private float lastY = -1;

    public IRecyclerView(Context context) {
        this(context, null);
    }

    public IRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        // Starts at height 0, so the header row is present but invisible until it is pulled.
        refreshHeader.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        loadMoreFooter = new LoadMoreFooterView(context);
        loadMoreFooter.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Load-more fires only when scrolling is idle, no refresh is running, the list
                // cannot scroll further down and the wrapper holds more than the header and
                // footer; an empty inner list gives a count of 2 and is skipped.
                if (newState == SCROLL_STATE_IDLE && loadMoreListener != null && !refreshing
                        && !canScrollVertically(1) && getAdapter() != null
                        && getAdapter().getItemCount() > 2) {
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public View getLoadMoreFooterView() {
        return loadMoreFooter;
    }

    /** true opens the header and calls onRefresh; false closes it. */
    public void setRefreshing(boolean refreshing) {
        // The previous state is not checked, so calling this with true while already refreshing
        // calls onRefresh again.
        this.refreshing = refreshing;
        refreshHeader.setText(refreshing ? "正在刷新..." : "下拉刷新");
        // Opening snaps the header to exactly refreshHeight, whatever height it was pulled to.
        setHeaderHeight(refreshing ? refreshHeight : 0);
        if (refreshing && refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    @SuppressWarnings("unchecked")
    public void setIAdapter(Adapter adapter) {
        inner = adapter;
        // Every inner notification is forwarded with positions shifted by one to step over the
        // header; e.g. an inner insert at 0 becomes a wrapper insert at 1.
        inner.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                wrapper.notifyItemRangeChanged(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                wrapper.notifyItemRangeInserted(positionStart + 1, itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                wrapper.notifyItemRangeRemoved(positionStart + 1, itemCount);
            }
        });
        // The wrapper, not the inner adapter, becomes the RecyclerView's adapter.
        setAdapter(wrapper);
        // Reapplied here for a grid that was set before the adapter; setLayoutManager covers the
        // opposite order.
        spanFullRows(getLayoutManager());
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        spanFullRows(layout);
    }

    /** In a grid the header and footer take a whole row. */
    private void spanFullRows(LayoutManager layout) {
        if (layout instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) layout;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Uses the wrapper's types, so with 3 columns the first and last positions
                    // span all 3 while inner rows take 1.
                    int type = wrapper.getItemViewType(position);
                    return type == TYPE_HEADER || type == TYPE_FOOTER ? grid.getSpanCount() : 1;
                }
            });
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        // Negative heights are clamped to 0, so an upward drag can shrink the header only until it
        // is closed.
        params.height = Math.max(0, height);
        refreshHeader.setLayoutParams(params);
    }

    /** The 0-high header row is attached and not above the list's top. */
    private boolean atTop() {
        // The header must currently be a child of this view, with its top at or below the top
        // padding, which holds when the list is scrolled fully up.
        return refreshHeader.getParent() == this && refreshHeader.getTop() >= getPaddingTop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The raw Y of the touch-down is the baseline for the first move's delta.
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with no recorded down starts with a delta of zero.
                if (lastY < 0) {
                    lastY = e.getRawY();
                }
                float deltaY = e.getRawY() - lastY;
                lastY = e.getRawY();
                int height = refreshHeader.getLayoutParams().height;
                // Pulling is taken over only with a refresh listener set, no refresh running and
                // the list at the top, and only when the header is already open or the finger
                // moves down; an upward move then shrinks an open header instead of scrolling.
                if (refreshListener != null && !refreshing && atTop() && (height > 0 || deltaY > 0)) {
                    setHeaderHeight(height + (int) (deltaY / PULL_RATIO));
                    refreshHeader.setText(refreshHeader.getLayoutParams().height >= refreshHeight
                            ? "松开刷新" : "下拉刷新");
                    // Consumed, so the list does not also scroll while the header changes height.
                    return true;
                }
                break;
            default:
                // Up, cancel and any other action end the gesture.
                lastY = -1;
                if (!refreshing && refreshHeader.getLayoutParams().height > 0) {
                    // e.g. with refreshHeight 180 px, a 324 px finger pull gives at most 180 and
                    // refreshes, while a 300 px pull gives at most 166 and collapses; per-move
                    // truncation can only lower these.
                    if (refreshHeader.getLayoutParams().height >= refreshHeight) {
                        setRefreshing(true);
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        // Every event not consumed by the pull branch is passed on, including the release, so
        // normal scrolling and flinging still happen.
        return super.onTouchEvent(e);
    }

    /** Header, the inner adapter's rows, footer. */
    private final Adapter<ViewHolder> wrapper = new Adapter<ViewHolder>() {
        @Override
        public int getItemViewType(int position) {
            // The header at 0 and the footer at count-1 are fixed; with an empty inner list they
            // sit at positions 0 and 1.
            if (position == 0) {
                return TYPE_HEADER;
            }
            if (position == getItemCount() - 1) {
                return TYPE_FOOTER;
            }
            // Inner positions are wrapper positions minus one.
            return inner.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) {
                // One header view and one footer view exist, and every holder created for either
                // type gets that same instance.
                View view = viewType == TYPE_HEADER ? refreshHeader : loadMoreFooter;
                // Detached from any earlier parent first, because a view that already has a parent
                // cannot be added to another one.
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                return new ViewHolder(view) {
                };
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            int type = getItemViewType(position);
            if (type != TYPE_HEADER && type != TYPE_FOOTER) {
                // Header and footer need no binding; their content is set by setRefreshing, the
                // touch code and the footer's setStatus.
                inner.onBindViewHolder(holder, position - 1);
            }
        }

        @Override
        public int getItemCount() {
            // Always at least 2, even before setIAdapter, so the header and footer exist without
            // an inner adapter.
            return (inner == null ? 0 : inner.getItemCount()) + 2;
        }
    };
}
