/*
 * Applies list updates that arrive as messages to a Q&A list. Each group of codes passes the
 * message list to the adapter and updates the list's load state from the "QALATEST" bundle flag.
 * The pull-refresh and load-more groups also end their in-progress state. Subclasses must assign
 * adapter, because notifyData does nothing while it is null.
 */
package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.view.View;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.ui.holder.LvHolder;
import com.gensee.ui.holder.qa.impl.BaseQaAdapter;

import java.util.List;

public abstract class BaseQaHolder extends LvHolder {
    protected BaseQaAdapter adapter;

    public BaseQaHolder(View root, Object data) {
        super(root, data);
    }

    @Override
    public void onMessage(int msgCode, Object obj, Bundle b) {
        super.onMessage(msgCode, obj, b);

        // Every handled case casts obj to a List of RtQaMsg and reads the bundle, so senders must
        // supply both.
        switch (msgCode) {
            // 新增消息
            case 20000:
            case 20002:
                boolean qaLatest1 = b.getBoolean("QALATEST");

                notifyData((List<RtQaMsg>) obj);
                updateXListViewUi(qaLatest1);
                break;

            // 撤销消息
            case 20001:
            case 20008:
                notifyData((List<RtQaMsg>) obj);
                // Only code 20001 does this: after 200 ms it checks whether the last row is
                // visible and, if so, marks the list as at bottom and runs the scroll-to-bottom
                // handling.
                if (msgCode == 20001) {
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (lvChat.getFirstVisiblePosition() + lvChat.getChildCount() == lvChat.getCount()) {
                                setLvBottom(true);
                                onScrollToBottom(true);
                            }
                        }
                    }, 200);
                }

                boolean qaLatest = b.getBoolean("QALATEST");
                updateXListViewUi(qaLatest);
                break;

            // 下拉刷新
            case 20004:
            case 20006:
                updateXListViewUi(b.getBoolean("QALATEST"));
                notifyData((List<RtQaMsg>) obj);
                onLvReLoad();
                // The refreshing flag is cleared only after the new data and load state are
                // applied, here and in the load-more case.
                bRefreshing = false;
                break;

            // 加载更多
            case 20005:
            case 20007:
                lvChat.stopLoadMore();
                notifyData((List<RtQaMsg>) obj);
                updateXListViewUi(b.getBoolean("QALATEST"));
                bRefreshing = false;
                break;
            default:
                break;
        }
    }

    /**
     * 添加问答消息
     *
     * @param msgList
     */
    protected void notifyData(final List<RtQaMsg> msgList) {
        if (adapter != null) {
            adapter.notifyData(msgList);

            // The delay lets the list lay out the new rows first; the jump to the position equal
            // to the message count happens only if the list was at the bottom.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getLvBottom()) {
                        lvChat.setSelection(msgList.size());
                    }
                }
            }, 200);
        }
    }
}
