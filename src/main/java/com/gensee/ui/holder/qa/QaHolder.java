/*
 * Drives the public Q&A list and a QaSelfHolder that shows the current user's questions, fetched
 * by user id. List data comes in through QaMsgQueue callbacks. Public-list callbacks wrap the
 * list, a code and the "QALATEST" flag into a Message for sendMessage, so that
 * BaseQaHolder.onMessage applies it; self-list callbacks forward the same way to the QaSelfHolder.
 * Requests in the other direction, such as refresh, load more, latest list and read-flag updates,
 * run on ThreadPool. The holder also tracks which answers are expanded, the last touch point for
 * the copy popup, and the new-message indicator.
 */
package com.gensee.ui.holder.qa;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.ui.holder.chat.NewMsgHolder;
import com.gensee.ui.holder.qa.impl.BaseQaAdapter;
import com.gensee.ui.holder.qa.impl.QaAdapter;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QaHolder extends BaseQaHolder implements
        QaMsgQueue.OnQaHolderListener, InputBottomHolder.OnQaBottomListener,
        BaseQaAdapter.OnQaAdapterListener, QaSelfHolder.OnQaSelfListener, AdapterView.OnItemLongClickListener, View.OnTouchListener, NewMsgHolder.OnNewMsgListener {

    private QaImpl qaImpl;
    private QaSelfHolder mSelfHolder;
    private QcInputBottomHolder mInputBottomHolder;
    private Map<String, Boolean> answerExpandMap;
    private NewMsgHolder mNewMsgHolder;

    public QaHolder(View root, Object data) {
        super(root, data);
        View view = findViewById(ResManager.getId("qa_view_layout_root"));
        view.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        qaImpl = (QaImpl) data;
        // From here on the queue singleton reports list changes to this holder through the
        // OnQaHolderListener methods.
        QaMsgQueue.getIns().setOnQaHolderListener(this);
        answerExpandMap = new HashMap<String, Boolean>();
        clear();

    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        View emptyView = findViewById(ResManager.getId("ly_qa_empty"));
        emptyView.setVisibility(View.VISIBLE);
        emptyView.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("chat_bg")));
        lvChat.setEmptyView(emptyView);

        // Assigning the adapter here is what makes BaseQaHolder.notifyData take effect.
        adapter = new QaAdapter();
        lvChat.setAdapter(adapter);
        adapter.setOnQaAdapterListener(this);
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        // The cast requires the list's parent to be a LinearLayout; the list gets 10 dp side
        // margins and 10 dp light dividers.
        LinearLayout.LayoutParams mParam = (LinearLayout.LayoutParams) lvChat.getLayoutParams();
        int margin = GenseeUtils.dp2px(getContext(), 10);
        int height = GenseeUtils.dp2px(getContext(), 10);
        mParam.setMargins(margin, 0, margin, 0);
        lvChat.setLayoutParams(mParam);
        lvChat.setDivider(new ColorDrawable(Color.parseColor("#F5F5F5")));
        lvChat.setDividerHeight(height);

        mSelfHolder = new QaSelfHolder(findViewById(ResManager.getId("public_qa_my_ly")), null);
        mSelfHolder.setOnQaSelfListener(this);
        mNewMsgHolder = new NewMsgHolder(findViewById(ResManager.getId("new_msg_ly")), null);
        mNewMsgHolder.setOnNewMsgListener(this);
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    /**
     * 刷新UI
     *
     * @param what
     * @param msgList 问答列表
     */
    private void refreshMsg(int what, List<RtQaMsg> msgList, boolean isLastest) {
        // The key "QALATEST" must match the key BaseQaHolder.onMessage reads back from the bundle.
        Message m = new Message();
        m.obj = msgList;
        m.what = what;
        Bundle b = new Bundle();
        b.putBoolean("QALATEST", isLastest);
        m.setData(b);
        sendMessage(m);

    }

    @Override
    public void refreshMsg(final List<RtQaMsg> msgList, boolean isLastest) {
        refreshMsg(20000, msgList, isLastest);

    }

    @Override
    public void onPullMsg(List<RtQaMsg> msgList, boolean isLastest) {
        refreshMsg(20004, msgList, isLastest);
    }

    @Override
    public void onLoadMsg(List<RtQaMsg> msgList, boolean isLastest) {
        refreshMsg(20005, msgList, isLastest);
        // Only when the loaded page reached the latest messages are they marked read with the
        // current time, on a pool thread.
        if (isLastest) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    long readTime = Calendar.getInstance().getTimeInMillis();
                    QaMsgQueue.getIns().updateRtQaMsgReadFlag(readTime);
                }
            });
        }


    }

    public void setQcInputBottomHolder(QcInputBottomHolder inputBottomHolder) {
        mInputBottomHolder = inputBottomHolder;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setOnQaBottomListener(this);
        }
    }

    @Override
    public void sendQaMsg(String msg) {
        if (qaImpl != null) {
            qaImpl.sendQaMsg(msg);
        }
        if (mInputBottomHolder == null) {
            return;
        }
        if (mInputBottomHolder.isSelfSelected()) {
            // The own-question list is refetched only when it is not already at its bottom showing
            // the latest messages; it is flagged as at bottom first, so the new data scrolls to
            // the end.
            if (mSelfHolder != null && !(isSelfLvBottom() && QaMsgQueue.getIns().isSelfQaLatest())) {
                final UserInfo self = PlayerLive.getIns().getSelf();
                if (self != null) {

                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            mSelfHolder.resetLvBottom(true);
                            QaMsgQueue.getIns().getSelfQaLatestMsg(self.getId());
                        }
                    });
                }
            }
        } else {
            // Same rule for the public list: skip the fetch if it already sits at the bottom with
            // the latest page.
            if (!(getLvBottom() && QaMsgQueue.getIns().isQaLatest())) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        setLvBottom(true);
                        QaMsgQueue.getIns().getLatestQaMsgsList();
                    }
                });
            }
        }

    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageFresh();
            }
        });

    }

    @Override
    public void clear() {
    }

    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                QaMsgQueue.getIns().onMessageLoadMore();
            }
        });
    }

    @Override
    public void refreshSelfMsg(final List<RtQaMsg> msgList, boolean isLastest) {
        // The empty check runs through post; when the user has no questions, the input bar shows
        // the qa_only_me string.
        post(new Runnable() {
            @Override
            public void run() {
                if (msgList.size() <= 0) {
                    if (mInputBottomHolder != null) {
                        mInputBottomHolder.onlyMeMsg(getString(ResManager.getStringId("qa_only_me")));
                    }
                }
            }
        });
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20002, msgList, isLastest);
        }
    }

    @Override
    public void onPullSelfMsg(List<RtQaMsg> msgList, boolean isLastest) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20006, msgList, isLastest);
        }
    }

    @Override
    public void onLoadSelfMsg(List<RtQaMsg> msgList, boolean isLastest) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20007, msgList, isLastest);
        }
    }

    @Override
    public void querySelfMsg(boolean isShow) {
        if (mSelfHolder != null) {
            mSelfHolder.show(isShow);
        }
        if (isShow) {
            showQaNewMsgs(false, 0);
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (self != null) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        QaMsgQueue.getIns().getSelfQaLatestMsg(self.getId());
                    }
                });

            }
        } else {
            showQaNewMsgs(true, QaMsgQueue.getIns().getMsgCount());
            QaMsgQueue.getIns().getMsgList();
            QaMsgQueue.getIns().resetSelfList();
        }
    }

    @Override
    public void onCancelSelfMsg(List<RtQaMsg> msgList, boolean islastest) {
        if (mSelfHolder != null) {
            mSelfHolder.refreshMsg(20008, msgList, islastest);
        }
    }

    @Override
    public void onCancelMsg(List<RtQaMsg> msgList, boolean isLastest) {
        refreshMsg(20001, msgList, isLastest);
    }

    @Override
    public int getLvWidth() {
        return lvChat.getWidth();
    }

    @Override
    public boolean isAnswerExpand(String answer) {
        // Answers never recorded count as collapsed; keys are the answer text, so identical
        // answers share one state.
        return answerExpandMap.get(answer) == null ? false : answerExpandMap.get(answer);
    }

    @Override
    public void setAnswerExpand(String answer, boolean isExpand) {
        answerExpandMap.put(answer, isExpand);
    }

    @Override
    public boolean isSelfLvBottom() {
        return mSelfHolder == null ? false : mSelfHolder.getLvBottom();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> listView, View view, int i, long l) {
        // The list position is shifted down by one before the adapter lookup, so row 0 maps to no
        // adapter item.
        RtQaMsg qaMsg = (RtQaMsg) adapter.getItem(i - 1);
        if (qaMsg == null) {
            GenseeLog.e(TAG, "onItemLongClick rtQaMsg == null ");
            return false;
        }
        String msg = qaMsg.getAnswer();
        View dockerView = view.findViewById(ResManager.getId("tvAnsweredContent"));
        // With no answer, the question text is copied instead and the popup is anchored to the
        // question view.
        if (TextUtils.isEmpty(msg)) {
            msg = qaMsg.getQuestion();
            dockerView = view.findViewById(ResManager.getId("qa_only_question_content_tv"));
        }
        // Converts the HTML markup into plain text before it is offered for copying.
        msg = Html.fromHtml(msg).toString();
        showCopyPopupWindow(dockerView, false, nowRawX, nowRawY, msg);
        return false;
    }

    /**
     * Last raw touch point, recorded by onTouch so the copy popup opens where the finger pressed.
     */
    private int nowRawX;
    private int nowRawY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Returns false so the list still scrolls and handles clicks normally.
        return false;
    }


    @Override
    protected void onScrollToBottom(boolean bBottom) {
        super.onScrollToBottom(bBottom);
        // Only when the list is at the bottom, the queue holds the latest page and the unread
        // count is non-zero does it reset the count, hide the indicator and mark the messages
        // read.
        if (bBottom && QaMsgQueue.getIns().isQaLatest()) {

            if (QaMsgQueue.getIns().getMsgCount() != 0) {
                QaMsgQueue.getIns().setMsgCount(0);
                showQaNewMsgs(false, 0);
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        long readTime = Calendar.getInstance().getTimeInMillis();
                        QaMsgQueue.getIns().updateRtQaMsgReadFlag(readTime);
                    }
                });
            }

        }
    }

    @Override
    public void notifyView(int type, int flags) {

    }

    public void showQaNewMsgs(boolean isShow, int flag) {
        mNewMsgHolder.setNewMsg(isShow, flag);
    }

    @Override
    public void onNewMsgCount(int count) {
        showQaNewMsgs(true, count);
    }

    @Override
    public long getSelfUserId() {
        UserInfo self = PlayerLive.getIns().getSelf();
        // Returns 0 when there is no current user.
        return self != null ? self.getId() : 0;
    }

    @Override
    public void onNewMsgClick() {
        // The bottom flag is set before the request, so notifyData jumps to the end when the
        // latest list arrives; unlike in sendQaMsg, the fetch runs on the calling thread.
        setLvBottom(true);
        QaMsgQueue.getIns().getLatestQaMsgsList();
    }



    @Override
    public void onClick(View v) {

    }

    @Override
    protected void initData(Object data) {

    }
}
