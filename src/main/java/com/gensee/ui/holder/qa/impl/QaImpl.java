package com.gensee.ui.holder.qa.impl;

import com.gensee.core.PlayerLive;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.holder.qa.impl.AbstractQaImpl;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.player.OnQaListener;
import com.gensee.routine.UserInfo;
import com.gensee.user.UserManager;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.StringUtil;

/**
 * Q&A of the live screen: sends the user's questions through PlayerLive, turns the room's Q&A
 * events into list messages and tells the input bar when Q&A is allowed or forbidden and when the
 * user's own question was answered.
 */
public class QaImpl extends AbstractQaImpl implements OnQaListener {
    private static final String TAG = "QaImpl";

    private OnQaMsgBottomListener onQaMsgBottomListener;
    private boolean bRoomMute;
    private boolean bSelfMute;

    public void setOnQaMsgBottomListener(OnQaMsgBottomListener onQaMsgBottomListener) {
        this.onQaMsgBottomListener = onQaMsgBottomListener;
    }

    /**
     * False while the room forbids Q&A or the user is muted.
     */
    public boolean getQaEnable() {
        return !bRoomMute && !bSelfMute;
    }

    public void sendQaMsg(String msg) {
        PlayerLive.getIns().sendQaMsg(this, msg);
    }

    /**
     * A question of the room (answer empty) or an answer to it. answerTime is the answer's time in
     * seconds; whoever answered is taken to be the room's host.
     */
    @Override
    public void onQa(String uuid, String question, String questionerName, String questionerId,
                     String answer, String answerTime, int isOpen, int width, long userId, boolean isRead) {
        GenseeLog.d(TAG, "onQa uuid = " + uuid + " isOpen = " + isOpen + " answer = " + answer);
        boolean isAnswered = !StringUtil.isEmpty(answer);
        long now = System.currentTimeMillis();
        RtQaMsg msg = new RtQaMsg();
        msg.setQuestId(uuid);
        msg.setQuestion(question);
        msg.setQuestOwnerName(questionerName);
        msg.setQuestOwnerId(userId);
        msg.setQuestTimgstamp(now / 1000);
        msg.setTimestamp(now);
        String answerOwner = "";
        if (isAnswered) {
            answerOwner = getHostName();
            msg.setAnswer(answer);
            msg.setAnswerId(uuid);
            msg.setAnswerOwner(answerOwner);
            msg.setAnswerTimestamp(parseSeconds(answerTime, now / 1000) * 1000);
        }
        addMsg(msg);

        UserInfo self = PlayerLive.getIns().getSelf();
        if (isAnswered && self != null && self.getId() == userId && onQaMsgBottomListener != null) {
            onQaMsgBottomListener.onQaReplaySelf(answerOwner);
        }
    }

    private static long parseSeconds(String value, long def) {
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return def;
        }
    }

    private static String getHostName() {
        for (UserInfo user : UserManager.getIns().getUserList()) {
            if (user.isHost()) {
                return user.getName();
            }
        }
        return "";
    }

    @Override
    public void onQaMute(boolean isMute) {
        bSelfMute = isMute;
        if (onQaMsgBottomListener != null) {
            onQaMsgBottomListener.onQaEnable(getQaEnable(), false);
        }
    }

    @Override
    public void onRoomMute(boolean isMute) {
        bRoomMute = isMute;
        if (onQaMsgBottomListener != null) {
            onQaMsgBottomListener.onQaEnable(getQaEnable(), true);
        }
    }

    public void release() {
        onQaMsgBottomListener = null;
        QaMsgQueue.getIns().release();
    }

    public interface OnQaMsgBottomListener {
        /**
         * needTip: also tell it in the chat as a system message.
         */
        void onQaEnable(boolean enable, boolean needTip);

        /**
         * The user's own question was answered by replayRole.
         */
        void onQaReplaySelf(String replayRole);
    }
}
