/*
 * Bridges the player's chat module and the shared MsgQueue. An outgoing message is first sent
 * through the module handle. Only if the module accepts it is a matching PublicMessage or
 * PrivateMessage, with the same id and timestamp, built through fill and queued. Incoming events
 * from OnChatListener are run through the module's text filter, converted the same way and queued,
 * then passed to the optional top bar, public and bottom bar listeners. Mute, room-mute and
 * private-chat events set the flags that the send methods check, and no send succeeds before
 * setModuleHandle has provided a module.
 */
package com.gensee.ui.holder.chat.impl;

import android.content.Context;

import com.gensee.entity.ChatMsg;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.player.IPlayerChat;
import com.gensee.player.OnChatListener;
import com.gensee.routine.UserInfo;
import com.gensee.taskret.OnTaskRet;
import com.gensee.ui.holder.TopMsgTipHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;

import java.util.UUID;

/**
 * Live chat of the player: sends through IPlayerChat, receives the room's chat events
 * (OnChatListener) and files every message in MsgQueue. Incoming text passes the player's
 * sensitive-word filter before it is stored or shown.
 */
public class PlayerChatImpl extends AbsChatImpl implements OnChatListener {

    private static final String TAG = "PlayerChatImpl";

    private Context context;
    private IPlayerChat module;
    private RTChatImpl.OnChatTopMsgTipListener topMsgTipListener;
    private OnPublicChatMsgListener onPublicChatMsgListener;
    private OnMsgBottomListener onMsgBottomListener;

    public PlayerChatImpl(Context context) {
        this.context = context;
    }

    public void setModuleHandle(IPlayerChat module) {
        this.module = module;
    }

    public void setTopMsgTipHolder(TopMsgTipHolder topMsgTipHolder) {
        this.topMsgTipListener = topMsgTipHolder;
    }

    public void setOnPublicChatMsgListener(OnPublicChatMsgListener listener) {
        this.onPublicChatMsgListener = listener;
    }

    public void setOnMsgBottomListener(OnMsgBottomListener listener) {
        this.onMsgBottomListener = listener;
    }

    private UserInfo getSelf() {
        return module == null ? null : module.getSelfInfo();
    }

    /**
     * 0 stands for "no known self", both when no module is set and when the module reports no self
     * info.
     */
    private long getSelfId() {
        UserInfo self = getSelf();
        return self == null ? 0 : self.getId();
    }

    public boolean isSelfSend(ChatMsg msg) {
        // With no known self, no message counts as self-sent.
        return msg != null && getSelfId() != 0 && msg.getSenderId() == getSelfId();
    }

    /**
     * Nothing is sent while the room chat is closed or the user is muted.
     */
    @Override
    public boolean sendPublicMsg(String text, String rich) {
        UserInfo self = getSelf();
        // Any one of these conditions stops the send before a ChatMsg is built, and the caller
        // gets false.
        if (module == null || self == null || getChatMode() == CHAT_MODE_DENY || !getChatEnable()) {
            GenseeLog.w(TAG, "sendPublicMsg refused, mode=" + getChatMode() + " enable=" + getChatEnable());
            return false;
        }
        ChatMsg chatMsg = new ChatMsg(text, rich, ChatMsg.CHAT_MSG_TYPE_PUBLIC, UUID.randomUUID().toString());
        chatMsg.setSender(self.getName());
        chatMsg.setSenderId(self.getId());
        chatMsg.setSenderRole(self.getRole());
        // The id and timestamp are read from the outgoing ChatMsg, so the queued copy carries the
        // same values as what was sent.
        String msgId = chatMsg.getId();
        long time = chatMsg.getTimeStamp();
        // If the module refuses, nothing is queued and no listener is told.
        if (!module.chatToPublic(chatMsg, new LogTaskRet("chatToPublic"))) {
            return false;
        }
        PublicMessage msg = new PublicMessage();
        fill(msg, msgId, text, rich, time, self.getId(), self.getName(), self.getRole(), self.getChatId());
        MsgQueue.getIns().addMsg(msg, self.getId());
        // The public listener gets the outgoing ChatMsg itself, after the queue already holds its
        // copy.
        if (onPublicChatMsgListener != null) {
            onPublicChatMsgListener.onPublicChatMsg(chatMsg);
        }
        return true;
    }

    /**
     * Nothing is sent while the user is muted or students may not chat privately.
     */
    @Override
    public boolean sendPrivateMsg(String text, String rich, UserInfo toUser) {
        UserInfo self = getSelf();
        if (module == null || self == null || toUser == null || !getChatEnable() || !isPrivateChatEnable()) {
            GenseeLog.w(TAG, "sendPrivateMsg refused, toUser=" + toUser + " enable=" + getChatEnable());
            return false;
        }
        int chatId = toUser.getChatId();
        // A receiver chat id of 0 falls back to the room user list. If the user is not there
        // either, the message goes out with chat id 0.
        if (chatId == 0) {
            UserInfo user = UserManager.getIns().getUserByUserId(toUser.getId());
            chatId = user == null ? 0 : user.getChatId();
        }
        ChatMsg chatMsg = new ChatMsg(text, rich, ChatMsg.CHAT_MSG_TYPE_PRIVATE, UUID.randomUUID().toString());
        chatMsg.setSender(self.getName());
        chatMsg.setSenderId(self.getId());
        chatMsg.setChatId(chatId);
        chatMsg.setReceiverId(toUser.getId());
        String msgId = chatMsg.getId();
        long time = chatMsg.getTimeStamp();
        if (!module.chatToPersion(chatMsg, new LogTaskRet("chatToPersion"))) {
            return false;
        }
        PrivateMessage msg = new PrivateMessage();
        fill(msg, msgId, text, rich, time, self.getId(), self.getName(), self.getRole(), self.getChatId());
        // The receiver id and name come from toUser, while the sender fields and chat id are the
        // local user's.
        msg.setReceiveUserId(toUser.getId());
        msg.setReceiveName(toUser.getName());
        // Private sends notify no listener; only the queue learns of them.
        MsgQueue.getIns().addMsg(msg, self.getId());
        return true;
    }

    private static void fill(AbsChatMessage msg, String id, String text, String rich, long time,
                             long senderId, String senderName, int role, int chatId) {
        msg.setId(id);
        msg.setText(text);
        msg.setRich(rich);
        msg.setTime(time);
        msg.setSendUserId(senderId);
        msg.setSendUserName(senderName);
        msg.setSenderRole(role);
        msg.setChatId(chatId);
    }

    private String filter(String text) {
        // Without a module, or with null text, the input is returned unchanged.
        return (module == null || text == null) ? text : module.textFilter(text);
    }

    /**
     * Chat id of a room user, needed to answer him privately.
     */
    private static int chatIdOf(long userId) {
        UserInfo user = UserManager.getIns().getUserByUserId(userId);
        return user == null ? 0 : user.getChatId();
    }

    @Override
    public void onChatWithPublic(ChatMsg chatMsg) {
        if (chatMsg == null) {
            return;
        }
        // Filtering writes back into the ChatMsg, so the public listener below also receives the
        // filtered text.
        chatMsg.setContent(filter(chatMsg.getContent()));
        chatMsg.receiveRichText(filter(chatMsg.getRichText()));
        PublicMessage msg = new PublicMessage();
        // The stored chat id comes from the room user list and is 0 for a sender not found there.
        fill(msg, chatMsg.getId(), chatMsg.getContent(), chatMsg.getRichText(), chatMsg.getTimeStamp(),
                chatMsg.getSenderId(), chatMsg.getSender(), chatMsg.getSenderRole(),
                chatIdOf(chatMsg.getSenderId()));
        MsgQueue.getIns().addMsg(msg, getSelfId());
        if (onPublicChatMsgListener != null) {
            onPublicChatMsgListener.onPublicChatMsg(chatMsg);
        }
    }

    /**
     * A private message from this user himself is his own echo: it was filed when sent.
     */
    @Override
    public void onChatWithPerson(ChatMsg chatMsg) {
        // The own-echo check depends on getSelfId(), so with no known self even the user's own
        // private messages are queued here.
        if (chatMsg == null || isSelfSend(chatMsg)) {
            return;
        }
        UserInfo self = getSelf();
        PrivateMessage msg = new PrivateMessage();
        // The message's own chat id wins; only 0 triggers the lookup by sender id.
        int chatId = chatMsg.getChatId() != 0 ? chatMsg.getChatId() : chatIdOf(chatMsg.getSenderId());
        fill(msg, chatMsg.getId(), filter(chatMsg.getContent()), filter(chatMsg.getRichText()),
                chatMsg.getTimeStamp(), chatMsg.getSenderId(), chatMsg.getSender(),
                chatMsg.getSenderRole(), chatId);
        // Without a known self, the receiver falls back to the id carried in the message and an
        // empty name.
        msg.setReceiveUserId(self == null ? chatMsg.getReceiverId() : self.getId());
        msg.setReceiveName(self == null ? "" : self.getName());
        MsgQueue.getIns().addMsg(msg, getSelfId());

        // fromUser repeats the sender's id, name, role and resolved chat id for the bottom bar
        // listener.
        UserInfo fromUser = new UserInfo();
        fromUser.setId(chatMsg.getSenderId());
        fromUser.setName(chatMsg.getSender());
        fromUser.setChatId(chatId);
        fromUser.setRole(chatMsg.getSenderRole());
        if (topMsgTipListener != null) {
            // The top bar gets the filtered text stored in msg, not the raw content.
            topMsgTipListener.onPrivateMsg(msg.getText());
        }
        if (onMsgBottomListener != null) {
            onMsgBottomListener.onPrivateMsg(fromUser);
        }
    }

    @Override
    public void onMute(boolean isMute) {
        // Being muted clears the chat flag that both send methods check.
        setChatEnable(!isMute);
    }

    @Override
    public void onRoomMute(boolean isMute) {
        // Only two modes result here, so lifting a room mute sets CHAT_MODE_ALLOW_ALL.
        setChatMode(isMute ? CHAT_MODE_DENY : CHAT_MODE_ALLOW_ALL);
    }

    @Override
    public void onReconnection() {
    }

    @Override
    public void onPublish(boolean isPublish) {
    }

    /**
     * The teacher withdrew chat: type "user" removes every message of the user with that id,
     * any other type removes the message with that id.
     */
    @Override
    public void onChatcensor(String type, String id) {
        if (id == null) {
            return;
        }
        if ("user".equals(type)) {
            try {
                // A null message id with the parsed user id asks the queue to drop that user's
                // messages. An id that is not a number is only logged.
                MsgQueue.getIns().cancelMsg(null, Long.parseLong(id));
            } catch (NumberFormatException e) {
                GenseeLog.w(TAG, "onChatcensor bad user id " + id);
            }
        } else {
            // Removal of a single message passes 0 as the user id.
            MsgQueue.getIns().cancelMsg(id, 0);
        }
    }

    @Override
    public void onStuPriChat(boolean enable) {
        setPrivateChatEnable(enable);
    }

    /**
     * A system message: into the chat list and onto the top bar.
     */
    public void onSysMsg(String content) {
        SysMessage msg = new SysMessage();
        msg.setText(content);
        msg.setRich(content);
        // System messages get the device clock at arrival as their time.
        msg.setTime(System.currentTimeMillis());
        MsgQueue.getIns().addMsg(msg, getSelfId());
        // Within this class, only system messages reach the broadcast slot of the top bar; tip
        // messages are queued without it.
        if (topMsgTipListener != null) {
            topMsgTipListener.onBraodcastMsg(content);
        }
    }

    /**
     * A tip (reward) notice in the chat list.
     */
    public void addTipMessage(String content) {
        TipMessage msg = new TipMessage();
        msg.setText(content);
        msg.setRich(content);
        msg.setTime(System.currentTimeMillis());
        MsgQueue.getIns().addMsg(msg, getSelfId());
    }

    @Override
    public void release() {
        // The listeners are dropped after the superclass release, and the shared queue is released
        // last.
        super.release();
        onPublicChatMsgListener = null;
        onMsgBottomListener = null;
        topMsgTipListener = null;
        MsgQueue.getIns().release();
    }

    /**
     * Send results are only logged. Whether a message is queued depends on the boolean the send
     * call returns, not on this callback.
     */
    private static class LogTaskRet implements OnTaskRet {
        private final String action;

        LogTaskRet(String action) {
            this.action = action;
        }

        @Override
        public void onTaskRet(boolean isOk, int actionId, String result) {
            GenseeLog.d(TAG, action + " ret " + isOk + " " + result);
        }
    }

    public interface OnPublicChatMsgListener {
        void onPublicChatMsg(ChatMsg msg);
    }

    public interface OnMsgBottomListener {
        void onPrivateMsg(UserInfo fromUser);
    }
}
