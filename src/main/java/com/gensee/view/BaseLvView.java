/*
 * Base for a pull-to-refresh chat list that is also an Android Handler, so messages posted through
 * sendMessage come back on the handler's thread via handleMessage, which passes them to the
 * overridable onMessage. initView binds the XListView and registers this object for its pull and
 * scroll callbacks. Pulls call the abstract refresh or loadMore only when no request is pending.
 * Scroll callbacks keep a bottom flag and report it through onScrollToBottom.
 */
package com.gensee.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.PopupWindow;

import com.gensee.view.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 聊天内容列表基类
 */
public abstract class BaseLvView extends Handler implements
        XListView.IXListViewListener, android.widget.AbsListView.OnScrollListener {
	protected String TAG = getClass().getSimpleName();

	protected XListView lvChat;

	public static final int NOTIFY_DATA = 500;
	/**
	 * Created in initView, so getLvBottom and setLvBottom need initView to have run first; it is
	 * true when the last row is visible.
	 */
	private AtomicBoolean bLvBottom;
	private PopupWindow popupWindow;

	/**
	 * Set when refresh or loadMore starts; subclasses must clear it when the result arrives, or
	 * every later pull is ignored.
	 */
	protected boolean bRefreshing = false;

	/**
	 * onScroll updates the bottom flag only while this is false.
	 */
	private AtomicBoolean bLvIdle = new AtomicBoolean(true);// 用于onscroll

	/**
	 * 用来控制是否其实方向/即用于刷新
	 */
	public static final String LATEST = "LATEST";

	/**
	 * 刷新
	 */
	protected abstract void refresh();

	/**
	 * 更多
	 */
	protected abstract void loadMore();

	protected abstract int getLvId();

	/**
	 * Must run before any other method that touches lvChat; pull-up loading stays off until
	 * updateXListViewUi enables it.
	 */
	protected void initView(View view) {
		lvChat = (XListView) view.findViewById(getLvId());
		lvChat.setXListViewListener(this);
		lvChat.setOnScrollListener(this);
		lvChat.setPullLoadEnable(false);//上拉
		lvChat.setHeaderDividersEnabled(false);
		lvChat.setFooterDividersEnabled(false);
		bLvBottom = new AtomicBoolean(true);
	}

	public void sendMessage(int what, Object object) {
		sendMessage(this.obtainMessage(what, object));
	}

	@Override
	public final void handleMessage(Message msg) {
		onMessage(msg.what, msg.obj, msg.getData());
	}

	public void onMessage(int what, Object obj, Bundle bundle) {
	}

	public void updateXListViewUi(boolean bLatest) {
		if (!bLatest) {
			lvChat.addFootView();// 底部文字显示
			lvChat.setPullLoadEnable(true);
		} else {
			unEnableFootView();
		}
	}

	private void unEnableFootView() {
		lvChat.removeFootView();
		lvChat.setPullLoadEnable(false);
	}

	public void onLvReLoad() {
		lvChat.stopRefresh();
		onRefreshTime();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// With 20 rows, the list is at the bottom only when position 19 is the last visible one.
		if (lvChat.getLastVisiblePosition() == (lvChat.getCount() - 1)) {
			bLvBottom.set(true);
			onScrollToBottom(true);
		} else {
			bLvBottom.set(false);
			onScrollToBottom(false);
		}

		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			bLvIdle.set(true);
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
		// A drag or fling in progress always counts as not at bottom, overriding the check above.
		case OnScrollListener.SCROLL_STATE_FLING:
			bLvBottom.set(false);
			onScrollToBottom(false);
			break;
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
	        int visibleItemCount, int totalItemCount) {
		if (!bLvIdle.get()) {
			if ((firstVisibleItem + visibleItemCount) == totalItemCount) {
				bLvBottom.set(true);
				onScrollToBottom(true);
			} else {
				bLvBottom.set(false);
				onScrollToBottom(false);
			}
		}
	}

	protected void onScrollToBottom(boolean bottom) {
	}

	/**
	 * 拉动刷新时间回调
	 */
	protected void onRefreshTime() {
		lvChat.setRefreshTime(getStringDate());
	}

	/**
	 * 当前时间
	 */
	public static String getStringDate() {
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat(
		        "yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		String dateString = formatter.format(currentTime);
		return dateString;
	}

	/**
	 * 是否在底部
	 */
	public boolean getLvBottom() {
		return bLvBottom.get();
	}

	/**
	 * 设置是否在底部
	 */
	protected void setLvBottom(boolean bottom) {
		bLvBottom.set(bottom);
		onScrollToBottom(bottom);
	}

	@Override
	public void onRefresh() {
		// A second pull during a pending request just closes the header and updates its time.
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

	public String replaceGifToText(String strContent) {
		String text = strContent;
		// Strips one outer SPAN wrapper, then turns each image tag ending in custom="false"> into
		// " [Emoji] ", so "a<IMG src=x custom=\"false\">b" becomes "a [Emoji] b".
		if (text.startsWith("<SPAN>") && text.endsWith("</SPAN>")) {
			text = text.substring("<SPAN>".length(), text.length()
			        - "</SPAN>".length());
		}

		if (text.indexOf("<IMG src=") != -1) {
			String emotionText = " [Emoji] ";
			String p = "<IMG src=";
			String custom = "custom=\"false\">";
			int start = text.indexOf(p);
			int end = text.indexOf(custom, start);
			// An image tag without that ending stops the replacement and returns the text with
			// that tag still in it.
			if (end == -1) {
				return text;
			}
			// 递归替换剩余的表情
			text = replaceGifToText(text.substring(0, start)
			        + emotionText
			        + text.substring(end + custom.length(),
			                text.length()));
		}
		return text;
	}

}
