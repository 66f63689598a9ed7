package com.gensee.ui.holder.qa;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.ui.holder.qa.impl.BaseQaAdapter;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * The "only mine" Q&A list, shown over the public list while the input bar's self button is
 * selected. It is fed by the Q&A holder with the self codes 20002 and 20006 to 20008.
 */
public class QaSelfHolder extends BaseQaHolder {

    public QaSelfHolder(View root, Object data) {
        super(root, data);
    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        View emptyView = findViewById(ResManager.getId("ly_my_qa_empty"));
        if (emptyView != null) {
            lvChat.setEmptyView(emptyView);
        }
        adapter = new QaAdapter();
        lvChat.setAdapter(adapter);
    }

    @Override
    protected void initData(Object data) {
    }

    public void setOnQaSelfListener(OnQaSelfListener onQaSelfListener) {
        adapter.setOnQaAdapterListener(onQaSelfListener);
    }

    public void refreshMsg(int what, List<RtQaMsg> msgList, boolean isLatest) {
        Message m = new Message();
        m.obj = msgList;
        m.what = what;
        Bundle b = new Bundle();
        b.putBoolean("QALATEST", isLatest);
        m.setData(b);
        sendMessage(m);
    }

    public void resetLvBottom(boolean bottom) {
        setLvBottom(bottom);
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    /**
     * The self list's rows share the expand state of the holder that owns it.
     */
    public interface OnQaSelfListener extends BaseQaAdapter.OnQaAdapterListener {
    }
}
