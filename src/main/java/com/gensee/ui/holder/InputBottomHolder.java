/*
 * Drives a chat input bar: a single editor whose text a TextWatcher copies into the draft of the
 * current target, plus a send button, an avatar button, a tip that replaces the editor when input
 * is not allowed, and a short-lived bottom message. A subclass finds its own extra views, sets the
 * three listener interfaces and implements send(String, String). onChatMode decides the allowed
 * state, and chatEnable applies it. setCurSelectIndex swaps drafts and clears the "only my
 * messages" filter. Keyboard state is taken from size changes of the root when the root is a
 * ResizeLayout. The tip timer uses the base class's main-thread handler.
 */
package com.gensee.ui.holder;

import android.content.Context;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.routine.UserInfo;
import com.gensee.ui.BaseLiveActivity;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.view.ResizeLayout;
import com.gensee.utils.ResManager;
import com.gensee.view.ChatEditText;

/**
 * Input bar shared by public chat, private chat and Q&A. nCurSelectIndex is the target: 0 and 3
 * public chat, 1 private chat, 2 Q&A. Each target keeps its own draft; the send button hands the
 * text to send(String, String) of the subclass.
 */
public abstract class InputBottomHolder extends BaseHolder implements ResizeLayout.OnResizeListener {

    /**
     * Values of keyBoradStatus, set only by OnResize.
     */
    protected static final int KEYBOARD_HIDE = 0;
    protected static final int KEYBOARD_SHOW = 1;
    /**
     * Milliseconds the bottom tip stays up before the delayed Runnable hides it.
     */
    private static final int BOTTOM_TIP_LENGTH = 3 * 1000;
    /**
     * Minimum milliseconds between two accepted sends, compared against elapsedRealtime.
     */
    private static final int SEND_INTERVAL = 2 * 1000;

    /**
     * Not range-checked. Every value other than 2 uses the public draft in the watcher and in
     * chatEnable.
     */
    public int nCurSelectIndex;

    protected ChatEditText edtChat;
    protected ImageView ivAvatar;
    protected ImageView ivSelectSelf;
    protected TextView tvSend;
    protected LinearLayout lyChat;
    protected TextView tvChatTip;
    protected LinearLayout lyMsgBottom;
    protected TextView tvMsgBottom;
    protected View lyBottomTop;
    protected View praiseSendView;
    protected TextView tvTmpZanWeiFu;
    protected View chatRewardIv;

    /**
     * Starts at KEYBOARD_HIDE by field default, so a first resize that reads as hidden fires no
     * callback.
     */
    protected int keyBoradStatus;
    protected boolean bResume;
    /**
     * Read and cleared by onHistoryPrivateMsg, which copies out only the id and name.
     */
    protected UserInfo tmpToUser;
    protected String tmpQaName;
    /**
     * There are only two drafts: sQaContent for target 2, and sPublicContent for every other
     * target, so private chat (1) shares the public draft. The watcher updates them on each
     * change, and setCurSelectIndex and chatEnable(true) write them back into the editor.
     */
    protected String sQaContent;
    protected String sPublicContent;

    protected OnPublicChatBottomListener onPublicChatBottomListener;
    protected OnPrivateChatBottomListener onPrivateChatBottomListener;
    protected OnQaBottomListener onQaBottomListener;

    private InputMethodManager inputMethodManager;
    /**
     * elapsedRealtime of the last accepted send. It starts at 0, so the first send passes unless
     * the device booted under 2 s ago.
     */
    private long chatPreTime;
    /**
     * Built on the first tip and reused, so removeCallbacks can cancel the hide that is already
     * pending.
     */
    private Runnable msgBottomRunnable;

    public InputBottomHolder(View rootView, Object data) {
        super(rootView, data);
    }

    /**
     * Runs from the base constructor, before this class's and any subclass's field initializers
     * and constructor bodies. Fields set here must not be given initializers in a subclass, or
     * those initializers would overwrite them.
     */
    @Override
    protected void initComp(Object data) {
        // Only a ResizeLayout root reports size changes. With any other root, OnResize and
        // keyBoardShow are never triggered.
        if (rootView instanceof ResizeLayout) {
            ((ResizeLayout) rootView).setOnResizeListener(this);
        }
        lyBottomTop = findViewById(ResManager.getId("input_bottom_top_ly"));
        edtChat = (ChatEditText) findViewById(ResManager.getId("chat_content_edt"));
        edtChat.setOnClickListener(this);
        edtChat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The index is read at each change. setCurSelectIndex updates the index before
                // calling setText, so a restored draft is written back into its own slot.
                if (nCurSelectIndex == 2) {
                    sQaContent = s.toString();
                } else {
                    sPublicContent = s.toString();
                }
                // The selected state only marks that there is text. It does not block clicks,
                // because send() checks emptiness again.
                tvSend.setSelected(!TextUtils.isEmpty(s));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivAvatar = (ImageView) findViewById(ResManager.getId("gs_chat_avatar_iv"));
        ivAvatar.setOnClickListener(this);
        tvSend = (TextView) findViewById(ResManager.getId("gs_chat_send_tv"));
        tvSend.setOnClickListener(this);
        lyChat = (LinearLayout) findViewById(ResManager.getId("chat_ly"));
        tvChatTip = (TextView) findViewById(ResManager.getId("chat_tip_tv"));
        lyMsgBottom = (LinearLayout) findViewById(ResManager.getId("gs_msg_bottom_ly"));
        tvMsgBottom = (TextView) findViewById(ResManager.getId("gs_msg_bottom_tv"));
        // Called last, so every view found above is ready for the subclass.
        initAvatar(rootView);
    }

    @Override
    protected void initData(Object data) {
    }

    public void setOnPublicChatBottomListener(OnPublicChatBottomListener listener) {
        onPublicChatBottomListener = listener;
    }

    public void setOnPrivateChatBottomListener(OnPrivateChatBottomListener listener) {
        onPrivateChatBottomListener = listener;
    }

    public void setOnQaBottomListener(OnQaBottomListener listener) {
        onQaBottomListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The null checks cover subclasses that leave ivSelectSelf unset; without it there is no
        // self-filter toggle.
        if (tvSend != null && v == tvSend) {
            send();
        } else if (ivSelectSelf != null && v == ivSelectSelf) {
            ivSelectSelf.setSelected(!ivSelectSelf.isSelected());
            querySelfMsg(ivSelectSelf.isSelected());
        }
    }

    private void querySelfMsg(boolean bSelf) {
        // Target 1 (private chat) has no self filter, so nothing is queried for it.
        if (nCurSelectIndex == 2) {
            if (onQaBottomListener != null) {
                onQaBottomListener.querySelfMsg(bSelf);
            }
        } else if (nCurSelectIndex == 0 || nCurSelectIndex == 3) {
            if (onPublicChatBottomListener != null) {
                onPublicChatBottomListener.querySelfMsg(bSelf);
            }
        }
    }

    public boolean isSelfSelected() {
        return ivSelectSelf != null && ivSelectSelf.isSelected();
    }

    /**
     * Empty text is not sent; nor while reconnecting, while the subclass refuses, or within 2 s of
     * the last send.
     */
    protected void send() {
        // Emptiness is judged on the rich text. The plain chat text is read only once every check
        // has passed.
        String richText = edtChat.getRichText();
        if (TextUtils.isEmpty(richText)) {
            return;
        }
        // A refused send keeps the editor text, since only an accepted send clears it.
        if (PlayerLive.getIns().isReconnecting()) {
            showMsgBottom(getString(ResManager.getStringId("gs_net_have_disconnect_tip")));
            return;
        }
        if (processPublicChatDisable()) {
            return;
        }
        // For example, with the last send at 10 000 ms and now at 11 500, 1 500 ≤ 2 000, so the
        // send is refused and chatPreTime stays at 10 000. At 12 001 the send goes through. A
        // refused attempt does not restart the wait.
        long now = SystemClock.elapsedRealtime();
        if (now - chatPreTime <= SEND_INTERVAL) {
            showMsgBottom(getString(ResManager.getStringId("gs_chat_quickly")));
            return;
        }
        // Stamped before handing off, so the interval holds even if the subclass send throws.
        chatPreTime = now;
        send(edtChat.getChatText().toString(), richText);
        // Clearing fires the watcher, which empties the current target's draft and deselects the
        // send button.
        edtChat.setText("");
    }

    /**
     * Hands a message to the target of nCurSelectIndex.
     */
    protected void send(String content, String richText) {
    }

    protected boolean processPublicChatDisable() {
        return false;
    }

    public void setCurSelectIndex(int index) {
        // Only a real change of target clears the filter; selecting the same index again keeps it.
        if (isSelfSelected() && index != nCurSelectIndex) {
            ivSelectSelf.setSelected(false);
            querySelfMsg(false);
        }
        nCurSelectIndex = index;
        String draft = index == 2 ? sQaContent : sPublicContent;
        if (edtChat != null) {
            edtChat.setText(draft == null ? "" : draft);
            edtChat.setSelection(edtChat.getText().length());
        }
        if (ivSelectSelf != null) {
            // The self filter is offered only on the public targets (0, 3).
            ivSelectSelf.setVisibility(index == 1 || index == 2 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Input state of the chat targets: room chat closed (mode 0), user muted, private chat off.
     * Q&A keeps its own state.
     */
    public void onChatMode(int nChatMode) {
        // On the Q&A target the room's chat mode is ignored entirely.
        if (nCurSelectIndex == 2) {
            return;
        }
        // Without a BaseLiveActivity context, chatImpl is null and the user counts as allowed to
        // chat.
        AbsChatImpl chatImpl = getContext() instanceof BaseLiveActivity
                ? ((BaseLiveActivity) getContext()).getChatImpl() : null;
        boolean selfEnable = chatImpl == null || chatImpl.getChatEnable();
        // Private chat ignores nChatMode: it checks the user's own mute first, then whether
        // private chat is on.
        if (nCurSelectIndex == 1) {
            if (!selfEnable) {
                chatEnable(false, ResManager.getStringId("gs_user_disable_chat"));
            } else if (!chatImpl.isPrivateChatEnable()) {
                chatEnable(false, ResManager.getStringId("gs_private_chat_disable"));
            } else {
                chatEnable(true, 0);
            }
        } else if (nChatMode == AbsChatImpl.CHAT_MODE_DENY) {
            chatEnable(false, ResManager.getStringId("gs_chat_unenable"));
        } else if (!selfEnable) {
            chatEnable(false, ResManager.getStringId("gs_user_disable_chat"));
        } else {
            chatEnable(true, 0);
        }
    }

    public void pubicChatEanable(boolean enable, int tipId) {
        chatEnable(enable, tipId);
    }

    /**
     * Disabled: the editor gives way to the tip text (a string id), keyboard and emoticons close.
     */
    protected void chatEnable(boolean enable, int tipId) {
        edtChat.setVisibility(enable ? View.VISIBLE : View.GONE);
        tvSend.setEnabled(enable);
        lyChat.setEnabled(enable);
        ivAvatar.setEnabled(enable);
        tvChatTip.setVisibility(enable ? View.GONE : View.VISIBLE);
        // Must follow the setEnabled calls above, because the background is chosen from lyChat's
        // enabled state.
        chatLyBg();
        if (enable) {
            // Writes back the stored draft of the current target and puts the cursor at its end.
            String draft = nCurSelectIndex == 2 ? sQaContent : sPublicContent;
            edtChat.setText(draft == null ? "" : draft);
            edtChat.setSelection(edtChat.getText().length());
        } else {
            // A tipId of 0 leaves the previous tip text in place.
            if (tipId != 0) {
                tvChatTip.setText(tipId);
            }
            // The emoticon panel and keyboard close, so no input surface stays open on a disabled
            // bar.
            emotionPanel(false);
            hideKeyBoard();
        }
    }

    /**
     * The editor again, unless the tip stands in its place.
     */
    public void showChatEdt() {
        // The tip is what chatEnable(false) makes visible, so this does not reopen an editor that
        // chatEnable has disabled.
        if (tvChatTip.getVisibility() != View.VISIBLE) {
            edtChat.setVisibility(View.VISIBLE);
        }
    }

    protected void chatLyBg() {
        if (lyChat != null) {
            lyChat.setBackgroundResource(ResManager.getDrawableId(lyChat.isEnabled()
                    ? "gs_chat_ly_bg" : "gs_chat_ly_disable_bg"));
        }
    }

    public void showMsgBottom(String tip) {
        // Layouts without these views drop the tip silently.
        if (lyMsgBottom == null || tvMsgBottom == null) {
            return;
        }
        lyMsgBottom.setVisibility(View.VISIBLE);
        tvMsgBottom.setText(tip);
        if (msgBottomRunnable == null) {
            msgBottomRunnable = new Runnable() {
                @Override
                public void run() {
                    lyMsgBottom.setVisibility(View.GONE);
                }
            };
        }
        // Cancel and repost. A second tip 1 s after the first restarts the 3 s wait, so the bar
        // hides 3 s after the latest tip.
        removeCallbacks(msgBottomRunnable);
        postDelayed(msgBottomRunnable, BOTTOM_TIP_LENGTH);
    }

    public void onlyMeMsg(String tipMsg) {
        showMsgBottom(tipMsg);
    }

    /**
     * Shows the private-message tip kept while it could not show.
     */
    public void onHistoryPrivateMsg() {
        // A kept recipient is shown only on the public (0) or private (1) target; otherwise it
        // stays for a later call.
        if (tmpToUser != null && (nCurSelectIndex == 0 || nCurSelectIndex == 1)) {
            // Removing first keeps at most one message of this what in the queue.
            removeMessages(40001);
            // A new UserInfo carrying only id and name is sent, so no other field of the kept user
            // reaches onMessage.
            UserInfo toUser = new UserInfo();
            toUser.setId(tmpToUser.getId());
            toUser.setName(tmpToUser.getName());
            sendMessage(40001, toUser);
            // Cleared, so a second call does nothing until a new recipient is kept.
            tmpToUser = null;
        }
    }

    /**
     * Shows the Q&A reply tip kept while it could not show.
     */
    public void onHistoryQaMsg() {
        if (tmpQaName != null && nCurSelectIndex == 2) {
            removeMessages(40002);
            sendMessage(40002, tmpQaName);
            tmpQaName = null;
        }
    }

    public void insertValue(String value) {
        edtChat.insertAvatar(value, 0);
    }

    protected void initAvatar(View root) {
    }

    protected void emotionPanel(boolean isShow) {
    }

    protected void keyBoardShow(boolean isShow) {
        chatLyBg();
    }

    @Override
    public void OnResize(int w, int h) {
        // Width below height counts as keyboard shown, anything else as hidden. For example,
        // 1080×1200 reads as shown and 1080×800 as hidden. The status check makes each callback
        // fire once per change, not on every resize.
        if (w < h) {
            if (keyBoradStatus != KEYBOARD_SHOW) {
                keyBoradStatus = KEYBOARD_SHOW;
                keyBoardShow(true);
            }
        } else if (keyBoradStatus != KEYBOARD_HIDE) {
            keyBoradStatus = KEYBOARD_HIDE;
            keyBoardShow(false);
        }
    }

    private InputMethodManager getInputMethodManager() {
        // Looked up on first use and cached for later calls.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        return inputMethodManager;
    }

    public void hideKeyBoard() {
        if (edtChat != null) {
            // Flags 0 hides the keyboard even if it was opened explicitly.
            getInputMethodManager().hideSoftInputFromWindow(edtChat.getWindowToken(), 0);
        }
    }

    public void showKeyBoard() {
        // Made focusable before requestFocus, which fails on a view that cannot take focus;
        // showSoftInput works on the focused view.
        edtChat.setFocusable(true);
        edtChat.setFocusableInTouchMode(true);
        edtChat.requestFocus();
        getInputMethodManager().showSoftInput(edtChat, InputMethodManager.SHOW_IMPLICIT);
    }

    public void hide() {
        hideKeyBoard();
    }

    public void onResume() {
        bResume = true;
    }

    public void onStop() {
        // Leaving the screen clears bResume and closes the keyboard.
        bResume = false;
        hideKeyBoard();
    }

    public interface OnPublicChatBottomListener {
        void sendPublicMsg(String content, String richText);

        void querySelfMsg(boolean bSelf);

        boolean isSelfLvBottom();

        boolean isLvBottomV2();

        int getChatMode();
    }

    public interface OnPrivateChatBottomListener {
        void sendPrivateMsg(String content, String richText);

        long getToUserId();

        boolean isLvBottom();
    }

    public interface OnQaBottomListener {
        void sendQaMsg(String content);

        void querySelfMsg(boolean bSelf);

        boolean isSelfLvBottom();

        boolean isLvBottom();
    }
}
