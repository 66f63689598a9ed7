/*
 * Lists only the local user's own public chat messages in the pad layout. Loading and paging run
 * on ThreadPool through MsgQueue, keyed by the user's id or -1 when it is unknown. Results come
 * back through refreshMsg as handler messages that carry the list and a LATEST flag. A tap
 * forwards the item's user to OnChatSelfHolderListener, and a long press opens a copy popup at the
 * last touch point recorded by onTouch.
 */
package com.gensee.ui.holder.pad;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.eschool.R;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.chat.ChatHolder;
import com.gensee.ui.holder.chat.impl.PadPublicChatAdapter;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;

import java.util.List;

/**
 * 只显示自己公聊内容
 *
 */
public class PadPublicChatSelfHolder extends ChatHolder implements AdapterView.OnItemLongClickListener, View.OnTouchListener {
    /**
     * Raw screen coordinates of the last touch on the list. The copy popup is positioned with
     * them.
     */
    private int nowRawX;
    private int nowRawY;
    private OnChatSelfHolderListener onChatSelfHolderListener;

    public void setOnChatSelfHolderListener(OnChatSelfHolderListener onChatSelfHolderListener) {
        this.onChatSelfHolderListener = onChatSelfHolderListener;
    }

    public PadPublicChatSelfHolder(View root, Object obj) {
        super(root, obj);
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        findViewById(ResManager.getId("public_chat_view_root")).setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("gs_pad_chat_bg")));
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener receives whatever onChatItemClick returns for the tapped row.
                UserInfo userInfo = onChatItemClick(position, id);
                if (onChatSelfHolderListener != null) {
                    onChatSelfHolderListener.privateToUser(userInfo);
                }
            }
        });
        lvChat.setOnItemLongClickListener(this);
        // onTouch returns false, so the list still scrolls and receives clicks.
        lvChat.setOnTouchListener(this);
        adapter = new PadPublicChatAdapter();
        lvChat.setAdapter(adapter);

    }

    /**
     * Packs the list into obj and the id into what, with the isLatest flag stored under "LATEST",
     * and posts it to this holder's handler.
     */
    public void refreshMsg(int msgid, List<AbsChatMessage> msgs, boolean isLatest) {
        Message msg = new Message();
        msg.obj = msgs;
        msg.what = msgid;
        Bundle b = new Bundle();
        b.putBoolean("LATEST", isLatest);
        msg.setData(b);
        sendMessage(msg);
    }

    public void onClick(View view) {

    }

    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserInfo self = PlayerLive.getIns().getSelf();
                MsgQueue.getIns().onSelfMessageFresh(self == null ? -1 : self.getId());
            }
        });
    }

    @Override
    public void show(boolean isShow) {
        // Showing also sets the list to stay at its bottom.
        rootView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (isShow) {
            setLvBottom(true);
        }
    }

    @Override
    public void loadMore() {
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
        position = position - 1;// list position is offset by one against the adapter
        // Messages with empty text consume the press without opening a popup.
        AbsChatMessage absChatMessage = (AbsChatMessage) adapter.getItem(position);
        String content = absChatMessage.getText();
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        if (content.startsWith("<span>") && content.endsWith("</span>")) {
            // A single outer span is removed, then Html.fromHtml turns the rest into plain text.
            // For example, "<span>hi</span>" becomes "hi". Returning true stops the press from
            // also counting as a tap.
            content = content.substring("<span>".length(), content.length() - "</span>".length());
        }
        content = Html.fromHtml(content).toString();
        showCopyPopupWindow(view.findViewById(R.id.content_tv), false, nowRawX, nowRawY, content);
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }

    public void resetLvBottom(boolean isBottom) {
        setLvBottom(isBottom);
    }

    public static interface OnChatSelfHolderListener {
        public void privateToUser(UserInfo userInfo);
    }
}
