package com.gensee.ui.holder.chat;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import com.gensee.adapter.AbsChatAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.bottom.QcInputBottomHolder;
import com.gensee.ui.holder.chat.impl.RTChatImpl;
import com.gensee.utils.ResManager;
import com.gensee.utils.ThreadPool;
import com.gensee.view.MyTextViewEx;

import java.util.Calendar;
import java.util.List;

/**
 * Public chat tab of the phone live screen (public_chat_ly under the screen root): the message
 * list, the "only mine" list, the new-message badge and the private conversation opened by
 * tapping a message. It passes list updates on to the full-screen chat and room chat state to the
 * input bar.
 */
public class PublicChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener,
        InputBottomHolder.OnPublicChatBottomListener, PublicChatSelfHolder.OnChatSelfHolderListener,
        NewMsgHolder.OnNewMsgListener, RTChatImpl.OnChatModeChangeListener,
        AdapterView.OnItemLongClickListener, View.OnTouchListener {

    private View lyPublicChat;
    private PublicChatSelfHolder mSelfHolder;
    private NewMsgHolder mNewMsgHolder;
    private PrivateChatHolder mPrivateChatHolder;
    private QcInputBottomHolder mInputBottomHolder;
    private FullScreenChatHolder fullScreenChatHolder;
    private OnNewChatMsgListener onNewChatMsgListener;
    private int nowRawX;
    private int nowRawY;

    public PublicChatHolder(View rootView, Object chatImpl) {
        super(rootView, chatImpl);
        MsgQueue.getIns().setOnPublicChatHolderListener(this);
        if (this.chatImpl != null) {
            this.chatImpl.setOnChatModeChangeListener(this);
        }
    }

    @Override
    protected int getLvId() {
        return ResManager.getId("public_chat_lv");
    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        lyPublicChat = findViewById(ResManager.getId("public_chat_ly"));
        adapter = new ChatAdapter(getContext());
        lvChat.setAdapter(adapter);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                privateToUser(onChatItemClick(position, id));
            }
        });
        lvChat.setOnItemLongClickListener(this);
        lvChat.setOnTouchListener(this);
        mSelfHolder = new PublicChatSelfHolder(lyPublicChat.findViewById(ResManager.getId("public_chat_my_ly")), chatImpl);
        mSelfHolder.setOnChatSelfHolderListener(this);
        mNewMsgHolder = new NewMsgHolder(lyPublicChat.findViewById(ResManager.getId("new_msg_ly")), null);
        mNewMsgHolder.setOnNewMsgListener(this);
        mPrivateChatHolder = new PrivateChatHolder(lyPublicChat.findViewById(ResManager.getId("private_chat_rl")), chatImpl);
    }

    @Override
    protected void initData(Object obj) {
    }

    public void setQcInputBottomHolder(QcInputBottomHolder inputBottomHolder) {
        mInputBottomHolder = inputBottomHolder;
        if (inputBottomHolder != null) {
            inputBottomHolder.setOnPublicChatBottomListener(this);
        }
        mPrivateChatHolder.setInputBottomHolder(inputBottomHolder);
    }

    public void setOnNewChatMsgListener(OnNewChatMsgListener onNewChatMsgListener) {
        this.onNewChatMsgListener = onNewChatMsgListener;
    }

    public void setFullScreenChatHolder(FullScreenChatHolder fullScreenChatHolder) {
        this.fullScreenChatHolder = fullScreenChatHolder;
    }

    @Override
    public void show(boolean isShow) {
        lyPublicChat.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private boolean isFullScreen() {
        return getContext() instanceof LiveActivity && (((LiveActivity) getContext()).getUIMode() & 1) == 1;
    }

    private void refreshMsg(int what, List<AbsChatMessage> list, boolean bLatest) {
        Message message = new Message();
        message.what = what;
        message.obj = list;
        Bundle b = new Bundle();
        b.putBoolean("LATEST", bLatest);
        message.setData(b);
        sendMessage(message);
    }

    // MsgQueue.OnPublicChatHolderListener

    @Override
    public void refreshMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10000, list, bLatest);
        if (fullScreenChatHolder != null) {
            fullScreenChatHolder.refreshMsg(list, bLatest);
        }
        boolean self = false;
        if (list != null && !list.isEmpty()) {
            UserInfo user = PlayerLive.getIns().getSelf();
            self = user != null && user.getId() == list.get(list.size() - 1).getSendUserId();
        }
        if (onNewChatMsgListener != null && !self) {
            onNewChatMsgListener.onNewChatMsg();
        }
    }

    @Override
    public void onPullMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10002, list, bLatest);
        if (fullScreenChatHolder != null) {
            fullScreenChatHolder.onPullMsg(list, bLatest);
        }
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10003, list, bLatest);
        if (fullScreenChatHolder != null) {
            fullScreenChatHolder.onLoadMsg(list, bLatest);
        }
        if (bLatest) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgQueue.getIns().updateRtChatMsgReadFlag(Calendar.getInstance().getTimeInMillis());
                }
            });
        }
    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> list, boolean bLatest) {
        refreshMsg(10001, list, bLatest);
        if (fullScreenChatHolder != null) {
            fullScreenChatHolder.onCancelMsg(list, bLatest);
        }
    }

    @Override
    public void refreshSelfMsg(final List<AbsChatMessage> list, boolean bLatest) {
        post(new Runnable() {
            @Override
            public void run() {
                if (list.isEmpty() && mInputBottomHolder != null) {
                    mInputBottomHolder.onlyMeMsg(getString(ResManager.getStringId("chat_only_me")));
                }
            }
        });
        mSelfHolder.refreshMsg(10004, list, bLatest);
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> list, boolean bLatest) {
        mSelfHolder.refreshMsg(10005, list, bLatest);
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> list, boolean bLatest) {
        mSelfHolder.refreshMsg(10006, list, bLatest);
    }

    @Override
    public void onSelfCancelMsg(List<AbsChatMessage> list, boolean bLatest) {
        mSelfHolder.refreshMsg(10007, list, bLatest);
    }

    @Override
    public void onNewMsgCount(int count) {
        if (isFullScreen() && fullScreenChatHolder != null) {
            fullScreenChatHolder.onNewMsgCount(count);
        } else {
            mNewMsgHolder.setNewMsg(true, count);
        }
    }

    @Override
    public boolean isLvBottom() {
        if (isFullScreen() && fullScreenChatHolder != null) {
            return fullScreenChatHolder.getLvBottom();
        }
        return getLvBottom();
    }

    // InputBottomHolder.OnPublicChatBottomListener

    @Override
    public void sendPublicMsg(String text, String rich) {
        if (chatImpl != null) {
            chatImpl.sendPublicMsg(text, rich);
        }
        if (mInputBottomHolder != null && mInputBottomHolder.isSelfSelected()) {
            if (!isSelfLvBottom() || !MsgQueue.getIns().isSelfLatest()) {
                final UserInfo self = PlayerLive.getIns().getSelf();
                if (self != null) {
                    mSelfHolder.resetLvBottom(true);
                    ThreadPool.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            MsgQueue.getIns().getSelfLatestMsg(self.getId());
                        }
                    });
                }
            }
        } else if (!getLvBottom() || !MsgQueue.getIns().isPublicLatest()) {
            setLvBottom(true);
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    MsgQueue.getIns().getLatestMsgsList();
                }
            });
        }
    }

    @Override
    public void querySelfMsg(boolean bSelf) {
        mSelfHolder.show(bSelf);
        if (bSelf) {
            mNewMsgHolder.setNewMsg(false, 0);
            final UserInfo self = PlayerLive.getIns().getSelf();
            if (self != null) {
                ThreadPool.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        MsgQueue.getIns().getSelfLatestMsg(self.getId());
                    }
                });
            }
        } else {
            mNewMsgHolder.setNewMsg(true, MsgQueue.getIns().getMsgCount());
            MsgQueue.getIns().getMsgList();
            MsgQueue.getIns().resetSelfList();
        }
    }

    @Override
    public boolean isSelfLvBottom() {
        return mSelfHolder.getLvBottom();
    }

    @Override
    public boolean isLvBottomV2() {
        return getLvBottom();
    }

    @Override
    public int getChatMode() {
        return chatImpl == null ? 1 : chatImpl.getChatMode();
    }

    // RTChatImpl.OnChatModeChangeListener: the room or the teacher changed who may chat

    @Override
    public void onChatModeChage(int nChatMode) {
        updateInputMode();
    }

    @Override
    public void onSelfChatEnable(boolean bEnable) {
        updateInputMode();
    }

    private void updateInputMode() {
        post(new Runnable() {
            @Override
            public void run() {
                if (mInputBottomHolder != null) {
                    mInputBottomHolder.onChatMode(getChatMode());
                }
            }
        });
    }

    /**
     * Opens the private conversation with the user behind a tapped message.
     */
    @Override
    public void privateToUser(UserInfo userInfo) {
        if (userInfo != null) {
            mPrivateChatHolder.setToUser(userInfo);
        }
    }

    @Override
    public void onNewMsgClick() {
        setLvBottom(true);
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                MsgQueue.getIns().getLatestMsgsList();
            }
        });
    }

    @Override
    protected void onScrollToBottom(boolean isBottom) {
        super.onScrollToBottom(isBottom);
        if (isBottom && MsgQueue.getIns().isPublicLatest() && MsgQueue.getIns().getMsgCount() != 0) {
            MsgQueue.getIns().setMsgCount(0);
            mNewMsgHolder.setNewMsg(false, 0);
        }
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
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return copyItem(view, position, nowRawX, nowRawY);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        nowRawX = (int) event.getRawX();
        nowRawY = (int) event.getRawY();
        return false;
    }

    /**
     * Rows of the phone chat lists (gs_chat_item_layout).
     */
    static class ChatAdapter extends AbsChatAdapter {

        ChatAdapter(Context context) {
            super(context);
            setOnChatAdapterListener(new OnChatAdapterListener() {
                @Override
                public long getSelfId() {
                    UserInfo self = PlayerLive.getIns().getSelf();
                    return self == null ? -1 : self.getId();
                }
            });
        }

        @Override
        protected View createView(Context context) {
            return LayoutInflater.from(context).inflate(ResManager.getLayoutId("gs_chat_item_layout"), null);
        }

        @Override
        protected AbstractViewHolder createViewHolder(View view) {
            return new ChatViewHolder(view);
        }

        private class ChatViewHolder extends AbsChatViewHolder {

            private View nameTv;
            private View timeTv;
            private View contentTv;
            private MyTextViewEx sysTv;
            private View sysDelIv;

            ChatViewHolder(View view) {
                super(view);
                nameTv = view.findViewById(getChatNameEdtid());
                timeTv = view.findViewById(getChatTimeTvid());
                contentTv = view.findViewById(getChatContentTvId());
                sysTv = (MyTextViewEx) view.findViewById(getChatSysTvId());
                sysDelIv = view.findViewById(getChatSysDelIvId());
            }

            /**
             * Notices (tip, red packet, medal, praise) show like a system line without the delete
             * button.
             */
            @Override
            public void initValue(int position) {
                super.initValue(position);
                Object item = getItem(position);
                if (item instanceof AbsChatMessage && !(item instanceof SysMessage)
                        && !(item instanceof PublicMessage) && !(item instanceof PrivateMessage)) {
                    nameTv.setVisibility(View.GONE);
                    timeTv.setVisibility(View.GONE);
                    contentTv.setVisibility(View.GONE);
                    sysDelIv.setVisibility(View.GONE);
                    sysTv.setVisibility(View.VISIBLE);
                    sysTv.setChatContent(((AbsChatMessage) item).getText(), ((AbsChatMessage) item).getRich());
                }
            }

            @Override
            protected int getChatNameEdtid() {
                return ResManager.getId("chat_name_tv");
            }

            @Override
            protected int getChatTimeTvid() {
                return ResManager.getId("chat_time_tv");
            }

            @Override
            protected int getChatContentTvId() {
                return ResManager.getId("chat_content_tv");
            }

            @Override
            protected int getChatSysTvId() {
                return ResManager.getId("chat_sys_tv");
            }

            @Override
            protected int getChatSysDelIvId() {
                return ResManager.getId("chat_sys_del_iv");
            }

            @Override
            protected int getChattoStrId() {
                return ResManager.getStringId("chat_to");
            }

            @Override
            protected int getChatmeTipStrId() {
                return ResManager.getStringId("chat_me");
            }

            @Override
            protected int getChatsayStrId() {
                return ResManager.getStringId("chat_say");
            }

            @Override
            protected int getSysMsgColorId() {
                return ResManager.getColorId("gs_chat_name");
            }

            @Override
            protected int getSysMsgTipId() {
                return ResManager.getStringId("gs_chat_sys");
            }
        }
    }
}
