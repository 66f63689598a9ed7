package com.gensee.holder.qa.impl;

import com.gensee.db.PlayerQaDataBaseManager;
import com.gensee.entity.qa.RtQaMsg;
import com.gensee.utils.GenseeLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Q&A messages of the room. Every message is stored in the Q&A database; the queue keeps the
 * window of the public list and, while "only mine" is on (self user id above 0), the window of the
 * own questions, and hands copies of them to the holder listener. A window is "latest" while its
 * end is the newest stored message; while it is not, new messages only raise the new-message
 * count.
 */
public class QaMsgQueue {
    private static final String TAG = "QaMsgQueue";
    /**
     * Rows fetched from the database per page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Rows a window holds at most; a longer window is cut at the end away from the reader.
     */
    private static final int MAX_SIZE = 100;

    private static QaMsgQueue ins;

    private PlayerQaDataBaseManager dbManager;
    private OnQaHolderListener onQaHolderListener;
    private final List<RtQaMsg> msgList = new ArrayList<RtQaMsg>();
    private final List<RtQaMsg> selfMsgList = new ArrayList<RtQaMsg>();
    private boolean qaLatest = true;
    private boolean selfQaLatest = true;
    private long selfUserId;
    private int msgCount;
    private long lastTimestamp;

    public static synchronized QaMsgQueue getIns() {
        if (ins == null) {
            ins = new QaMsgQueue();
        }
        return ins;
    }

    public synchronized void initMsgDbHelper(PlayerQaDataBaseManager dbManager) {
        this.dbManager = dbManager;
        resetWindows();
    }

    public synchronized void setOnQaHolderListener(OnQaHolderListener onQaHolderListener) {
        this.onQaHolderListener = onQaHolderListener;
    }

    public synchronized boolean isQaLatest() {
        return qaLatest;
    }

    public synchronized boolean isSelfQaLatest() {
        return selfQaLatest;
    }

    /**
     * The user whose own questions are listed, 0 while the public list is shown.
     */
    public synchronized long getSelfUserId() {
        return selfUserId;
    }

    public synchronized int getMsgCount() {
        return msgCount;
    }

    public synchronized void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    /**
     * Stores a new question or answer. It is added to each window that is at its latest (the
     * public one only while its list sits at the bottom); otherwise the public window stops being
     * latest and, unless the message is the user's own, the new-message count grows.
     */
    public synchronized void addMsg(RtQaMsg msg) {
        if (msg == null) {
            return;
        }
        // Paging compares timestamps, so each stored message gets its own.
        if (msg.getTimestamp() <= lastTimestamp) {
            msg.setTimestamp(lastTimestamp + 1);
        }
        lastTimestamp = msg.getTimestamp();
        if (dbManager != null) {
            List<RtQaMsg> list = new ArrayList<RtQaMsg>(1);
            list.add(msg);
            dbManager.insertQaMsgList(list);
        }
        OnQaHolderListener l = onQaHolderListener;
        boolean isSelf = l != null && l.getSelfUserId() == msg.getQuestOwnerId();
        if (qaLatest && (l == null || l.isLvBottom() || isSelf)) {
            msgList.add(msg);
            cutHead(msgList);
            if (l != null) {
                l.refreshMsg(new ArrayList<RtQaMsg>(msgList), true);
            }
        } else {
            qaLatest = false;
            if (!isSelf) {
                msgCount++;
                if (l != null && selfUserId <= 0) {
                    l.onNewMsgCount(msgCount);
                }
            }
        }
        if (selfUserId > 0 && selfUserId == msg.getQuestOwnerId()) {
            if (selfQaLatest) {
                selfMsgList.add(msg);
                cutHead(selfMsgList);
                if (l != null) {
                    l.refreshSelfMsg(new ArrayList<RtQaMsg>(selfMsgList), true);
                }
            }
        }
    }

    /**
     * Loads the newest page of the public list.
     */
    public synchronized void getLatestQaMsgsList() {
        msgList.clear();
        if (dbManager != null) {
            msgList.addAll(dbManager.getLatestQaMsgsList(PAGE_SIZE));
        }
        qaLatest = true;
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshMsg(new ArrayList<RtQaMsg>(msgList), true);
        }
    }

    /**
     * Shows the public window again as it is.
     */
    public synchronized void getMsgList() {
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshMsg(new ArrayList<RtQaMsg>(msgList), qaLatest);
        }
    }

    /**
     * Turns "only mine" on for this user and loads the newest page of the user's questions.
     */
    public synchronized void getSelfQaLatestMsg(long userId) {
        selfUserId = userId;
        selfMsgList.clear();
        if (dbManager != null) {
            selfMsgList.addAll(dbManager.getLatestQaMsgsByOwnerId(PAGE_SIZE, userId));
        }
        selfQaLatest = true;
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshSelfMsg(new ArrayList<RtQaMsg>(selfMsgList), true);
        }
    }

    /**
     * Turns "only mine" off.
     */
    public synchronized void resetSelfList() {
        selfUserId = 0;
        selfMsgList.clear();
        selfQaLatest = true;
    }

    /**
     * Pull down: the page before the shown window.
     */
    public synchronized void onMessageFresh() {
        if (dbManager == null || onQaHolderListener == null) {
            return;
        }
        if (selfUserId > 0) {
            List<RtQaMsg> older = selfMsgList.isEmpty()
                    ? dbManager.getLatestQaMsgsByOwnerId(PAGE_SIZE, selfUserId)
                    : dbManager.queryQaMsgsByOwnerIdLimitPre(selfUserId, PAGE_SIZE, selfMsgList.get(0).getTimestamp());
            selfMsgList.addAll(0, older);
            if (cutTail(selfMsgList)) {
                selfQaLatest = false;
            }
            onQaHolderListener.onPullSelfMsg(new ArrayList<RtQaMsg>(selfMsgList), selfQaLatest);
        } else {
            List<RtQaMsg> older = msgList.isEmpty()
                    ? dbManager.getLatestQaMsgsList(PAGE_SIZE)
                    : dbManager.queryQaMsgsLimitPre(PAGE_SIZE, msgList.get(0).getTimestamp());
            msgList.addAll(0, older);
            if (cutTail(msgList)) {
                qaLatest = false;
            }
            onQaHolderListener.onPullMsg(new ArrayList<RtQaMsg>(msgList), qaLatest);
        }
    }

    /**
     * Pull up: the page after the shown window; a short page means the window reached the newest
     * message.
     */
    public synchronized void onMessageLoadMore() {
        if (dbManager == null || onQaHolderListener == null) {
            return;
        }
        if (selfUserId > 0) {
            long last = selfMsgList.isEmpty() ? 0 : selfMsgList.get(selfMsgList.size() - 1).getTimestamp();
            List<RtQaMsg> newer = dbManager.queryQaMsgsByOwnerIdLimitNext(selfUserId, PAGE_SIZE, last);
            selfMsgList.addAll(newer);
            cutHead(selfMsgList);
            selfQaLatest = newer.size() < PAGE_SIZE;
            onQaHolderListener.onLoadSelfMsg(new ArrayList<RtQaMsg>(selfMsgList), selfQaLatest);
        } else {
            long last = msgList.isEmpty() ? 0 : msgList.get(msgList.size() - 1).getTimestamp();
            List<RtQaMsg> newer = dbManager.queryQaMsgsLimitNext(PAGE_SIZE, last);
            msgList.addAll(newer);
            cutHead(msgList);
            qaLatest = newer.size() < PAGE_SIZE;
            onQaHolderListener.onLoadMsg(new ArrayList<RtQaMsg>(msgList), qaLatest);
        }
    }

    /**
     * Marks the messages stored up to this time (ms) as read.
     */
    public void updateRtQaMsgReadFlag(long timeStamp) {
        PlayerQaDataBaseManager mgr;
        synchronized (this) {
            mgr = dbManager;
        }
        if (mgr != null) {
            int count = mgr.updateRtQaMsgReadFlag(timeStamp);
            GenseeLog.d(TAG, "updateRtQaMsgReadFlag count = " + count);
        }
    }

    /**
     * Empties the windows and the database, e.g. on reconnect, when the room sends its Q&A again.
     */
    public synchronized void clear() {
        resetWindows();
        if (dbManager != null) {
            dbManager.removeAllQaMsgs();
        }
        if (onQaHolderListener != null) {
            onQaHolderListener.refreshMsg(new ArrayList<RtQaMsg>(), true);
            if (selfUserId > 0) {
                onQaHolderListener.refreshSelfMsg(new ArrayList<RtQaMsg>(), true);
            }
        }
    }

    public void release() {
        clear();
    }

    private void resetWindows() {
        msgList.clear();
        selfMsgList.clear();
        qaLatest = true;
        selfQaLatest = true;
        msgCount = 0;
        lastTimestamp = 0;
    }

    private static void cutHead(List<RtQaMsg> list) {
        while (list.size() > MAX_SIZE) {
            list.remove(0);
        }
    }

    private static boolean cutTail(List<RtQaMsg> list) {
        boolean cut = false;
        while (list.size() > MAX_SIZE) {
            list.remove(list.size() - 1);
            cut = true;
        }
        return cut;
    }

    public interface OnQaHolderListener {
        void refreshMsg(List<RtQaMsg> msgList, boolean isLatest);

        void onPullMsg(List<RtQaMsg> msgList, boolean isLatest);

        void onLoadMsg(List<RtQaMsg> msgList, boolean isLatest);

        void onCancelMsg(List<RtQaMsg> msgList, boolean isLatest);

        void refreshSelfMsg(List<RtQaMsg> msgList, boolean isLatest);

        void onPullSelfMsg(List<RtQaMsg> msgList, boolean isLatest);

        void onLoadSelfMsg(List<RtQaMsg> msgList, boolean isLatest);

        void onCancelSelfMsg(List<RtQaMsg> msgList, boolean isLatest);

        void onNewMsgCount(int count);

        long getSelfUserId();

        boolean isLvBottom();
    }
}
