package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * Chat over the landscape (full-screen) video (full_screen_chat_all): the message list, which
 * iv_close_chat folds away and opens again, and a badge for unread messages. It gets its updates
 * from PublicChatHolder; typing goes through CustomInputDialog.
 */
public class FullScreenChatHolder extends ChatHolder implements NewMsgHolder.OnNewMsgListener {

    private View fullScreenChatArea;
    private ImageView ivCloseChat;
    private NewMsgHolder mNewMsgHolder;

    public FullScreenChatHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        adapter = new PublicChatHolder.ChatAdapter(getContext());
        lvChat.setAdapter(adapter);
        fullScreenChatArea = findViewById(ResManager.getId("full_screen_chat_area"));
        ivCloseChat = (ImageView) findViewById(ResManager.getId("iv_close_chat"));
        ivCloseChat.setOnClickListener(this);
        mNewMsgHolder = new NewMsgHolder(findViewById(ResManager.getId("new_msg_ly")), null);
        mNewMsgHolder.setOnNewMsgListener(this);
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Object data) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("iv_close_chat")) {
            boolean open = !isChatViewAreaVisible();
            fullScreenChatArea.setVisibility(open ? View.VISIBLE : View.GONE);
            ivCloseChat.setSelected(!open);
            if (open) {
                ivCloseChat.setImageResource(ResManager.getDrawableId("ic_open_chat"));
                if (getContext() instanceof LiveActivity) {
                    ((LiveActivity) getContext()).hideRedPoint();
                }
            }
        }
    }

    public boolean isChatViewAreaVisible() {
        return fullScreenChatArea.getVisibility() == View.VISIBLE;
    }

    /**
     * While the list is folded, new messages mark the open button.
     */
    private void showChatRedPoint() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!isChatViewAreaVisible()) {
                    ivCloseChat.setImageResource(ResManager.getDrawableId("ic_open_chat_red"));
                }
            }
        });
    }

    public void hideChatRedPoint() {
        if (!isChatViewAreaVisible()) {
            ivCloseChat.setImageResource(ResManager.getDrawableId("ic_open_chat"));
        }
    }

    /**
     * After sending, the list jumps to the newest messages.
     */
    public void sendPublicMsg(String text, String rich) {
        if (!getLvBottom() || !MsgQueue.getIns().isPublicLatest()) {
            setLvBottom(true);
            MsgQueue.getIns().getLatestMsgsList();
        }
    }

    private void refreshMsg(int what, List<AbsChatMessage> list, boolean bLatest) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = list;
        Bundle b = new Bundle();
        b.putBoolean("LATEST", bLatest);
        msg.setData(b);
        sendMessage(msg);
    }

    public void refreshMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10000, list, bLatest);
        showChatRedPoint();
    }

    public void onPullMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10002, list, bLatest);
    }

    public void onLoadMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10003, list, bLatest);
    }

    public void onCancelMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10001, list, bLatest);
    }

    public void onNewMsgCount(int count) {
        mNewMsgHolder.setNewMsg(true, count);
    }

    @Override
    protected void onScrollToBottom(boolean isBottom) {
        super.onScrollToBottom(isBottom);
        if (mNewMsgHolder != null && isBottom && MsgQueue.getIns().isPublicLatest()
                && MsgQueue.getIns().getMsgCount() != 0) {
            MsgQueue.getIns().setMsgCount(0);
            mNewMsgHolder.setNewMsg(false, 0);
        }
    }

    @Override
    public void onNewMsgClick() {
        setLvBottom(true);
        MsgQueue.getIns().getLatestMsgsList();
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageFresh();
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().onMessageLoadMore();
            }
        });
    }
}
