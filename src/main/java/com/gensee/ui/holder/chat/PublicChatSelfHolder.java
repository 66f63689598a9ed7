/*
 * Lists the current user's own public chat messages and relays taps, long presses and loading
 * requests from the list. Loading runs on the thread pool: refresh and loadMore ask MsgQueue for
 * this user's messages, and results come back through refreshMsg, which wraps them in a Message
 * for the inherited sendMessage. A tap resolves the row's user and hands it to the listener to
 * start a private chat. A long press copies the row at the last touch point that onTouch recorded.
 */
package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * "Only mine" list of the public chat (public_chat_my_ly): the messages the user sent.
 */
public class PublicChatSelfHolder extends ChatHolder implements AdapterView.OnItemLongClickListener,
        View.OnTouchListener {

    private OnChatSelfHolderListener onChatSelfHolderListener;
    private int nowRawX;
    private int nowRawY;

    public PublicChatSelfHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    public void setOnChatSelfHolderListener(OnChatSelfHolderListener listener) {
        onChatSelfHolderListener = listener;
    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        adapter = new PublicChatHolder.ChatAdapter(getContext());
        lvChat.setAdapter(adapter);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onChatItemClick maps the row to a user, and the result goes to the listener as
                // returned. Without a listener the tap has no further effect.
                UserInfo userInfo = onChatItemClick(position, id);
                if (onChatSelfHolderListener != null) {
                    onChatSelfHolderListener.privateToUser(userInfo);
                }
            }
        });
        lvChat.setOnItemLongClickListener(this);
        // The touch listener must stay registered, or onItemLongClick would copy at stale or zero
        // coordinates.
        lvChat.setOnTouchListener(this);
    }

    @Override
    protected void initData(Object obj) {
    }

    public void refreshMsg(int what, List<AbsChatMessage> list, boolean bLatest) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = list;
        Bundle b = new Bundle();
        // The list and the latest flag travel in one Message, with the flag stored in the Bundle
        // under the key LATEST.
        b.putBoolean("LATEST", bLatest);
        msg.setData(b);
        sendMessage(msg);
    }

    @Override
    public void show(boolean isShow) {
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            // Only showing calls setLvBottom(true); hiding just sets the view to GONE.
            setLvBottom(true);
        }
    }

    public void resetLvBottom(boolean isBottom) {
        setLvBottom(isBottom);
    }

    @Override
    protected void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                // With no logged-in self, the queue is asked with id -1.
                MsgQueue.getIns().onSelfMessageFresh(self == null ? -1 : self.getId());
            }
        });
    }

    @Override
    protected void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                MsgQueue.getIns().onSelfMessageLoadMore(self == null ? -1 : self.getId());
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return copyItem(view, position, nowRawX, nowRawY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Returning false leaves the event to the list, so clicks and long clicks still fire after
        // the coordinates are recorded.
        return false;
    }

    public interface OnChatSelfHolderListener {
        void privateToUser(UserInfo userInfo);
    }
}
