/*
 * Connects a pull-to-refresh list to the abstract refresh and loadMore actions, and tracks whether
 * the list is scrolled to its end. Scroll callbacks update a bottom flag and report it through
 * onScrollToBottom. bRefreshing is set here but never cleared here, so once a pull or load starts,
 * later ones are turned away until something sets it back to false. The footer for newer messages
 * appears only when updateXListViewUi is told the newest message is not shown.
 */
package com.gensee.ui.holder;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.utils.ResManager;
import com.gensee.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holder of a pull-to-refresh message list (XListView "xlv_chat" under the root view): keeps the
 * "stuck at the bottom" flag, the pull/load state and the copy popup shown on long press.
 */
public abstract class LvHolder extends BaseHolder implements XListView.IXListViewListener,
        AbsListView.OnScrollListener {

    /**
     * Simple name of the runtime class, so each subclass gets its own tag.
     */
    protected String TAG = getClass().getSimpleName();

    protected XListView lvChat;
    /**
     * While true, a new pull only stops the header animation and a new load only stops the
     * footer's loading state.
     */
    protected boolean bRefreshing = false;

    /**
     * Both flags stay null until initComp. They get no initializer because field initializers run
     * after the base constructor has already called initComp, and would overwrite the values set
     * there.
     */
    private AtomicBoolean bLvBottom;
    private AtomicBoolean bLvIdle;
    private PopupWindow copyPopupWindow;

    public LvHolder(View rootView, Object data) {
        super(rootView, data);
    }

    /**
     * 下拉：较早的消息
     */
    protected abstract void refresh();

    /**
     * 上拉：较新的消息
     */
    protected abstract void loadMore();

    public void clear() {
    }

    /**
     * Id of the list under the root view.
     */
    protected int getLvId() {
        return ResManager.getId("xlv_chat");
    }

    @Override
    protected void initComp(Object data) {
        // Starts true, so a freshly shown list counts as idle and at the bottom.
        bLvBottom = new AtomicBoolean(true);
        bLvIdle = new AtomicBoolean(true);
        lvChat = (XListView) findViewById(getLvId());
        lvChat.setXListViewListener(this);
        lvChat.setOnScrollListener(this);
        // Loading of newer messages starts off until updateXListViewUi(false) turns it on.
        lvChat.setPullLoadEnable(false);
        lvChat.setHeaderDividersEnabled(false);
        lvChat.setFooterDividersEnabled(false);
    }

    /**
     * bLatest true: the newest message is shown, the footer goes away.
     */
    public void updateXListViewUi(boolean bLatest) {
        if (!bLatest) {
            lvChat.addFootView();
            lvChat.setPullLoadEnable(true);
        } else {
            lvChat.removeFootView();
            lvChat.setPullLoadEnable(false);
        }
    }

    public void onLvReLoad() {
        lvChat.stopRefresh();
        // English locale keeps the digits ASCII whatever the device locale.
        lvChat.setRefreshTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                .format(new Date()));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // When scrolling stops, the flag is taken from the last visible position. For example,
        // count 20 with last visible 19 gives true, and last visible 17 gives false.
        if (scrollState == SCROLL_STATE_IDLE) {
            bLvIdle.set(true);
            boolean bottom = lvChat.getLastVisiblePosition() == lvChat.getCount() - 1;
            bLvBottom.set(bottom);
            onScrollToBottom(bottom);
        } else {
            bLvIdle.set(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // The flag follows each frame only while a scroll or fling is running. onScroll calls
        // while idle leave it alone. For example, first 12 plus 8 visible against a total of 20
        // gives bottom.
        if (!bLvIdle.get()) {
            boolean bottom = firstVisibleItem + visibleItemCount == totalItemCount;
            bLvBottom.set(bottom);
            onScrollToBottom(bottom);
        }
    }

    protected void onScrollToBottom(boolean bottom) {
    }

    public boolean getLvBottom() {
        return bLvBottom.get();
    }

    /**
     * Lets a subclass set the flag directly, with the same callback a scroll would give.
     */
    protected void setLvBottom(boolean bottom) {
        bLvBottom.set(bottom);
        onScrollToBottom(bottom);
    }

    @Override
    public void onRefresh() {
        // A second pull during a running one stops the header and stamps the time instead of
        // calling refresh again.
        if (bRefreshing) {
            onLvReLoad();
        } else {
            bRefreshing = true;
            refresh();
        }
    }

    @Override
    public void onLoadMore() {
        if (bRefreshing) {
            lvChat.stopLoadMore();
        } else {
            bRefreshing = true;
            loadMore();
        }
    }

    /**
     * Shows a "copy" popup over the touched point; a tap copies content to the clipboard.
     * With no anchor the popup sits on the root view.
     */
    protected void showCopyPopupWindow(View anchor, boolean bottom, int rawX, int rawY,
                                       final String content) {
        // Keeps one copy popup at a time: an open one is dismissed before the new one is built.
        if (copyPopupWindow != null && copyPopupWindow.isShowing()) {
            copyPopupWindow.dismiss();
        }
        TextView tvCopy = new TextView(getContext());
        tvCopy.setText(ResManager.getStringId("gs_chat_copy"));
        tvCopy.setBackgroundResource(ResManager.getDrawableId("gs_chat_copy_bg"));
        // 8 dp in pixels. At density 2.0 that is 16 px, giving 32 px padding sideways and 16 px
        // top and bottom.
        int pad = (int) (8 * getContext().getResources().getDisplayMetrics().density);
        tvCopy.setPadding(pad * 2, pad, pad * 2, pad);
        // A new popup is built on each call, so its click listener copies this call's content.
        copyPopupWindow = new PopupWindow(tvCopy, android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
        copyPopupWindow.setOutsideTouchable(true);
        tvCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cm = (ClipboardManager) getContext()
                        .getSystemService(Context.CLIPBOARD_SERVICE);
                if (cm != null) {
                    // "chat" is only the clip label; content is the text that is copied.
                    cm.setPrimaryClip(ClipData.newPlainText("chat", content));
                }
                copyPopupWindow.dismiss();
            }
        });
        // Any view of the target window works here, because the position comes from the
        // coordinates, not the anchor's place.
        View parent = anchor != null ? anchor : rootView;
        // With bottom false the popup is lifted 5 × pad above the touch point, which is 80 px at
        // density 2.0. With bottom true it sits at the touch point.
        copyPopupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, rawX,
                bottom ? rawY : rawY - pad * 5);
    }
}
