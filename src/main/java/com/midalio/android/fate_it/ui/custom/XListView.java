/*
 * Adds a header and a footer TextView and drives them from three flags: refreshing, loadingMore
 * and pullLoadEnable. onTouchEvent grows the header while the finger drags down from the top and
 * decides what to do on release; the scroll listener and the footer click both go through
 * startLoadMore. A refresh and a load-more never start while the other runs, and each stays on
 * until its stop method.
 */
package com.midalio.android.fate_it.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with pull-to-refresh and load-more. Pulling the top row down past the header height
 * and letting go calls onRefresh; the footer (shown while load-more is enabled) calls
 * onLoadMore when tapped or scrolled to. stopRefresh/stopLoadMore end the two states.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /** Receives the refresh and load-more requests. */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * The header grows by finger travel divided by this: a 108 px drag opens it 60 px.
     */
    private static final float PULL_RATIO = 1.8f;

    private final TextView headerView;
    private final TextView footerView;
    /**
     * 60 dp, also the footer's minimum height; at density 2 it is 120 px, so a refresh needs about
     * 216 px of drag.
     */
    private final int refreshHeight;
    private XListViewListener listener;
    private String hintText = "下拉刷新";
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no drag position yet.
     */
    private float lastY = -1;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        // Height 0 keeps the header hidden until it is pulled.
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        headerView.setText(hintText);
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setMinHeight(refreshHeight);
        footerView.setText("加载更多");
        footerView.setOnClickListener(v -> startLoadMore());
        addFooterView(footerView, null, false);
        setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    /** Text the header shows while it is being pulled, before it passes the refresh height. */
    public void setHintText(String hintText) {
        this.hintText = hintText;
        // While refreshing, the header keeps its refreshing text; the new hint shows from
        // stopRefresh on.
        if (!refreshing) {
            headerView.setText(hintText);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setText(hintText);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText("加载更多");
    }

    private int getHeaderHeight() {
        return headerView.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        // Clamped so an upward drag can shrink the header to zero but not below.
        params.height = Math.max(0, height);
        headerView.setLayoutParams(params);
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore || refreshing) {
            return;
        }
        loadingMore = true;
        footerView.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE without a seen DOWN starts tracking here, giving a zero delta.
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                if (!refreshing && getFirstVisiblePosition() == 0
                        && (getHeaderHeight() > 0 || deltaY > 0)) {
                    setHeaderHeight(getHeaderHeight() + (int) (deltaY / PULL_RATIO));
                    headerView.setText(getHeaderHeight() >= refreshHeight ? "松开刷新" : hintText);
                    setSelection(0);
                    return true;
                }
                break;
            default:
                // Every other action, UP and CANCEL included, ends the drag and settles the
                // header.
                lastY = -1;
                if (!refreshing && getHeaderHeight() > 0) {
                    // Released at or past refreshHeight, the header snaps to exactly that height
                    // and stays until stopRefresh; otherwise it collapses.
                    if (getHeaderHeight() >= refreshHeight && !loadingMore) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        headerView.setText("正在刷新...");
                        if (listener != null) {
                            listener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last index is the footer, and the size
        // test skips lists with no data rows. Example: one header, one footer and ten rows give
        // 12, and last visible index 11 triggers load-more.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
