package com.gensee.ui.holder.chat;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.routine.UserInfo;
import com.gensee.ui.BaseLiveActivity;
import com.gensee.ui.holder.LvHolder;
import com.gensee.utils.ResManager;

import java.util.List;

/**
 * Chat message list. MsgQueue results arrive as messages: 10000-10007 for the public and "only
 * mine" lists (new, cancel, pull, load more), 30000/30002/30003 for a private conversation; the
 * bundle key "LATEST" says whether the page ends with the newest message.
 */
public abstract class ChatHolder extends LvHolder {

    protected AbstractAdapter adapter;
    protected AbsChatImpl chatImpl;

    private List<AbsChatMessage> msgList;
    private OnCalcLVHeightAfterNewMsgListener calcLVHeightAfterNewMsgListener;

    public ChatHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    @Override
    protected void initComp(Object obj) {
        if (obj instanceof AbsChatImpl) {
            chatImpl = (AbsChatImpl) obj;
        } else if (getContext() instanceof BaseLiveActivity) {
            chatImpl = ((BaseLiveActivity) getContext()).getChatImpl();
        }
        super.initComp(obj);
    }

    public void setCalcLVHeightAfterNewMsgListener(OnCalcLVHeightAfterNewMsgListener listener) {
        this.calcLVHeightAfterNewMsgListener = listener;
    }

    public List<AbsChatMessage> getMsgList() {
        return msgList;
    }

    protected void notifyData(final List<AbsChatMessage> list) {
        msgList = list;
        if (adapter == null) {
            return;
        }
        adapter.notifyData(list);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getLvBottom()) {
                    lvChat.setSelection(list.size());
                }
            }
        }, 200);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onMessage(int what, Object obj, Bundle bundle) {
        super.onMessage(what, obj, bundle);
        boolean bLatest = bundle != null && bundle.getBoolean("LATEST");
        List<AbsChatMessage> list = (List<AbsChatMessage>) obj;
        switch (what) {
            case 10000:
            case 10004:
            case 30000:
                notifyData(list);
                updateXListViewUi(bLatest);
                if (calcLVHeightAfterNewMsgListener != null) {
                    calcLVHeightAfterNewMsgListener.calcLVHeightAfterNewMsg();
                }
                break;
            case 10002:
            case 10005:
            case 30002:
                updateXListViewUi(bLatest);
                notifyData(list);
                onLvReLoad();
                bRefreshing = false;
                break;
            case 10003:
            case 10006:
            case 30003:
                lvChat.stopLoadMore();
                notifyData(list);
                updateXListViewUi(bLatest);
                bRefreshing = false;
                break;
            case 10001:
            case 10007:
                notifyData(list);
                updateXListViewUi(bLatest);
                break;
            default:
                break;
        }
    }

    /**
     * The user behind a tapped row (position counts the list header), or null for own and system
     * messages. For a private message sent by this user the peer is its receiver.
     */
    protected UserInfo onChatItemClick(int position, long id) {
        if (adapter == null || position < 1 || position - 1 >= adapter.getCount()) {
            return null;
        }
        Object item = adapter.getItem(position - 1);
        if (!(item instanceof PublicMessage) && !(item instanceof PrivateMessage)) {
            return null;
        }
        AbsChatMessage msg = (AbsChatMessage) item;
        UserInfo self = PlayerLive.getIns().getSelf();
        long selfId = self == null ? -1 : self.getId();
        UserInfo user = new UserInfo();
        if (msg.getSendUserId() == selfId) {
            if (!(msg instanceof PrivateMessage)) {
                return null;
            }
            PrivateMessage pm = (PrivateMessage) msg;
            user.setId(pm.getReceiveUserId());
            user.setName(pm.getReceiveName());
        } else {
            user.setId(msg.getSendUserId());
            user.setName(msg.getSendUserName());
            user.setChatId(msg.getChatId());
            user.setRole(msg.getSenderRole());
        }
        return user.getId() == 0 ? null : user;
    }

    /**
     * Long press on a row: a copy popup with the plain text of the message.
     */
    protected boolean copyItem(View view, int position, int rawX, int rawY) {
        Object item = adapter.getItem(position - 1);
        if (!(item instanceof AbsChatMessage)) {
            return false;
        }
        String content = ((AbsChatMessage) item).getText();
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        if (content.startsWith("<span>") && content.endsWith("</span>")) {
            content = content.substring("<span>".length(), content.length() - "</span>".length());
        }
        content = Html.fromHtml(content).toString();
        showCopyPopupWindow(view.findViewById(ResManager.getId("chat_content_tv")), false,
                rawX, rawY, content);
        return true;
    }

    public interface OnNewChatMsgListener {
        void onNewChatMsg();
    }

    public interface OnCalcLVHeightAfterNewMsgListener {
        void calcLVHeightAfterNewMsg();
    }
}
