/*
 * TextView driven by a four-value status: each setStatus call sets the text and the visibility
 * together, and canLoadMore lets callers decide from that status whether to start another load.
 */
package com.midalio.android.fate_it.share;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Footer row of IRecyclerView that shows the load-more state: hidden, loading, failed or no more
 * items. More may be loaded only while it is hidden or failed.
 */
public class LoadMoreFooterView extends TextView {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    private Status status = Status.GONE;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        // The field already holds GONE; this call applies the matching visibility and empty text.
        setStatus(Status.GONE);
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
        // Only GONE hides the view, and it collapses out of the layout instead of leaving an empty
        // padded row.
        setVisibility(status == Status.GONE ? GONE : VISIBLE);
        switch (status) {
            case LOADING:
                setText("正在加载...");
                break;
            case ERROR:
                setText("加载失败");
                break;
            case THE_END:
                setText("没有更多了");
                break;
            default:
                setText("");
                break;
        }
    }

    /**
     * A failed load can be retried; a load in progress or an exhausted list cannot.
     */
    public boolean canLoadMore() {
        return status == Status.GONE || status == Status.ERROR;
    }
}
