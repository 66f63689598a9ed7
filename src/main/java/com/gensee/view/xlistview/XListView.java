/*
 * A ListView that adds a pull-down header for refresh and an optional footer for loading more.
 * Touch handling in onTouchEvent shows the pull hint and starts a refresh once the pull passes a
 * distance. Scroll events start a load-more when the list rests at its last row, and a footer tap
 * does the same. The refreshing and loadingMore flags keep each load from starting twice, until
 * the host calls stopRefresh or stopLoadMore.
 */
package com.gensee.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.gensee.utils.ResManager;

/**
 * ListView with a pull-down header (earlier messages) and a footer (later messages). The header
 * is always the first row, so adapter positions are list positions minus one.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Pull threshold in dp. At density 2 it is 80 px.
     */
    private static final int PULL_DISTANCE_DP = 40;

    private IXListViewListener listener;
    /**
     * Keeps the host's scroll listener, because the list registers itself as its own listener and
     * forwards each event.
     */
    private OnScrollListener outScrollListener;
    private TextView headerView;
    private TextView footerView;
    private boolean footerAdded;
    private boolean pullLoadEnable;
    private boolean refreshing;
    private boolean loadingMore;
    /**
     * -1 means no press position has been recorded yet.
     */
    private float downY = -1;
    /**
     * When set, it is shown on a second line under the pull hint.
     */
    private String refreshTime;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, pad, 0, pad);
        headerView.setVisibility(View.GONE);
        // The header is added once, is not selectable, and stays as row 0.
        addHeaderView(headerView, null, false);

        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, pad, 0, pad);
        footerView.setText(ResManager.getStringId("gs_xlistview_footer_more"));
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        // Calls the superclass method directly, because the override below only stores the host's
        // listener.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener l) {
        listener = l;
    }

    /**
     * The host's listener is forwarded to rather than installed, so this view keeps receiving
     * scroll events.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outScrollListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /**
     * Safe to call repeatedly: the footer is added once, and its text is reset to the "more" label
     * each time.
     */
    public void addFootView() {
        if (!footerAdded) {
            addFooterView(footerView, null, false);
            footerAdded = true;
        }
        footerView.setText(ResManager.getStringId("gs_xlistview_footer_more"));
    }

    public void removeFootView() {
        if (footerAdded) {
            removeFooterView(footerView);
            footerAdded = false;
        }
    }

    public void stopRefresh() {
        refreshing = false;
        headerView.setVisibility(View.GONE);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footerView.setText(ResManager.getStringId("gs_xlistview_footer_more"));
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    /**
     * Runs once until stopRefresh clears the flag.
     */
    private void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        headerView.setText(ResManager.getStringId("gs_xlistview_header_loading"));
        headerView.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    /**
     * Does nothing while pull-load is disabled or a load is already running. stopLoadMore must be
     * called to allow the next one.
     */
    private void startLoadMore() {
        if (!pullLoadEnable || loadingMore) {
            return;
        }
        loadingMore = true;
        footerView.setText(ResManager.getStringId("gs_xlistview_header_loading"));
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Covers a move that arrives without a recorded down event.
                if (downY < 0) {
                    downY = ev.getRawY();
                }
                if (getFirstVisiblePosition() == 0 && ev.getRawY() - downY > 0 && !refreshing) {
                    String tip = getResources().getString(
                            ResManager.getStringId("gs_xlistview_header_pull"));
                    headerView.setText(refreshTime == null ? tip : tip + "\n" + refreshTime);
                    headerView.setVisibility(View.VISIBLE);
                }
                break;
            // Up, cancel and any other action end the gesture. A downward pull past the threshold
            // while row 0 is first visible starts a refresh: at density 2, a 100 px pull refreshes
            // and a 60 px pull only hides the hint. Otherwise the header hides unless a refresh is
            // running.
            default:
                float dy = downY < 0 ? 0 : ev.getRawY() - downY;
                downY = -1;
                if (getFirstVisiblePosition() == 0 && dy > PULL_DISTANCE_DP
                        * getResources().getDisplayMetrics().density) {
                    startRefresh();
                } else if (!refreshing) {
                    headerView.setVisibility(View.GONE);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Starts a load-more only when scrolling stops at the last row and the footer is attached.
        if (scrollState == SCROLL_STATE_IDLE && footerAdded
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
        if (outScrollListener != null) {
            outScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        if (outScrollListener != null) {
            outScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
