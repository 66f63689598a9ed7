/*
 * Shows a one-to-one chat with a selected peer inside the chat panel, swapping the input bar
 * between public and private mode and loading that conversation's history. setToUser opens a
 * conversation and close ends it. Loading requests go to the MsgQueue singleton on ThreadPool
 * worker threads. MsgQueue answers through the refresh, pull and load callbacks, which wrap each
 * batch in a Message tagged with the owner id. onMessage then drops any batch that belongs to a
 * different peer. Join and leave events for the peer switch the title between its online and
 * offline styles.
 */
package com.gensee.ui.holder.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;
import com.gensee.view.MyTextViewEx;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatHolder extends ChatHolder implements
        InputBottomHolder.OnPrivateChatBottomListener, MsgQueue.OnPrivateChatHolderListener,
        PlayerLive.OnUserJoinLeaveListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    /**
     * Screen coordinates of the latest touch on the list, written by onTouch and used by
     * onItemLongClick to place the copy popup at the finger.
     */
    private int nowRawX, nowRawY;

    /**
     * Links the input bar both ways, so private sends from the bar come back through
     * sendPrivateMsg; passing null keeps no listener registration.
     */
    public void setInputBottomHolder(InputBottomHolder inputBottomHolder) {
        this.mInputBottomHolder = inputBottomHolder;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setOnPrivateChatBottomListener(this);
        }
    }

    private TextView tvTitle;
    private LinearLayout lyToChat;
    private ImageView ivClose;
    /**
     * The current peer, or null when no private conversation is open; worker threads read it while
     * close may clear it, so they copy it to a local first.
     */
    private UserInfo toUser;
    private InputBottomHolder mInputBottomHolder;

    public PrivateChatHolder(View parentView, Object obj) {
        super(parentView, obj);
        // Registers with the shared MsgQueue once, for the holder's whole life, while the join and
        // leave listener is only set while a peer is open.
        MsgQueue.getIns().setOnPrivateChatHolderListener(this);
    }

    @Override
    public void onMessage(int event, Object obj, Bundle b) {
        // Bundle.getLong returns 0 for a missing key; batches built by refreshMsg always carry
        // OWNERID, and -1 is never forwarded.
        long ownerId = b.getLong("OWNERID");
        // Only batches for the open peer reach the parent; for example, a batch with owner 42
        // arriving while peer 17 is open is dropped, and so is any batch after close.
        if (toUser != null && ownerId != -1 && toUser.getId() == ownerId) {
            super.onMessage(event, obj, b);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("private_chat_close")) {
            close();
        }
    }

    /**
     * Undoes setToUser step for step: selects input tab 0, re-applies the chat mode, hides the
     * panel, resets MsgQueue to its user list and stops join and leave callbacks.
     */
    private void close() {
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setCurSelectIndex(0);
            if (chatImpl != null) {
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
        }
        if (lyToChat != null) {
            lyToChat.setVisibility(View.GONE);
        }
        MsgQueue.getIns().resetToUserList();
        PlayerLive.getIns().setOnUserLeaveListener(null);
        // Cleared only after the listener is removed; from here onMessage rejects everything and
        // getToUserId returns -1.
        toUser = null;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.showChatEdt();
        }
    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        // Replaces any adapter set by the parent so rows use the me/peer bubble layout below, and
        // hooks long-press and touch for copying.
        adapter = new PrivateChatAdapter();
        lvChat.setAdapter(adapter);
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);

        tvTitle = (TextView) findViewById(ResManager.getId("private_chat_to_title_tv"));
        ivClose = (ImageView) findViewById(ResManager.getId("private_chat_close"));
        ivClose.setOnClickListener(this);
        lyToChat = (LinearLayout) findViewById(ResManager.getId("private_chat_ly"));
        lyToChat.setBackgroundDrawable(getContext().getResources().getDrawable(
                ResManager.getColorId("private_chat_bg_day")));
        View lineV = (View) findViewById(ResManager.getId("private_chat_line"));
        lineV.setBackgroundDrawable(getContext().getResources().getDrawable(
                ResManager.getColorId("private_chat_title_sep_day")));
    }

    public void setToUser(UserInfo toUser) {
        // A null peer leaves the current conversation untouched rather than closing it.
        if (toUser == null) {
            return;
        }
        if (mInputBottomHolder != null) {
            // Index 1 is the private tab of the input bar, the counterpart of index 0 set in
            // close.
            mInputBottomHolder.setCurSelectIndex(1);
            if (chatImpl != null) {
                mInputBottomHolder.onChatMode(chatImpl.getChatMode());
            }
        }
        PlayerLive.getIns().setOnUserLeaveListener(this);
        this.toUser = toUser;
        lyToChat.setVisibility(View.VISIBLE);
        if (tvTitle != null && this.toUser != null) {
            onlineTitle();
        }
        // The list is emptied before the history request goes out, so the previous peer's messages
        // are not shown while the new ones load.
        notifyData(new ArrayList<AbsChatMessage>());
        setLvBottom(true);
        // The history query runs on a pool thread; its result returns asynchronously through
        // refreshMsg.
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                final UserInfo user = PlayerLive.getIns().getSelf();
                // Re-read inside the task because close may have cleared the peer after the task
                // was queued.
                final UserInfo peer = PrivateChatHolder.this.toUser;
                if (user != null && peer != null) {
                    MsgQueue.getIns().getPrivateLatestMsg(user.getId(),
                            peer.getId());
                }
            }
        });
    }

    @Override
    public void sendPrivateMsg(String msg, String rich) {
        // Without an open peer nothing is sent, but the scroll and reload below still run.
        if (chatImpl != null && toUser != null) {
            chatImpl.sendPrivateMsg(msg, rich, toUser);
        }

        // Jumps to the newest messages when the user has scrolled up or MsgQueue holds an older
        // page. Sending while reading history therefore reloads the latest page.
        if (!getLvBottom() || !MsgQueue.getIns().isPrivateLatest()) {
            setLvBottom(true);
            final UserInfo user = PlayerLive.getIns().getSelf();
            if (user != null && toUser != null) {
                ThreadPool.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        final UserInfo peer = PrivateChatHolder.this.toUser;
                        if (peer != null) {
                            MsgQueue.getIns().getPrivateLatestMsg(user.getId(),
                                    peer.getId());
                        }
                    }
                });
            }
        }
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> privateMsg, boolean latest,
                           long ownerId) {
        // The three MsgQueue callbacks differ only in the event code they attach: 30000 for
        // refreshMsg, 30002 for onPullMsg, 30003 for onLoadMsg.
        refreshMsg(30000, privateMsg, latest,
                ownerId);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> privateMsg, boolean latest,
                          long ownerId) {
        refreshMsg(30002, privateMsg, latest,
                ownerId);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> privateMsg, boolean latest,
                          long ownerId) {
        refreshMsg(30003, privateMsg, latest,
                ownerId);
    }

    /**
     * Runs on whichever thread MsgQueue calls back on; it only packages the batch, and sendMessage
     * delivers it for handling.
     */
    private void refreshMsg(int event, List<AbsChatMessage> privateMsg,
                            boolean latest, long ownerId) {
        Message msg = new Message();
        msg.obj = privateMsg;
        msg.what = event;

        Bundle b = new Bundle();
        // LATEST and OWNERID are the bundle keys the handling side reads; onMessage filters on
        // OWNERID.
        b.putBoolean("LATEST", latest);
        b.putLong("OWNERID", ownerId);

        msg.setData(b);
        sendMessage(msg);
    }

    /**
     * Both ids fall back to -1 when absent, so MsgQueue receives -1 for a closed conversation or
     * an unknown local user rather than this code throwing.
     */
    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserInfo peer = toUser;
                long toUserId = peer == null ? -1 : peer.getId();
                UserInfo user = PlayerLive.getIns().getSelf();
                long meId = user == null ? -1 : user.getId();

                MsgQueue.getIns().onPrivateMessageFresh(meId, toUserId);
            }
        });
    }

    /**
     * Same id resolution as refresh, but asks MsgQueue for an older page; the result comes back
     * through onLoadMsg.
     */
    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                UserInfo peer = toUser;
                long toUserId = peer == null ? -1 : peer.getId();
                UserInfo user = PlayerLive.getIns().getSelf();
                long meId = user == null ? -1 : user.getId();

                MsgQueue.getIns().onPrivateMessageLoadMore(meId, toUserId);
            }
        });
    }

    @Override
    public void onUserLeave(UserInfo userInfo) {
        // The peer is compared by id, not by object, since the leaving UserInfo may be a different
        // instance.
        UserInfo peer = toUser;
        if (peer != null && peer.getId() == userInfo.getId()) {
            // The title change is deferred through post instead of changing the view directly on
            // the callback's thread.
            post(new Runnable() {

                @Override
                public void run() {
                    offlineTitle();
                }
            });
        }
    }

    @Override
    public void onUserJoin(final UserInfo userInfo) {
        UserInfo peer = toUser;
        if (peer != null && peer.getId() == userInfo.getId()) {
            post(new Runnable() {

                @Override
                public void run() {
                    // The stored peer is replaced with the joining instance, so later sends and
                    // titles use its fresh data.
                    toUser = userInfo;
                    onlineTitle();
                }
            });
        }
    }

    /**
     * Shows the peer's filtered name followed by the offline suffix, with the offline color and
     * text size.
     */
    private void offlineTitle() {
        if (tvTitle != null && toUser != null) {
            String str = GenseeUtils.filterNickName(toUser.getName())
                    + getContext().getResources().getString(
                    ResManager.getStringId("user_offline"));
            tvTitle.setText(str);
            tvTitle.setTextColor(getContext().getResources().getColor(
                    ResManager.getColorId("private_chat_offline_title")));
            tvTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(
                            ResManager
                                    .getDimenId("private_chat_title_offline_text")));

        }
    }

    private void onlineTitle() {
        if (tvTitle != null && toUser != null) {
            // The format string receives the filtered nickname as its one argument.
            String toTip = String.format(getString(ResManager
                            .getStringId("chat_to_user_tip")),
                    GenseeUtils.filterNickName(toUser.getName()));
            tvTitle.setText(toTip);
            tvTitle.setTextColor(getContext().getResources().getColor(
                    ResManager.getColorId("private_chat_title")));
            tvTitle.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    getContext().getResources().getDimensionPixelSize(
                            ResManager.getDimenId("private_chat_title_text")));
        }
    }

    @Override
    public long getToUserId() {
        // Returns -1 when no peer is open, the same value used by refresh and loadMore.
        return toUser == null ? -1 : toUser.getId();
    }

    /**
     * 私聊的消息适配器
     */
    private class PrivateChatAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {
            // Each new row is inflated without a parent; AbstractAdapter decides when a view is
            // created and when one is reused.
            int layoutId = ResManager.getLayoutId("private_chat_item_layout");
            return LayoutInflater.from(getContext()).inflate(layoutId, null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View convertView) {
            return new PrivateChatViewHolder(convertView);
        }

        /**
         * Every row holds both a peer bubble and a local-user bubble; initValue shows exactly one
         * of them.
         */
        private class PrivateChatViewHolder extends AbstractViewHolder {
            private LinearLayout lyChatTo;
            private TextView tvChatToName;
            private TextView tvChatToTime;
            private MyTextViewEx tvChatToContent;

            private LinearLayout lyChatMe;
            private TextView tvChatMeName;
            private TextView tvChatMeTime;
            private MyTextViewEx tvChatMeContent;

            public PrivateChatViewHolder(View itemView) {
                super(itemView);
            }

            /**
             * Colors and backgrounds are applied once per inflated row, not per bind, so initValue
             * only sets text and visibility.
             */
            @Override
            public void initView(View convertView) {
                lyChatTo = (LinearLayout) convertView
                        .findViewById(ResManager.getId("private_chat_to_lay"));
                tvChatToName = (TextView) convertView
                        .findViewById(ResManager.getId("privat_chat_to_name_tv"));
                tvChatToName.setTextColor(getContext().getResources()
                        .getColor(ResManager.getColorId("private_time_day")));
                tvChatToTime = (TextView) convertView
                        .findViewById(ResManager.getId("private_chat_to_time_tv"));
                tvChatToTime.setTextColor(getContext().getResources()
                        .getColor(ResManager.getColorId("private_time_day")));
                tvChatToContent = (MyTextViewEx) convertView
                        .findViewById(ResManager
                                .getId("private_chat_to_content_tv"));
                tvChatToContent.setTextColor(getContext().getResources()
                        .getColor(ResManager.getColorId("private_content_day")));

                lyChatMe = (LinearLayout) convertView
                        .findViewById(ResManager.getId("private_chat_me_lay"));
                tvChatMeName = (TextView) convertView
                        .findViewById(ResManager.getId("privat_chat_me_name_tv"));
                tvChatMeName.setTextColor(getContext().getResources()
                        .getColor(ResManager.getColorId("private_time_day")));
                tvChatMeTime = (TextView) convertView
                        .findViewById(ResManager.getId("private_chat_me_time_tv"));
                tvChatMeTime.setTextColor(getContext().getResources()
                        .getColor(ResManager.getColorId("private_time_day")));
                tvChatMeContent = (MyTextViewEx) convertView
                        .findViewById(ResManager
                                .getId("private_chat_me_content_tv"));

                View mTitleView = convertView
                        .findViewById(ResManager.getId("private_item_title_iv"));
                mTitleView.setBackgroundDrawable(getContext().getResources()
                        .getDrawable(
                                ResManager.getDrawableId("private_gray_day")));

                LinearLayout mTo = (LinearLayout) convertView.findViewById(ResManager
                                .getId("private_chat_to_content_ly"));
                mTo.setBackgroundDrawable(getContext().getResources()
                        .getDrawable(
                                ResManager.getDrawableId("privat_me_bg_day")));

                // Looks up the same view as tvChatMeContent again and gives it the own-message
                // content color.
                TextView mToText = (TextView) convertView.findViewById(ResManager
                                .getId("private_chat_me_content_tv"));
                mToText.setTextColor(getContext().getResources().getColor(
                        ResManager.getColorId("private_me_content_day")));
            }

            @Override
            public void initValue(int position) {
                // The cast assumes the adapter holds only PrivateMessage items.
                PrivateMessage msg = (PrivateMessage) PrivateChatAdapter.this.getItem(position);

                // The timestamp is in milliseconds and becomes hh:mm:ss. Example: 3,600,000 ms
                // gives 3600 s, hour (1 + 8) % 24 = 9, minute 0 and second 0, so "09:00:00"; the
                // outer % 24 wraps hours so that 20 becomes 4.
                long seconds = msg.getTime()/ 1000;
                String time = String.format("%02d", (seconds / 3600 % 24 + 8) % 24) + ":"
                        + String.format("%02d", seconds % 3600 / 60) + ":"
                        + String.format("%02d", seconds % 3600 % 60);

                UserInfo user = PlayerLive.getIns().getSelf();
                if (user != null) {
                    // Rows are split by sender id. If the local user is unknown, nothing is bound
                    // and the reused row keeps whatever it showed before.
                    if (user.getId() == msg.getSendUserId()) {
                        lyChatMe.setVisibility(View.VISIBLE);
                        lyChatTo.setVisibility(View.GONE);
                        tvChatMeName.setText(ResManager
                                .getStringId("gs_chat_me"));
                        tvChatMeTime.setText(time);
                        tvChatMeContent.setChatContent(msg.getText(),
                                msg.getRich());
                    } else {
                        lyChatMe.setVisibility(View.GONE);
                        lyChatTo.setVisibility(View.VISIBLE);
                        tvChatToName.setText(GenseeUtils.filterNickName(msg
                                .getSendUserName()));
                        tvChatToTime.setText(time);
                        tvChatToContent.setChatContent(msg.getText(),
                                msg.getRich());
                    }
                }

            }
        }
    }

    @Override
    protected void initData(Object obj) {

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
            int position, long id) {
        // The list position is shifted by one before reading the adapter, so list position 1 reads
        // adapter item 0.
        PrivateMessage item = (PrivateMessage) adapter
                .getItem(position - 1);
        String content = item.getText();
        
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        // fromHtml reduces markup to plain text. A literal span wrapper that survives this is then
        // cut by its fixed lengths: 6 characters for the opening tag and 7 for the closing one.
        // For example, "<span>hi</span>" becomes "hi".
        content = Html.fromHtml(content).toString();
        if (content.startsWith("<span>") && content.endsWith("</span>"))
            content = content.substring(6, content.length() - 7);
        final UserInfo user = PlayerLive.getIns().getSelf();
        if (user != null) // 处理内容
        {
            if (user.getId() == item.getSendUserId()) { // 我的消息
                // The popup is anchored to the bubble that initValue made visible for this sender,
                // at the coordinates onTouch last recorded.
                showCopyPopupWindow(
                        view.findViewById(ResManager
                                .getId("private_chat_me_content_tv")),
                        false, nowRawX, nowRawY, content);
            } else { // 接收到的消息
                showCopyPopupWindow(
                        view.findViewById(ResManager
                                .getId("private_chat_to_content_tv")),
                        false, nowRawX, nowRawY, content);
            }
        }
        
        // Returning false leaves the long press unconsumed, both after showing the popup and after
        // skipping empty text.
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Recorded on every touch event, so by the time a long press fires these hold the finger's
        // current screen position.
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        // Returning false lets the list keep handling scrolling and clicks.
        return false;
    }

}
