/*
 * Shows public chat full-screen on the pad layout, using PadPortraitChatAdapter in lvChat.
 * MsgQueue callbacks are packed into Message objects, each carrying a what code and a LATEST flag,
 * and handed to sendMessage. Refresh, load-more and jump-to-latest requests call MsgQueue, some of
 * them on ThreadPool. The close button toggles the chat area; hiding it starts a 3-second
 * auto-hide of the whole holder. Taps go to collaborator holders injected through setters: the
 * avatar opens PadQcInputBottomHolder, a list row opens PadPrivateInputHolder, and the input area
 * opens PadInputDialog, whose text returns through onInputTextChange.
 */
package com.gensee.ui.holder.pad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.eschool.R;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.ChatHolder;
import com.gensee.ui.holder.chat.NewMsgHolder;
import com.gensee.ui.holder.medalpraise.UserListHolder;
import com.gensee.ui.view.PadInputDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ThreadPool;
import com.gensee.view.ChatEditText;

import java.util.List;

public class PadFullScreenChatHolder extends ChatHolder implements MsgQueue.OnPublicChatHolderListener, ChatHolder.OnCalcLVHeightAfterNewMsgListener, NewMsgHolder.OnNewMsgListener, PadInputHolder.InputListener {

    private View gs_rl_chat;
    private ImageView iv_close_chat;
    private View full_screen_chat_area;
    private View pad_ll_chat_full;
    private ChatEditText gs_chat_content_edt;
    private TextView tvChatTip;
    private TextView tv_content;
    /**
     * Optional; when it is null, privateToUser treats every target user as online.
     */
    private UserListHolder mUserListHolder;
    private View iv_tab_chat_red;
    private ImageView gs_chat_avatar_iv;

    public void setUserListHolder(UserListHolder userListHolder) {
        mUserListHolder = userListHolder;
    }
    /**
     * When this is null, or has no PadPrivateChatHolder, tapping a chat row opens nothing.
     */
    private PadPrivateInputHolder padPrivateInputHolder;

    public void setPadPrivateInputHolder(PadPrivateInputHolder padPrivateInputHolder) {
        this.padPrivateInputHolder = padPrivateInputHolder;
    }

    /**
     * When this is null, tapping the avatar does nothing.
     */
    private PadQcInputBottomHolder mPadQcInputBottomHolder;

    public void setPadQcInputBottomHolder(PadQcInputBottomHolder padQcInputBottomHolder) {
        mPadQcInputBottomHolder = padQcInputBottomHolder;
    }

    public PadFullScreenChatHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        iv_tab_chat_red = findViewById(R.id.iv_tab_chat_red);
        gs_chat_avatar_iv = (ImageView) findViewById(R.id.gs_chat_avatar_iv);
        gs_chat_avatar_iv.setOnClickListener(this);
        // The avatar is drawn at 40% opacity.
        gs_chat_avatar_iv.setAlpha(0.4f);
        iv_close_chat = (ImageView) findViewById(R.id.iv_close_chat);
        iv_close_chat.setOnClickListener(this);
        full_screen_chat_area = findViewById(R.id.full_screen_chat_area);
        pad_ll_chat_full = findViewById(R.id.pad_ll_chat_full);
        // The panel starts visible, matching the unselected state of iv_close_chat, which
        // switchChatViewVisibility reads as "chat shown".
        pad_ll_chat_full.setVisibility(View.VISIBLE);
        pad_ll_chat_full.setOnClickListener(this);
        adapter = new PadPortraitChatAdapter();
        setCalcLVHeightAfterNewMsgListener(this);

        lvChat.setAdapter(adapter);
        gs_chat_content_edt = (ChatEditText) findViewById(R.id.gs_chat_content_edt);
        // The field only displays text; typing happens in PadInputDialog, which pushes its text
        // back through onInputTextChange.
        gs_chat_content_edt.setEnabled(false);
        mNewMsgHolder = new NewMsgHolder(findViewById(R.id.new_msg_ly), null);
        mNewMsgHolder.setOnNewMsgListener(this);
        lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // onChatItemClick turns the tapped row into a user; a null result is dropped by
                // privateToUser.
                UserInfo user = onChatItemClick(position, id);
                privateToUser(user);
            }
        });
        gs_rl_chat = findViewById(R.id.gs_rl_chat);
        gs_rl_chat.setOnClickListener(this);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_content.setOnClickListener(this);
        tvChatTip = (TextView) findViewById(R.id.gs_chat_tip_tv);
    }

    /**
     * Opens the private input panel and sets its target. Online status comes from
     * mUserListHolder.isUserOnLine and defaults to true when no list holder is set.
     */
    private void privateToUser(UserInfo user) {
        if (user == null) {
            return;
        }

        if (padPrivateInputHolder == null || padPrivateInputHolder.getPadPrivateChatHolder() == null) {
            return;
        }

        padPrivateInputHolder.show(true);
        padPrivateInputHolder.getPadPrivateChatHolder().setToUser(user, mUserListHolder != null ? mUserListHolder.isUserOnLine(user.getId()) : true);
    }

    @Override
    protected void initData(Object data) {
    }

    /**
     * Auto-hide after 3 seconds (3 * 1000 ms). Each call restarts the delay.
     */
    private void delayDismissRunnable(){
        removeCallbacks(dismissRunnable);
        postDelayed(dismissRunnable, 3 * 1000);
    }

    /**
     * Hides the whole holder; it is armed by delayDismissRunnable and cancelled when the chat area
     * is reopened.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            show(false);
        }
    };

    @Override
    public void onClick(View v) {
        GenseeLog.i(TAG," onClick");
        switch (v.getId()) {
            case R.id.iv_close_chat:
                switchChatViewVisibility();
                break;
            case R.id.gs_chat_avatar_iv:
                if (mPadQcInputBottomHolder != null){
                    mPadQcInputBottomHolder.showInputDialog(true,true);
                }
                break;
            case R.id.gs_rl_chat:
            case R.id.tv_content:
                // The dialog is prefilled with the current text of gs_chat_content_edt, and this
                // holder is passed as its listener.
                new PadInputDialog.Builder(getContext())
                        .create(this, true, false, gs_chat_content_edt.getText(), 0)
                        .show();
                break;
            default:
        }
    }

    /**
     * Acts only when the list is off the bottom or the queue does not hold the latest public
     * messages; it then marks the list as at bottom and requests the latest list on a pool thread.
     */
    public void sendPublicMsg(String ext, String msg) {
        boolean isBottom = getLvBottom();
        AbsChatImpl chatImpl = this.chatImpl;

        if (!isBottom || !MsgQueue.getIns().isPublicLatest()) {
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    setLvBottom(true);
                    MsgQueue.getIns().getLatestMsgsList();
                }
            });
        }
    }

    /**
     * Runs on ThreadPool so the MsgQueue work stays off the calling thread.
     */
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

    /**
     * Always reports false for this holder.
     */
    @Override
    public boolean isSelfLvBottom() {
        return false;
    }

    /**
     * A selected iv_close_chat means the chat is hidden. First tap: the button becomes selected,
     * the area and panel are set GONE, and the 3 s dismiss is armed. Next tap: the area and panel
     * are set VISIBLE, the tab and activity red dots are cleared, and the pending dismiss is
     * cancelled.
     */
    private void switchChatViewVisibility() {
        boolean chatAreaVisible = isChatViewAreaVisible();

        iv_close_chat.setSelected(!iv_close_chat.isSelected());
        if (iv_close_chat.isSelected()) {
            full_screen_chat_area.setVisibility(View.GONE);
            pad_ll_chat_full.setVisibility(View.GONE);
            delayDismissRunnable();
        } else {
            iv_tab_chat_red.setVisibility(View.GONE);
            full_screen_chat_area.setVisibility(View.VISIBLE);
            pad_ll_chat_full.setVisibility(View.VISIBLE);
            ((PadReceiverActivity) getContext()).hideRedPoint();
            removeCallbacks(dismissRunnable);
        }
    }

    @Override
    public void show(boolean display) {
        super.show(display);
        if (display) {
            if (full_screen_chat_area.getVisibility() == View.GONE&&pad_ll_chat_full.getVisibility() == View.GONE) {
                delayDismissRunnable();
            }else {
                ((PadReceiverActivity) getContext()).getmPadRightBottomHolder().getPublicChatEanable();
            }

            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int maxSize = displayMetrics.widthPixels > displayMetrics.heightPixels ? displayMetrics.widthPixels : displayMetrics.heightPixels;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            layoutParams.height = maxSize / 2;
            rootView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean isLvBottom() {
        return getLvBottom();
    }

    /**
     * Only full_screen_chat_area is checked, not pad_ll_chat_full.
     */
    public boolean isChatViewAreaVisible() {
        return full_screen_chat_area.getVisibility() == View.VISIBLE;
    }

    /**
     * Packs the list into obj, the code into what and isLatest under key "LATEST", then passes the
     * message to sendMessage. refreshMsg uses 10000, onCancelMsg 10001, onPullMsg 10002 and
     * onLoadMsg 10003.
     */
    private void refreshMsg(int what, List<AbsChatMessage> chatMessages, boolean isLatest) {
        Message msg = new Message();
        msg.obj = chatMessages;
        msg.what = what;
        Bundle bundle = new Bundle();
        bundle.putBoolean("LATEST", isLatest);
        msg.setData(bundle);
        sendMessage(msg);
    }

    private NewMsgHolder mNewMsgHolder;

    @Override
    public void refreshSelfMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {
    }

    @Override
    public void refreshMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {
        refreshMsg(10000, chatMessages, isLatest);
        if (full_screen_chat_area.getVisibility() == View.GONE) {
            post(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }
    public void showChatRedPoint(boolean isShow) {
    }
    /**
     * Only when the chat area is hidden, swaps the close button icon to ic_open_chat.
     */
    public void hideChatRedPoint() {
        if(!isChatViewAreaVisible()){
            iv_close_chat.setImageResource(R.drawable.ic_open_chat);
        }
    }
    @Override
    public void onPullMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {
        refreshMsg(10002, chatMessages, isLatest);
    }

    @Override
    public void onLoadMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {
        refreshMsg(10003, chatMessages, isLatest);
    }

    @Override
    public void onLoadSelfMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {
    }

    @Override
    public void onPullSelfMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {
    }

    @Override
    public void onSelfCancelMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {

    }

    @Override
    public void onCancelMsg(List<AbsChatMessage> chatMessages, boolean isLatest) {
        refreshMsg(10001, chatMessages, isLatest);
    }

    @Override
    protected void onScrollToBottom(boolean isLvBottom) {
        super.onScrollToBottom(isLvBottom);
        // Clears the unread count only when all three hold: the list is at bottom, the queue has
        // the latest public messages and the count is nonzero. Both the queue counter and the
        // banner are reset.
        if (isLvBottom && MsgQueue.getIns().isPublicLatest() && MsgQueue.getIns().getMsgCount() != 0) {
            MsgQueue.getIns().setMsgCount(0);
            mNewMsgHolder.setNewMsg(false, 0);
        }
    }


    @Override
    public void onNewMsgCount(int count) {
        mNewMsgHolder.setNewMsg(true, count);
    }

    @Override
    public void onNewMsgClick() {
        // Unlike sendPublicMsg, this calls getLatestMsgsList on the caller's thread.
        setLvBottom(true);
        MsgQueue.getIns().getLatestMsgsList();
    }

    @Override
    public void calcLVHeightAfterNewMsg() {

    }

    @Override
    public void onInputTextChange(CharSequence chatContent) {
        gs_chat_content_edt.setText(chatContent);
        // Puts the cursor at the end, e.g. text "hi" gives selection 2.
        gs_chat_content_edt.setSelection(gs_chat_content_edt.getText().length());
    }

    /**
     * Enabled shows the edit field, lets tv_content take taps and hides the tip. Disabled hides
     * the field and shows the tip. tip is applied only when disabling, so an old tip text stays
     * but is hidden after re-enabling.
     */
    protected void chatEnable(boolean enable, String tip) {
        gs_chat_content_edt.setVisibility(enable ? View.VISIBLE : View.GONE);
        tv_content.setEnabled(enable);
        tvChatTip.setVisibility(enable ? View.GONE : View.VISIBLE);
        if (!enable) {
            tvChatTip.setText(tip);
        }
    }

    public void publicChatEanable(boolean enable, String tip) {
        chatEnable(enable, tip);
    }

    public void onStop(){
    }
}
