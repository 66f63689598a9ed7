/*
 * One synchronized singleton that keeps the session's chat messages. addMsg stamps and stores each
 * message, then appends it to each of the three windows that is at its newest end and pushes
 * copies to the listeners. The paging methods query PlayerChatDataBaseManager by time bounds to
 * move a window back or forward, capping each window at MAX_WINDOW entries. cancelMsg and
 * deleteMsg remove entries from both the database and the windows. initMsgDbHelper must set the
 * database before paging can fetch anything; until then the windows fill only from live messages.
 * Listeners always receive fresh copies, never the internal lists.
 */
package com.gensee.holder.chat.impl;

import com.gensee.db.PlayerChatDataBaseManager;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Chat messages of the live session. Every message goes to PlayerChatDataBaseManager; three
 * windows of it are kept for the lists on screen: the public list (all messages), the "only mine"
 * list (sent by selfUserId) and one private conversation (self and toUserId). A window is "latest"
 * when it ends with the newest matching message; only then does a new message join it, otherwise
 * it is counted as unread.
 */
public class MsgQueue {

    /**
     * Rows fetched by each paging query.
     */
    private static final int PAGE = 20;
    /**
     * Cap on each window. Growing at the end drops the oldest entries, while pulling back cuts the
     * newest ones. For example, 95 entries plus a 20-row page make 115, so 15 are cut.
     */
    private static final int MAX_WINDOW = 100;

    private static MsgQueue ins;

    private PlayerChatDataBaseManager dbManager;
    private OnPublicChatHolderListener onPublicChatHolderListener;
    private OnPrivateChatHolderListener onPrivateChatHolderListener;

    private final List<AbsChatMessage> publicList = new ArrayList<AbsChatMessage>();
    private final List<AbsChatMessage> selfList = new ArrayList<AbsChatMessage>();
    private final List<AbsChatMessage> privateList = new ArrayList<AbsChatMessage>();
    /**
     * A true flag means addMsg appends new messages to that window; a false one means new messages
     * wait in the database only.
     */
    private boolean publicLatest = true;
    private boolean selfLatest = true;
    private boolean privateLatest = true;
    /**
     * Sender of the "only mine" window. A value of 0 or less means the window is closed, and
     * addMsg then skips it.
     */
    private long selfUserId;
    /**
     * Own id for the open conversation, set together with toUserId. reset leaves it in place, but
     * a toUserId of 0 already disables the private branch.
     */
    private long privateSelfId;
    private long toUserId;
    /**
     * Unread counter for the public list. addMsg raises it, and only setMsgCount or reset changes
     * it otherwise.
     */
    private int msgCount;
    /**
     * Time of the last stored message, used to force strictly rising times. reset does not clear
     * it, so times keep rising across initMsgDbHelper calls.
     */
    private long lastTime;

    public static synchronized MsgQueue getIns() {
        if (ins == null) {
            ins = new MsgQueue();
        }
        return ins;
    }

    private MsgQueue() {
    }

    public synchronized void initMsgDbHelper(PlayerChatDataBaseManager manager) {
        // Closes the previous database only when a different manager is given; passing the same
        // one again just resets the windows.
        if (dbManager != null && dbManager != manager) {
            dbManager.closeDb();
        }
        dbManager = manager;
        reset();
    }

    public void setOnPublicChatHolderListener(OnPublicChatHolderListener listener) {
        onPublicChatHolderListener = listener;
    }

    public void setOnPrivateChatHolderListener(OnPrivateChatHolderListener listener) {
        onPrivateChatHolderListener = listener;
    }

    /**
     * Stores a message and updates the windows it belongs to. Times are made unique and rising,
     * since pages are cut by time.
     */
    public synchronized void addMsg(AbsChatMessage msg, long selfId) {
        // Cancel and delete work by id, so a message with no id gets a random UUID.
        if (msg.getId() == null) {
            msg.setId(UUID.randomUUID().toString());
        }
        // For example, with lastTime at 1000, two incoming messages stamped 1000 and 990 become
        // 1001 and 1002, so time bounds always separate messages.
        long time = msg.getTime() <= lastTime ? lastTime + 1 : msg.getTime();
        msg.setTime(time);
        lastTime = time;
        if (dbManager != null) {
            dbManager.insertMsg(msg);
        }
        // The listener is read once into a local so the whole call uses the same listener.
        OnPublicChatHolderListener publicListener = onPublicChatHolderListener;
        // With a selfId of 0, no message counts as the user's own.
        boolean bSelf = msg.getSendUserId() == selfId && selfId != 0;
        if (publicLatest) {
            publicList.add(msg);
            trimFront(publicList);
            if (publicListener != null) {
                publicListener.refreshMsg(copy(publicList), true);
            }
        }
        // A message counts as unread unless it is the user's own and the public window is latest,
        // a listener exists and the list sits at the bottom. The user's own messages never raise
        // the count.
        if (!bSelf && (!publicLatest || publicListener == null || !publicListener.isLvBottom())) {
            msgCount++;
            if (publicListener != null) {
                publicListener.onNewMsgCount(msgCount);
            }
        }
        // Appends only while the self window is latest; otherwise the message stays in the
        // database until the user loads forward.
        if (selfUserId > 0 && msg.getSendUserId() == selfUserId && selfLatest) {
            selfList.add(msg);
            trimFront(selfList);
            if (publicListener != null) {
                publicListener.refreshSelfMsg(copy(selfList), true);
            }
        }
        // Takes private messages in either direction between privateSelfId and toUserId, and only
        // while that conversation is open.
        if (toUserId != 0 && privateLatest && isPrivateOf(msg, privateSelfId, toUserId)) {
            privateList.add(msg);
            trimFront(privateList);
            OnPrivateChatHolderListener privateListener = onPrivateChatHolderListener;
            if (privateListener != null) {
                privateListener.refreshMsg(copy(privateList), true, toUserId);
            }
        }
    }

    /**
     * The teacher withdrew one message (by id) or all messages of one user.
     */
    public synchronized void cancelMsg(String msgId, long senderId) {
        // With an id, only that message goes. With a null id, every message from senderId goes, in
        // the database and in each window.
        if (dbManager != null) {
            if (msgId != null) {
                dbManager.removeMsgById(msgId);
            } else {
                dbManager.removeMsgBySender(senderId);
            }
        }
        OnPublicChatHolderListener publicListener = onPublicChatHolderListener;
        // Each window is reported only if something was removed from it, and its latest flag is
        // passed unchanged.
        if (removeFrom(publicList, msgId, senderId) && publicListener != null) {
            publicListener.onCancelMsg(copy(publicList), publicLatest);
        }
        if (removeFrom(selfList, msgId, senderId) && publicListener != null) {
            publicListener.onSelfCancelMsg(copy(selfList), selfLatest);
        }
        OnPrivateChatHolderListener privateListener = onPrivateChatHolderListener;
        if (removeFrom(privateList, msgId, senderId) && privateListener != null) {
            privateListener.refreshMsg(copy(privateList), privateLatest, toUserId);
        }
    }

    /**
     * Removes by equals, which none of the shown message classes override, so the match is the
     * same object. No listener is told.
     */
    public synchronized void deleteMsg(AbsChatMessage msg) {
        if (msg == null) {
            return;
        }
        publicList.remove(msg);
        selfList.remove(msg);
        privateList.remove(msg);
        if (dbManager != null && msg.getId() != null) {
            dbManager.removeMsgById(msg.getId());
        }
    }

    private boolean removeFrom(List<AbsChatMessage> list, String msgId, long senderId) {
        boolean removed = false;
        // Walks from the end so that removing index i does not shift entries not yet visited.
        for (int i = list.size() - 1; i >= 0; i--) {
            AbsChatMessage m = list.get(i);
            if (msgId != null ? msgId.equals(m.getId()) : m.getSendUserId() == senderId) {
                list.remove(i);
                removed = true;
            }
        }
        return removed;
    }

    private static boolean isPrivateOf(AbsChatMessage msg, long selfId, long toId) {
        if (!(msg instanceof PrivateMessage)) {
            return false;
        }
        long from = msg.getSendUserId();
        long to = ((PrivateMessage) msg).getReceiveUserId();
        return (from == selfId && to == toId) || (from == toId && to == selfId);
    }

    private static void trimFront(List<AbsChatMessage> list) {
        while (list.size() > MAX_WINDOW) {
            list.remove(0);
        }
    }

    private static List<AbsChatMessage> copy(List<AbsChatMessage> list) {
        return new ArrayList<AbsChatMessage>(list);
    }

    /**
     * Returns Long.MAX_VALUE for an empty window, so a pull-down from an empty window puts no
     * upper bound on the time.
     */
    private static long firstTime(List<AbsChatMessage> list) {
        return list.isEmpty() ? Long.MAX_VALUE : list.get(0).getTime();
    }

    /**
     * Returns 0 for an empty window, so loading more from an empty window starts from the earliest
     * time.
     */
    private static long lastTime(List<AbsChatMessage> list) {
        return list.isEmpty() ? 0 : list.get(list.size() - 1).getTime();
    }

    // ---------------- public list ----------------

    public synchronized boolean isPublicLatest() {
        return publicLatest;
    }

    public synchronized int getMsgCount() {
        return msgCount;
    }

    public synchronized void setMsgCount(int count) {
        msgCount = count;
    }

    /**
     * Hands the current public page to the list again.
     */
    public synchronized List<AbsChatMessage> getMsgList() {
        // Besides returning the copy, this also passes it to refreshMsg.
        List<AbsChatMessage> list = copy(publicList);
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshMsg(list, publicLatest);
        }
        return list;
    }

    /**
     * Jumps the public list to the newest page.
     */
    public synchronized void getLatestMsgsList() {
        publicList.clear();
        if (dbManager != null) {
            publicList.addAll(dbManager.queryLatest(PAGE));
        }
        publicLatest = true;
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onLoadMsg(copy(publicList), true);
        }
    }

    /**
     * Pull down: one page of earlier messages in front.
     */
    public synchronized void onMessageFresh() {
        if (dbManager != null) {
            // The earlier page goes in front, bounded by the oldest time already shown.
            publicList.addAll(0, dbManager.queryPre(firstTime(publicList), PAGE));
        }
        // Cutting from the end means the window no longer holds the newest messages. publicLatest
        // turns false, and addMsg stops appending.
        while (publicList.size() > MAX_WINDOW) {
            publicList.remove(publicList.size() - 1);
            publicLatest = false;
        }
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onPullMsg(copy(publicList), publicLatest);
        }
    }

    /**
     * Pull up: one page of later messages behind.
     */
    public synchronized void onMessageLoadMore() {
        if (dbManager != null) {
            publicList.addAll(dbManager.queryNext(lastTime(publicList), PAGE));
            // A second, one-row query checks whether anything lies after the new end. An empty
            // result means the window has reached the newest message, so live messages join it
            // again.
            publicLatest = dbManager.queryNext(lastTime(publicList), 1).isEmpty();
        }
        // Trims from the front because forward loading grows the window at the end.
        trimFront(publicList);
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onLoadMsg(copy(publicList), publicLatest);
        }
    }

    public synchronized void updateRtChatMsgReadFlag(long timeStamp) {
        if (dbManager != null) {
            dbManager.updateRtChatMsgReadFlag(timeStamp);
        }
    }

    // ---------------- "only mine" list ----------------

    public synchronized long getSelfUserId() {
        return selfUserId;
    }

    public synchronized boolean isSelfLatest() {
        return selfLatest;
    }

    public synchronized void getSelfLatestMsg(long userId) {
        // Opening the window sets the sender that addMsg matches from then on.
        selfUserId = userId;
        selfList.clear();
        if (dbManager != null) {
            selfList.addAll(dbManager.querySelfLatest(userId, PAGE));
        }
        selfLatest = true;
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.refreshSelfMsg(copy(selfList), true);
        }
    }

    public synchronized void onSelfMessageFresh(long userId) {
        if (dbManager != null) {
            selfList.addAll(0, dbManager.querySelfPre(userId, firstTime(selfList), PAGE));
        }
        while (selfList.size() > MAX_WINDOW) {
            selfList.remove(selfList.size() - 1);
            selfLatest = false;
        }
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onPullSelfMsg(copy(selfList), selfLatest);
        }
    }

    public synchronized void onSelfMessageLoadMore(long userId) {
        if (dbManager != null) {
            selfList.addAll(dbManager.querySelfNext(userId, lastTime(selfList), PAGE));
            selfLatest = dbManager.querySelfNext(userId, lastTime(selfList), 1).isEmpty();
        }
        trimFront(selfList);
        if (onPublicChatHolderListener != null) {
            onPublicChatHolderListener.onLoadSelfMsg(copy(selfList), selfLatest);
        }
    }

    public synchronized void resetSelfList() {
        selfUserId = 0;
        selfList.clear();
        selfLatest = true;
    }

    // ---------------- private conversation ----------------

    public synchronized boolean isPrivateLatest() {
        return privateLatest;
    }

    public synchronized void getPrivateLatestMsg(long selfId, long toId) {
        // Both ids are kept for addMsg and for the later paging checks.
        privateSelfId = selfId;
        toUserId = toId;
        privateList.clear();
        if (dbManager != null) {
            privateList.addAll(dbManager.queryPrivateLatest(selfId, toId, PAGE));
        }
        privateLatest = true;
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.refreshMsg(copy(privateList), true, toId);
        }
    }

    public synchronized void onPrivateMessageFresh(long selfId, long toId) {
        // Paging a conversation other than the open one reads nothing, but the listener is still
        // called with the current list and toId.
        if (dbManager != null && toId == toUserId) {
            privateList.addAll(0, dbManager.queryPrivatePre(selfId, toId, firstTime(privateList), PAGE));
        }
        while (privateList.size() > MAX_WINDOW) {
            privateList.remove(privateList.size() - 1);
            privateLatest = false;
        }
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.onPullMsg(copy(privateList), privateLatest, toId);
        }
    }

    public synchronized void onPrivateMessageLoadMore(long selfId, long toId) {
        if (dbManager != null && toId == toUserId) {
            privateList.addAll(dbManager.queryPrivateNext(selfId, toId, lastTime(privateList), PAGE));
            privateLatest = dbManager.queryPrivateNext(selfId, toId, lastTime(privateList), 1).isEmpty();
        }
        trimFront(privateList);
        if (onPrivateChatHolderListener != null) {
            onPrivateChatHolderListener.onLoadMsg(copy(privateList), privateLatest, toId);
        }
    }

    public synchronized void resetToUserList() {
        // A toUserId of 0 closes the conversation, and addMsg skips private matching until it is
        // reopened.
        toUserId = 0;
        privateList.clear();
        privateLatest = true;
    }

    /**
     * Keeps lastTime, privateSelfId, the database and the listeners.
     */
    private void reset() {
        publicList.clear();
        selfList.clear();
        privateList.clear();
        publicLatest = true;
        selfLatest = true;
        privateLatest = true;
        selfUserId = 0;
        toUserId = 0;
        msgCount = 0;
    }

    /**
     * Drops every message of the session (the database rows too); the listeners stay.
     */
    public synchronized void release() {
        // Clears the windows first, then the rows; dbManager stays assigned for reuse.
        reset();
        if (dbManager != null) {
            dbManager.removeAllMsgs();
        }
    }

    public interface OnPublicChatHolderListener {
        void refreshMsg(List<AbsChatMessage> list, boolean bLatest);

        void onPullMsg(List<AbsChatMessage> list, boolean bLatest);

        void onLoadMsg(List<AbsChatMessage> list, boolean bLatest);

        void onCancelMsg(List<AbsChatMessage> list, boolean bLatest);

        void refreshSelfMsg(List<AbsChatMessage> list, boolean bLatest);

        void onPullSelfMsg(List<AbsChatMessage> list, boolean bLatest);

        void onLoadSelfMsg(List<AbsChatMessage> list, boolean bLatest);

        void onSelfCancelMsg(List<AbsChatMessage> list, boolean bLatest);

        void onNewMsgCount(int count);

        /**
         * addMsg asks this to decide whether a new public message counts as unread.
         */
        boolean isLvBottom();

        boolean isSelfLvBottom();
    }

    public interface OnPrivateChatHolderListener {
        void refreshMsg(List<AbsChatMessage> list, boolean bLatest, long ownerId);

        void onPullMsg(List<AbsChatMessage> list, boolean bLatest, long ownerId);

        void onLoadMsg(List<AbsChatMessage> list, boolean bLatest, long ownerId);
    }
}
