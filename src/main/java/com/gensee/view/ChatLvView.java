/*
 * Chat list that turns handler messages into list updates. Each message code carries the new
 * message list as its object and reads the LATEST flag from the message bundle. The adapter is
 * refreshed, then the footer is shown or hidden by that flag. The refresh and load-more codes also
 * close their spinners and clear bRefreshing.
 */
package com.gensee.view;

import android.os.Bundle;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.entity.chat.AbsChatMessage;

import java.util.List;

/**
 * 聊天内容列表
 */
public abstract class ChatLvView extends BaseLvView {
	public static final int NEW_MSG = 10000;
	public static final int CHAT_CANCEL_PUB = 10001;
	public static final int NEW_REFRESH = 10002;
	public static final int NEW_LOADMORE = 10003;
	public static final int NEW_SELF_MSG = 10004;
	public static final int NEW_SELF_REFRESH = 10005;
	public static final int NEW_SELF_LOADMORE = 10006;
	public static final int CHAT_CANCEL_SELF_PUB = 10007;

	// 适配器
	protected AbstractAdapter adapter;

	protected String TAG = getClass().getSimpleName();

	protected void notifyData(final List<AbsChatMessage> msgList) {
		if (adapter != null) {
			adapter.notifyData(msgList);
			// After 500 ms it jumps to the end, but only if the list was at the bottom then; with
			// a null adapter nothing happens.
			postDelayed(new Runnable() {

				@Override
				public void run() {
					if (getLvBottom()) {
						lvChat.setSelection(msgList.size());
					}
				}
			}, NOTIFY_DATA);

		}

	}

	@SuppressWarnings("unchecked")
	@Override
	public void onMessage(int what, Object obj, Bundle bundle) {
		super.onMessage(what, obj, bundle);
		boolean bLatest;
		switch (what) {
		case NEW_SELF_MSG:
		case NEW_MSG:
			// Messages sent without a bundle read false here, which shows the footer and enables
			// pull-up loading.
			bLatest = bundle.getBoolean(LATEST);
			List<AbsChatMessage> tmpList = (List<AbsChatMessage>) obj;
			notifyData(tmpList);
			updateXListViewUi(bLatest);
			break;
		case NEW_REFRESH:
		case NEW_SELF_REFRESH:
			bLatest = bundle.getBoolean(LATEST);
			updateXListViewUi(bLatest);
			tmpList = (List<AbsChatMessage>) obj;
			notifyData(tmpList);
			onLvReLoad();
			bRefreshing = false;
			break;
		case NEW_LOADMORE:
		case NEW_SELF_LOADMORE:
			lvChat.stopLoadMore();
			tmpList = (List<AbsChatMessage>) obj;
			notifyData(tmpList);
			bLatest = bundle.getBoolean(LATEST);
			updateXListViewUi(bLatest);
			bRefreshing = false;
			break;
		case CHAT_CANCEL_SELF_PUB:
		case CHAT_CANCEL_PUB:
			tmpList = (List<AbsChatMessage>) obj;
			notifyData(tmpList);
			bLatest = bundle.getBoolean(LATEST);
			updateXListViewUi(bLatest);
			break;

		default:
			break;
		}
	}

}
