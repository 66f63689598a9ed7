/*
 * Shows a one-to-one private chat pane on the pad screen: a list of messages between the local
 * user and one chosen target user, with a title that shows the target as online or offline.
 * setToUser picks the target, clears the list and asks the MsgQueue singleton on a pool thread for
 * the latest messages. MsgQueue calls back through refreshMsg, onPullMsg and onLoadMsg; these
 * forward lists to the handler with an owner id that onMessage checks against the current target.
 * User join and leave events from RxBus and from the public onUserJoin/onUserLeave only restyle
 * the title when they concern that target.
 */
package com.gensee.ui.holder.pad;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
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
import com.gensee.eschool.R;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxDisposableManager;
import com.gensee.rx.RxEvent;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.ChatHolder;
import com.gensee.ui.holder.medalpraise.UserListHolder;
import com.gensee.ui.holder.medalpraise.UserLnfoBean;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ThreadPool;
import com.gensee.view.MyTextViewEx;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class PadPrivateChatHolder extends ChatHolder implements
        InputBottomHolder.OnPrivateChatBottomListener, MsgQueue.OnPrivateChatHolderListener, AdapterView.OnItemLongClickListener, View.OnTouchListener {
    private TextView tvTitle;
    private ImageView ivClose;
    private PadPrivateInputHolder padPrivateInputHolder;
    private InputBottomHolder mInputBottomHolder;
    private InputBottomHolder.OnPrivateChatBottomListener onPrivateChatBottomListener;
    /**
     * The current chat partner, or null when the pane is closed; worker threads read it without
     * locking, so they copy it to a local first.
     */
    private UserInfo toUser;
    private UserListHolder mUserListHolder;
    private UserInfo tmpToUser;
    /**
     * Last raw screen coordinates seen by onTouch, kept so a later long-press can place the copy
     * popup at the finger.
     */
    private int nowRawX;
    private int nowRawY;

    /**
     * Registers this holder with the given bottom input holder as its private-chat listener; a
     * null argument is stored but nothing is registered.
     */
    public void setInputBottomHolder(InputBottomHolder padInputBottomHolder) {
        this.mInputBottomHolder = padInputBottomHolder;
        if (mInputBottomHolder != null) {
            mInputBottomHolder.setOnPrivateChatBottomListener(this);
        }
    }

    public void setOnPrivateChatBottomListener(InputBottomHolder.OnPrivateChatBottomListener onPrivateChatBottomListener) {
        this.onPrivateChatBottomListener = onPrivateChatBottomListener;
    }

    public void setPrivateInputHolder(PadPrivateInputHolder padPrivateInputHolder) {
        this.padPrivateInputHolder = padPrivateInputHolder;
    }

    /**
     * Replaces the parent's adapter with the private-chat adapter and hooks up long-press copy,
     * touch tracking and the close button. The RxBus subscription delivers on the main thread, and
     * its disposable goes to the shared manager so it can be disposed with the others.
     */
    @Override
    protected void initComp(Object arg) {
        super.initComp(arg);
        adapter = new PrivateChatAdapter();
        lvChat.setAdapter(adapter);
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        tvTitle = (TextView) findViewById(R.id.private_chat_to_title_tv);
        ivClose = (ImageView) findViewById(R.id.private_chat_close);
        ivClose.setOnClickListener(this);
        Disposable disposable = RxBus.getInstance()
                .toObserverable(RxEvent.OnUserListNotify.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> this.userNotify(e.userInfo, e.userStatus));
        RxDisposableManager.getIns().addDisposable(disposable);
    }

    public void setUserListHolder(UserListHolder userListHolder) {
        this.mUserListHolder = userListHolder;
    }

    /**
     * Re-posts to the view's queue and ignores events for anyone but the current target. On a
     * join, the fresh UserInfo replaces toUser so the title uses its latest name.
     */
    private void userNotify(final UserInfo userInfo, final int userStatus) {
        post(new Runnable() {
            @Override
            public void run() {
                if (toUser == null || toUser.getId() != userInfo.getId()) {
                    return;
                }
                if (RxEvent.OnUserListNotify.userJoin == userStatus) {
                    toUser = userInfo;
                    onlineTitle();
                } else if (RxEvent.OnUserListNotify.userLeave == userStatus) {
                    offlineTitle();
                }
            }
        });
    }

    /**
     * Registers itself as the private-chat listener of the MsgQueue singleton, which makes
     * MsgQueue route its callbacks here.
     */
    public PadPrivateChatHolder(View rootView, Object arg) {
        super(rootView, arg);
        MsgQueue.getIns().setOnPrivateChatHolderListener(this);
    }

    @Override
    protected void initData(Object data) {
    }

    /**
     * Drops any message list whose OWNERID (put there by refreshMsg) is -1 or belongs to a user
     * other than the current target, so results for an earlier partner never appear after a
     * switch.
     */
    @Override
    public void onMessage(int msgId, Object obj, Bundle bundle) {
        long ownerId = bundle.getLong("OWNERID");
        if (toUser == null || ownerId == -1 || toUser.getId() != ownerId) {
            return;
        }
        super.onMessage(msgId, obj, bundle);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        if (i == R.id.private_chat_close) {
            close();
        }
    }

    /**
     * Clears the target in MsgQueue and locally, then hides the input; setPrivateInputHolder must
     * have been called before, as the field is used without a null check.
     */
    private void close() {
        MsgQueue.getIns().resetToUserList();
        toUser = null;
        padPrivateInputHolder.hide();
    }

    public int getChatMode() {
        return chatImpl.getChatMode();
    }

    /**
     * Switches the chat to userInfo; a null argument leaves the current target unchanged. When the
     * user list has students, the matching entry from that list replaces the argument and counts
     * as online; with an empty list the public chat holder is asked for a match instead. Either
     * match overrides the caller's toOnline flag. getContext() must be a PadReceiverActivity, as
     * it is cast without a check.
     */
    public void setToUser(UserInfo userInfo, boolean toOnline) {
        if (null == userInfo) {
            GenseeLog.d(TAG, "setToUser null == userInfo");
            return;
        }
        this.toUser = userInfo;
        PadReceiverActivity rootActivity = (PadReceiverActivity) getContext();
        UserListHolder userListHolder = rootActivity.getmPadRightBottomHolder().getUserListHolder();
        if (userListHolder != null) {
            List<UserLnfoBean> userSutdentList = userListHolder.getUserSutdentList();
            if (userSutdentList != null && userSutdentList.size() > 0) {
                UserInfo infoUserInfo = userListHolder.getUserInfo(this.toUser);
                if (infoUserInfo != null) {
                    this.toUser = infoUserInfo;
                    toOnline = true;
                }
            } else {
                PadRightBottomHolder padRightBottomHolder = rootActivity.getmPadRightBottomHolder();
                if (padRightBottomHolder != null) {
                    PadChatHolder chatHolder = padRightBottomHolder.getmChatHolder();
                    if (chatHolder != null) {
                        UserInfo userInfo2 = chatHolder.chatUserInfo(this.toUser);
                        if (userInfo2 != null) {
                            this.toUser = userInfo2;
                            toOnline = true;
                        }
                    }
                }
            }
        }
        // A mini-class teacher is always shown with the online title, whatever toOnline says.
        if (tvTitle != null && toUser != null) {
            if (toUser.isMiniClassTeacher()) {
                onlineTitle();
            } else {
                if (toOnline) {
                    onlineTitle();
                } else {
                    offlineTitle();
                }
            }
        }

        // Empties the list before loading so the previous partner's messages are not shown while
        // the new ones load.
        notifyData(new ArrayList<AbsChatMessage>());
        setLvBottom(true);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                UserInfo selfUser = PlayerLive.getIns().getSelf();
                // toUser is read later on a pool thread and may have been cleared by close() by
                // then, so it is read once and checked again here.
                UserInfo targetUser = toUser;
                if (selfUser == null || targetUser == null) {
                    return;
                }
                MsgQueue.getIns().getPrivateLatestMsg(selfUser.getId(), targetUser.getId());
            }
        });
    }

    /**
     * Inflates one row layout that holds both an incoming and an outgoing bubble; initValue shows
     * one of them per message.
     */
    private class PrivateChatAdapter extends AbstractAdapter {

        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(getContext()).inflate(R.layout.gs_pad_private_chat_item_layout, null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new PrivateChatViewHolder(view);
        }

        private class PrivateChatViewHolder extends AbstractViewHolder {
            private LinearLayout lyChatTo;
            private TextView tvChatToName;
            private TextView tvChatToTime;
            private MyTextViewEx tvChatToContent;
            private LinearLayout lyChatMe;
            private TextView tvChatMeName;
            private TextView tvChatMeTime;
            private MyTextViewEx tvChatMeContent;

            public PrivateChatViewHolder(View view) {
                super(view);
            }

            @Override
            public void initView(View view) {
                lyChatTo = (LinearLayout) view.findViewById(R.id.private_chat_to_lay);
                tvChatToName = (TextView) view.findViewById(R.id.privat_chat_to_name_tv);
                tvChatToTime = (TextView) view.findViewById(R.id.private_chat_to_time_tv);
                tvChatToContent = (MyTextViewEx) view.findViewById(R.id.private_chat_to_content_tv);
                lyChatMe = (LinearLayout) view.findViewById(R.id.private_chat_me_lay);
                tvChatMeName = (TextView) view.findViewById(R.id.privat_chat_me_name_tv);
                tvChatMeTime = (TextView) view.findViewById(R.id.private_chat_me_time_tv);
                tvChatMeContent = (MyTextViewEx) view.findViewById(R.id.private_chat_me_content_tv);
            }

            @Override
            public void initValue(int postion) {
                if (!(getItem(postion) instanceof PrivateMessage)) {
                    return;
                }
                PrivateMessage msg = (PrivateMessage) getItem(postion);
                //时间展示
                String timeData = "";
                // The time is the millisecond stamp cut to seconds and split into hours, minutes
                // and seconds of the day, with the hour moved forward a fixed 8 hours. Example:
                // 3,723,000 ms gives 3723 s, hour 1 then 9, minute 2, second 3, shown as
                // "09:02:03".
                long time = msg.getTime() / 1000;
                long hour = (time / 3600) % 24;
                hour = (hour + 8) % 24;
                long minutes = (time % 3600) / 60;
                long second = time % 60;
                timeData = String.format("%02d", hour) + ":" + String.format("%02d", minutes)
                        + ":" + String.format("%02d", second);
                UserInfo self = PlayerLive.getIns().getSelf();
                if (self == null) {
                    return;
                }
                // A message whose sender id equals the local user's id goes in the "me" bubble;
                // all others go in the partner bubble.
                if (self.getId() == msg.getSendUserId()) {
                    lyChatMe.setVisibility(View.VISIBLE);
                    lyChatTo.setVisibility(View.GONE);
                    tvChatMeName.setText(R.string.chat_me);
                    tvChatMeTime.setText(timeData);
                    tvChatMeContent.setChatContent(msg.getText(), msg.getRich());
                } else {
                    lyChatMe.setVisibility(View.GONE);
                    lyChatTo.setVisibility(View.VISIBLE);
                    tvChatToName.setTextColor(getContext().getResources().getColor(R.color.gs_white));
                    // The sender name is passed through formatText with a limit of 16.
                    tvChatToName.setText(GenseeUtils.formatText(msg.getSendUserName(), 16));
                    tvChatToTime.setText(timeData);
                    tvChatToContent.setChatContent(msg.getText(), msg.getRich());
                }
            }
        }
    }

    /**
     * Returns -1 with no target, the same value onMessage rejects as an owner id.
     */
    @Override
    public long getToUserId() {
        if (toUser != null) {
            return toUser.getId();
        } else {
            return -1;
        }
    }

    /**
     * Sends only when both the chat implementation and a target exist, yet still reloads the
     * latest page afterwards when the list is scrolled up or MsgQueue is not at its latest page,
     * so the sent message shows.
     */
    @Override
    public void sendPrivateMsg(String msg, String richText) {
        if (chatImpl != null && toUser != null) {
            chatImpl.sendPrivateMsg(msg, richText, toUser);
        }
        if (!getLvBottom() || !MsgQueue.getIns().isPrivateLatest()) {
            setLvBottom(true);
            final UserInfo selfUser = PlayerLive.getIns().getSelf();

            // selfUser is captured as final for the worker. toUser is not, so the worker reads
            // whatever target is current when it runs, once, as close() may clear it.
            if (selfUser == null || toUser == null) {
                return;
            }
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    UserInfo targetUser = toUser;
                    if (targetUser != null) {
                        MsgQueue.getIns().getPrivateLatestMsg(selfUser.getId(), targetUser.getId());
                    }
                }
            });
        }
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    /**
     * The three MsgQueue callbacks differ only in the command code they pass on to the handler.
     */
    @Override
    public void refreshMsg(List<AbsChatMessage> msgList, boolean isLatest, long ownerId) {
        refreshMsg(30000, msgList, isLatest, ownerId);
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> msgs, boolean isLatest, long ownerId) {
        refreshMsg(30002, msgs, isLatest, ownerId);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> msgs, boolean isLatest, long ownerId) {
        refreshMsg(30003, msgs, isLatest, ownerId);
    }

    /**
     * Packs the list, the latest flag and the owner id into a handler Message; onMessage reads
     * OWNERID back to filter. The emoji panel and keyboard are also hidden on each refresh.
     */
    private void refreshMsg(int command, List<AbsChatMessage> msgList, boolean isLatest, long ownerId) {
        Message message = new Message();
        message.obj = msgList;
        message.what = command;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", isLatest);
        bundle.putLong("OWNERID", ownerId);
        message.setData(bundle);
        sendMessage(message);
        if (padPrivateInputHolder != null) {
            padPrivateInputHolder.hideEmotionAndKeyBoard();
        }
    }

    /**
     * Runs on a pool thread; a missing target or local user is passed on as id -1.
     */
    @Override
    public void refresh() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long toUserId = -1;
                UserInfo targetUser = toUser;
                if (targetUser != null) {
                    toUserId = targetUser.getId();
                }
                UserInfo selfUser = PlayerLive.getIns().getSelf();
                long selfUserId = -1;
                if (selfUser != null) {
                    selfUserId = selfUser.getId();
                }
                MsgQueue.getIns().onPrivateMessageFresh(selfUserId, toUserId);
            }
        });
    }

    /**
     * Same as refresh, but asks MsgQueue to load more instead of refreshing.
     */
    @Override
    public void loadMore() {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                long toUserId = -1;
                UserInfo targetUser = toUser;
                if (targetUser != null) {
                    toUserId = targetUser.getId();
                }
                UserInfo selfUser = PlayerLive.getIns().getSelf();
                long selfUserId = -1;
                if (selfUser != null) {
                    selfUserId = selfUser.getId();
                }
                MsgQueue.getIns().onPrivateMessageLoadMore(selfUserId, toUserId);
            }
        });
    }

    /**
     * The id check runs on the calling thread and only the title change is posted to the view
     * queue.
     */
    public void onUserLeave(final UserInfo userInfo) {
        UserInfo targetUser = toUser;
        if (targetUser != null && targetUser.getId() == userInfo.getId()) {
            post(new Runnable() {
                @Override
                public void run() {
                    offlineTitle();
                }
            });
        }
    }


    /**
     * Counterpart of onUserLeave: restores the online title when the current target joins.
     */
    public void onUserJoin(final UserInfo userInfo) {
        UserInfo targetUser = toUser;
        if (targetUser != null && targetUser.getId() == userInfo.getId()) {
            post(new Runnable() {
                 @Override
                 public void run() {
                     onlineTitle();
                 }
            });
        }
    }

    /**
     * Builds the title from the chat_to_user_tip format with the name cut by formatText to 8 and
     * the offline text appended, then uses the offline color and size; with no title view or no
     * target it does nothing.
     */
    private void offlineTitle() {
        if (tvTitle != null && toUser != null) {
            String t = String.format(getString(R.string.chat_to_user_tip),
                    GenseeUtils.formatText(toUser.getName(), 8) + getContext().getResources().getString(R.string.user_offline));
            tvTitle.setText(t);
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.private_chat_offline_title));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.private_chat_title_offline_text));
        }
    }

    /**
     * Same format as offlineTitle but without the offline suffix, in the normal title color and
     * size.
     */
    private void onlineTitle() {
        if (tvTitle != null && toUser != null) {
            String t = String.format(getString(R.string.chat_to_user_tip),  GenseeUtils.formatText(toUser.getName(), 8));
            tvTitle.setText(t);
            tvTitle.setTextColor(getContext().getResources().getColor(R.color.private_chat_title));
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimensionPixelSize(R.dimen.private_chat_title_text));
        }
    }

    /**
     * Shows a copy popup for the long-pressed message. The list position is shifted down by one
     * before the adapter lookup, and the item is cast straight to PrivateMessage. Returns false so
     * the long-press is not consumed.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        int pos = position - 1;
        PrivateMessage privateMessage = (PrivateMessage) adapter.getItem(pos);
        String str = privateMessage.getText();
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // Html.fromHtml strips markup; if literal span tags still wrap the text, they are cut off
        // by their lengths, 6 and 7. Example: "<span>hi</span>" (15 chars) becomes substring(6,
        // 8), "hi".
        Spanned spanned = Html.fromHtml(str);
        String copyStr = spanned.toString();
        if (copyStr.startsWith("<span>") && copyStr.endsWith("</span>")) {
            copyStr = copyStr.substring(6, copyStr.length() - 7);
        }
        UserInfo self = PlayerLive.getIns().getSelf();
        if (null == self) {
            return false;
        }
        // The popup is anchored on the content view of the bubble that is visible for this row,
        // the "me" one for own messages.
        if (self.getId() == privateMessage.getSendUserId()) { // 自己发送的消息
            view = view.findViewById(R.id.private_chat_me_content_tv);
        } else {
            view = view.findViewById(R.id.private_chat_to_content_tv);
        }
        showCopyPopupWindow(view, false, nowRawX, nowRawY, copyStr);
        return false;
    }

    /**
     * Only records the raw touch point; returning false lets the list keep scrolling and still
     * fire its long-press, which reads these values.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }
}
