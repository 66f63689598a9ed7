package com.gensee.ui.holder.pad;

import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.eschool.R;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.ChatHolder;
import com.gensee.ui.holder.chat.NewMsgHolder;
import com.gensee.ui.holder.chat.PublicChatSelfHolder;
import com.gensee.ui.holder.chat.impl.PadPublicChatAdapter;
import com.gensee.ui.holder.medalpraise.UserListHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;

import java.util.Calendar;
import java.util.List;

public class PadChatHolder extends ChatHolder implements
        MsgQueue.OnPublicChatHolderListener,
        InputBottomHolder.OnPublicChatBottomListener,
        PublicChatSelfHolder.OnChatSelfHolderListener,
        AdapterView.OnItemLongClickListener,
        View.OnTouchListener,
        NewMsgHolder.OnNewMsgListener, PadPublicChatSelfHolder.OnChatSelfHolderListener {

    private PadFullScreenChatHolder padFullScreenChatHolder;

    private PadPublicChatSelfHolder mSelfLvHolder;
    private NewMsgHolder mNewMsgHolder;
    private PadQcInputBottomHolder mInputBottomHolder;
    private RelativeLayout lyPublicChat;
    private UserListHolder mUserListHolder;
    private PadPrivateInputHolder padPrivateInputHolder;

    private ChatHolder.OnNewChatMsgListener onNewChatMsgListener;

    public void setOnNewChatMsgListener(ChatHolder.OnNewChatMsgListener onNewChatMsgListener) {
        this.onNewChatMsgListener = onNewChatMsgListener;
    }

    public PadChatHolder(View rootView, Object obj) {
        super(rootView, obj);
        MsgQueue.getIns().setOnPublicChatHolderListener(this);
    }

    public void setPadPrivateInputHolder(PadPrivateInputHolder padPrivateInputHolder) {
        this.padPrivateInputHolder = padPrivateInputHolder;
    }

    public void setPadQcInputBottomHolder(PadQcInputBottomHolder mInputBottomHolder) {
        this.mInputBottomHolder = mInputBottomHolder;
        if (null != mInputBottomHolder)
            mInputBottomHolder.setOnPublicChatBottomListener(this);
    }

    public void setPadFullScreenChatHolder(PadFullScreenChatHolder padFullScreenChatHolder) {
        this.padFullScreenChatHolder = padFullScreenChatHolder;
    }

    @Override
    protected void initData(Object obj) {

    }

    public void setUserListHolder(UserListHolder mUserListHolder) {
        this.mUserListHolder = mUserListHolder;
    }

    @Override
    protected void initComp(Object obj) {
        lyPublicChat = (RelativeLayout) findViewById(R.id.public_chat_ly);
        super.initComp(obj);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                UserInfo userInfo = onChatItemClick(position, id);
				privateToUser(userInfo);
            }
        });
        adapter = new PadPublicChatAdapter();
        lvChat.setAdapter(adapter);
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);

        mSelfLvHolder = new PadPublicChatSelfHolder(findViewById(R.id.public_chat_my_ly), obj);
        mSelfLvHolder.setOnChatSelfHolderListener(this);

        mNewMsgHolder = new NewMsgHolder(findViewById(R.id.new_msg_ly), null);
        mNewMsgHolder.setOnNewMsgListener(this);
    }

    @Override
    public boolean isLvBottom() {
        if ((((PadReceiverActivity) getContext()).getUIMode() & 1) == 1) {
            return padFullScreenChatHolder.getLvBottom();
        }
        return getLvBottom();
    }

    @Override
    public boolean isLvBottomV2() {
        return getLvBottom();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> list, boolean bTail) {
        refreshMsg(10001, list, bTail);
        padFullScreenChatHolder.onCancelMsg(list, bTail);
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> list, boolean bTail) {
        refreshMsg(10000, list, bTail);
        boolean self = false;
        if (list != null && list.size() - 1 >= 0) {
            long id = list.get(list.size() - 1).getSendUserId();
            UserInfo userInfo = PlayerLive.getIns().getSelf();
            if (userInfo != null && userInfo.getId() == id) {
                self = true;
            }
        }
        padFullScreenChatHolder.refreshMsg(list, bTail);
        if (onNewChatMsgListener != null && !self) {
            onNewChatMsgListener.onNewChatMsg();
        }
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> list, boolean bTail) {
        refreshMsg(10002, list, bTail);
        padFullScreenChatHolder.onPullMsg(list, bTail);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> list, boolean bTail) {
        refreshMsg(10003, list, bTail);
        padFullScreenChatHolder.onLoadMsg(list, bTail);

        if (bTail) {
            ThreadPool.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    // 此处设置参数为当前时间的毫秒时间戳
                    MsgQueue.getIns().updateRtChatMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });
        }
    }

    private void refreshMsg(int msgCode, List<AbsChatMessage> list, boolean bTail) {
        Message message = new Message();
        message.obj = list;
        message.what = msgCode;
        Bundle b = new Bundle();
        b.putBoolean("LATEST", bTail);
        message.setData(b);
        sendMessage(message);
    }

    @Override
    public void querySelfMsg(boolean bTail) {
        if (null != mSelfLvHolder)
            mSelfLvHolder.show(bTail);
        if (bTail) {
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (null != self) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgQueue.getIns().getSelfLatestMsg(self.getId());
                    }
                });
            }
        } else {
            showChatNewMsgs(true, MsgQueue.getIns().getMsgCount());
            MsgQueue.getIns().getMsgList();

            MsgQueue.getIns().resetSelfList();
        }
    }

    @Override
    public void sendPublicMsg(String text, String to) {
        if (null != chatImpl)
            chatImpl.sendPublicMsg(text, to);

        if (null != padFullScreenChatHolder)
            padFullScreenChatHolder.sendPublicMsg(text, to);

        if (null == mInputBottomHolder) {
            return;
        }
        if (mInputBottomHolder.isSelfSelected()) {
            if (null != mSelfLvHolder) {
                if (!isSelfLvBottom() || !MsgQueue.getIns().isSelfLatest()) {
                    final UserInfo self = PlayerLive.getIns().getSelf();
                    if (null != self) {
                        ThreadPool.getInstance().execute(new Runnable() {
                            @Override
                            public void run() {
                                mSelfLvHolder.resetLvBottom(true);
                                MsgQueue.getIns().getSelfLatestMsg(self.getId());
                            }
                        });
                    }
                }
            }
        } else {
            if (!getLvBottom() || !MsgQueue.getIns().isPublicLatest()) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        setLvBottom(true);
                        MsgQueue.getIns().getLatestMsgsList();
                    }
                });
            }
        }
    }

    @Override
    public int getChatMode() {
        return chatImpl.getChatMode();
    }

    @Override
    public void refreshSelfMsg(final List<AbsChatMessage> msgList, boolean bTail) {
        post(new Runnable() {

            @Override
            public void run() {
                if (msgList.size() <= 0 && mInputBottomHolder != null)
                    mInputBottomHolder.onlyMeMsg(getString(R.string.chat_only_me));
            }
        });

        if (null != mSelfLvHolder)
            mSelfLvHolder.refreshMsg(10004, msgList, bTail);
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> list, boolean bTail) {
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10005, list, bTail);
        }
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> list, boolean bTail) {
        if (null != mSelfLvHolder) {
            mSelfLvHolder.refreshMsg(10006, list, bTail);
        }
    }

    @Override
    public void onSelfCancelMsg(List<AbsChatMessage> list, boolean bTail) {
        mSelfLvHolder.refreshMsg(10007, list, bTail);
    }

    @Override
    public void show(boolean show) {
        lyPublicChat.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean isSelfLvBottom() {
        if (null == mSelfLvHolder)
            return false;
        return mSelfLvHolder.getLvBottom();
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

	@Override
	public  void privateToUser(UserInfo userInfo) {
        if (userInfo == null) {
            GenseeLog.d(TAG, "privateToUser userInfo=[" + userInfo + "]");
            return;
        }

        if (padPrivateInputHolder != null && padPrivateInputHolder.getPadPrivateChatHolder() != null) {
			padPrivateInputHolder.show(true);
			PadPrivateChatHolder padPrivateChatHolder = padPrivateInputHolder.getPadPrivateChatHolder();
			padPrivateChatHolder.setInputBottomHolder(mInputBottomHolder);
            long userId = userInfo.getId();
            boolean isUserOnLine = true;
            if (mUserListHolder != null) {
                isUserOnLine = mUserListHolder.isUserOnLine(userId);
            }
			padPrivateChatHolder.setToUser(userInfo, isUserOnLine);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        AbsChatMessage absChatMessage = (AbsChatMessage) adapter.getItem(position - 1);
        String content = absChatMessage.getText();
        if (TextUtils.isEmpty(content)) {
            return true;
        }
        View locationView;
        boolean isHongBaoMessage = false;
        if (absChatMessage instanceof HongbaoMessage) {
            isHongBaoMessage = true;
            locationView = null;
        } else {
            locationView = view.findViewById(R.id.content_tv);
        }
        content = Html.fromHtml(content).toString();
        if (content.startsWith("<span>") && content.endsWith("</span>")) {
            content = content.substring(6, content.length() - 7);
        }
        showCopyPopupWindow(locationView, isHongBaoMessage, nowRawX, nowRawY, content);
        return true;
	}

    private int nowRawX;
    private int nowRawY;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }

    @Override
    protected void onScrollToBottom(boolean isBottom) {
        super.onScrollToBottom(isBottom);
        if (isBottom && MsgQueue.getIns().isPublicLatest() && MsgQueue.getIns().getMsgCount() != 0) {
            MsgQueue.getIns().setMsgCount(0);
            showChatNewMsgs(false, 0);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgQueue.getIns().updateRtChatMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });
        }
    }

    public void showChatNewMsgs(boolean isShow, int msgCount) {
        mNewMsgHolder.setNewMsg(isShow, msgCount);
    }

    @Override
    public void onNewMsgCount(int msgCount) {
        if ((((PadReceiverActivity) getContext()).getUIMode() & 1) == 1) {
            padFullScreenChatHolder.onNewMsgCount(msgCount);
        } else {
            showChatNewMsgs(true, msgCount);
        }
    }

    @Override
    public void onNewMsgClick() {
        setLvBottom(true);
        MsgQueue.getIns().getLatestMsgsList();
    }

    public UserInfo chatUserInfo(UserInfo userInfo) {
        List<AbsChatMessage> list = getMsgList();
        if (list != null && list.size() > 0) {
            long id = userInfo.getId();
            for (int i = list.size() - 1; i >= 0; i--) {
                AbsChatMessage absChatMessage = list.get(i);
                if (absChatMessage.getSendUserId() == id) {
                    UserInfo info = new UserInfo();
                    info.setId(absChatMessage.getSendUserId());
                    info.setName(absChatMessage.getSendUserName());
                    info.setChatId(absChatMessage.getChatId());
                    info.setRole(absChatMessage.getSenderRole());
                    return info;
                }
            }
        }
        return null;
    }
}
