/*
 * Runs the private chat input bar of a pad chat window. The bar's ChatEditText is disabled, so
 * text is typed in a PadInputDialog and copied back through onInputTextChange. send() checks the
 * text, the connection, the chat permission and a two-second throttle, then hands the text to a
 * PadPrivateChatHolder. Private messages reported by PlayerChatImpl become handler message 40001,
 * which shows a bottom tip that hides itself after three seconds. OnResize infers the keyboard
 * state from the view's shape and drives the emotion panel and list height. initComp must run
 * first, because it creates every view and child holder used here.
 */
package com.gensee.ui.holder.pad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.EmotionHolder;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.view.PadInputDialog;
import com.gensee.ui.view.PadPrivateDialog;
import com.gensee.utils.GenseeUtils;
import com.gensee.view.ChatEditText;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * pc私聊输入模块
 *
 */
public class PadPrivateInputHolder extends BaseHolder implements GridViewAvatarAdapter.SelectAvatarInterface, PlayerChatImpl.OnMsgBottomListener, PadInputHolder.InputListener{
	private String TAG = "PadPrivateInputHolder";
	private PadPrivateChatHolder padPrivateChatHolder;
	private InputBottomHolder.OnPrivateChatBottomListener onPrivateChatBottomListener;
	protected LinearLayout lyChat;
	protected ChatEditText edtChat;
	protected TextView tvSend;
	private EmotionHolder emotionHolder;
	protected ImageView ivAvatar;
	private InputMethodManager inputMethodManager;
	protected final static int KEYBOARD_HIDE = 0;
	protected final static int KEYBOARD_SHOW = 1;
	/**
	 * Changed only by OnResize. selectAvatar reads it to decide whether it may open the emotion
	 * panel itself.
	 */
	protected int keyBoradStatus = KEYBOARD_HIDE;	// 0: hide 1: show
	private UserInfo userInfo;
	private int mVisibleHeight;//当前可视的高度
	private TextView tv_content;


	private View pad_private_chat_ly_ll;

	private PadInputDialog padInputDialog;

	protected LinearLayout lyMsgBottom;

	private PadInputHolder.InputListener inputListener;

	protected TextView tvMsgBottom;

	protected TextView tvChatTip;

	/**
	 * Time in milliseconds of the last accepted send. Starting at 0 lets the first send pass the
	 * 2000 ms check.
	 */
	private long chatPreTime = 0;
	/**
	 * 消息bottom 显示时长
	 */
	private static final int BOTTOM_TIP_LENGHT = 3 * 1000;

	/**
	 * Hides the bottom tip. showMsgBottom removes and reposts it on each call, so every new tip
	 * gets a full three seconds.
	 */
	private Runnable msgBottomRunnable = new Runnable() {

		@Override
		public void run() {
			lyMsgBottom.setVisibility(View.GONE);

		}
	};
	private PadPrivateDialog mDialog;
	/**
	 * Sender of the latest private message. It is assigned inside post, so the write happens on
	 * the UI thread.
	 */
	private UserInfo tmpToUser;
	/**
	 * Stays true when the two-argument constructor is used. initComp passes it to
	 * PadPrivateChatHolder.setToUser.
	 */
	private boolean isUsetOnLine = true;


	public PadPrivateInputHolder(View root, Object obj) {
		super(root, obj);
	}

	public PadPrivateInputHolder(View root, Object obj,PadPrivateDialog dialog,boolean isUserOnline) {
		super(root, obj);
		this.mDialog = dialog;
		this.isUsetOnLine = isUserOnline;
	}


	public PadPrivateChatHolder getPadPrivateChatHolder() {
		return padPrivateChatHolder;
	}

	public void setOnPrivateChatBottomListener(InputBottomHolder.OnPrivateChatBottomListener onPrivateChatBottomListener) {
		this.onPrivateChatBottomListener = onPrivateChatBottomListener;
	}

	@Override
	protected void initData(Object obj) {
		// The holder argument must be the UserInfo of the private chat partner. initComp hands it
		// to the chat holder.
		userInfo = (UserInfo) obj;

	}

	/**
	 * Builds a new dialog on every call, prefilled with the current field text. Passing this as
	 * the listener routes typed text back through onInputTextChange.
	 */
	public void showInputDialog(boolean showEmotionButton, boolean showEmotionPanel) {
		padInputDialog = new PadInputDialog.Builder(getContext())
				.create(this, showEmotionButton, showEmotionPanel, edtChat.getText(), 1);
		padInputDialog.show();

	}


	@Override
	protected void initComp(Object obj) {
		//初始化 小窗口聊天内容模块
		if (padPrivateChatHolder == null) {
			// Created only once. The context must be a PadReceiverActivity, because its chat
			// implementation feeds the chat holder.
			padPrivateChatHolder = new PadPrivateChatHolder(findViewById(R.id.pad_private_chat_ly), ((PadReceiverActivity) getContext()).getChatImpl());
		}

		// Runs on every initComp call, so the chat holder always targets the current userInfo.
		padPrivateChatHolder.setToUser(userInfo, isUsetOnLine);

		padPrivateChatHolder.setPrivateInputHolder(this);
		// The chat holder answers getToUserId and isLvBottom, which onPrivateMsg uses to decide
		// whether a tip is needed.
		setOnPrivateChatBottomListener(padPrivateChatHolder);

		edtChat = (ChatEditText) findViewById(R.id.chat_content_edt);
		// Kept disabled, so text reaches the field only through the input dialog.
		edtChat.setEnabled(false);

		edtChat.setTextColor(getContext().getResources().getColor(R.color.gs_chat_edit_view));
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setOnClickListener(this);
		edtChat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				// The send button looks selected only while the field holds text.
				tvSend.setSelected(!TextUtils.isEmpty(s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ivAvatar = (ImageView) findViewById(R.id.gs_chat_avatar_iv);
		ivAvatar.setOnClickListener(this);

		lyChat = (LinearLayout) findViewById(R.id.chat_ly);
		lyChat.setOnClickListener(this);
		tvSend = (TextView) findViewById(R.id.gs_chat_send_tv);
		tvSend.setOnClickListener(this);

		pad_private_chat_ly_ll = findViewById(R.id.pad_private_chat_ly_ll);

		initAvatar(rootView);

		lyMsgBottom = (LinearLayout) findViewById(R.id.gs_msg_bottom_ly);
		tvMsgBottom = (TextView) findViewById(R.id.gs_msg_bottom_tv);
		tvChatTip = (TextView) findViewById(R.id.chat_tip_tv);
	}

	public void setOnMsgBottom(Object object) {
		((PlayerChatImpl) object).setOnMsgBottomListener(this);
	}

	/**
	 * The avatar icon opens the dialog with the emotion panel already open. The content label and
	 * the chat row open it with the panel closed.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.gs_chat_send_tv) {
			send();
		} else if(id == R.id.gs_chat_avatar_iv){
			showInputDialog(true, true);
		} else if(id == R.id.tv_content){
			showInputDialog(true, false);
		} else if(id == R.id.chat_ly){
			showInputDialog(true, false);
		}
	}

	/**
	 * Returns true after showing a tip when the right-bottom holder reports self chat as disabled.
	 * send() then stops.
	 */
	protected boolean processPublicChatDisable() {
		if (!((PadReceiverActivity) getContext()).getmPadRightBottomHolder().isSelfChatEanable()) {
			showMsgBottom(getString(R.string.chat_public_disable));
			return true;
		}
		return false;
	}

	protected void showMsgBottom(String tip) {
		if (lyMsgBottom.getVisibility() != View.VISIBLE) {
			lyMsgBottom.setVisibility(View.VISIBLE);
		}
		tvMsgBottom.setText(tip);
		// 移除消息
		if (null != msgBottomRunnable) {
			removeCallbacks(msgBottomRunnable);
			postDelayed(msgBottomRunnable, BOTTOM_TIP_LENGHT);
		}
	}

	/**
	 * Clears the field and closes the panel and keyboard once the text has been handed to the chat
	 * holder.
	 */
	protected void send(String inputContent, String richText) {
		padPrivateChatHolder.sendPrivateMsg(inputContent, richText);
		hideEmotionAndKeyBoard();
	}

	/**
	 * Clears input and keyboard first, then dismisses any open dialog, and only then hides the
	 * holder.
	 */
	public void hide() {
		hideEmotionAndKeyBoard();


		hideDialog();

		show(false);
	}


	/**
	 * Posted, so the clearing runs on the UI thread after the current work.
	 */
	public void hideEmotionAndKeyBoard() {
		post(new Runnable() {

			@Override
			public void run() {
				ivAvatar.setSelected(false);
				emotionHolder.show(false);
				edtChat.setText("");
				hideKeyBoard();
			}
		});

	}

	/**
	 * Selecting the avatar hides the keyboard; deselecting it shows the keyboard. The panel is
	 * switched here only while the keyboard is tracked as hidden, after 150 ms. Otherwise
	 * keyBoardShow(false) opens it once OnResize sees the keyboard go away.
	 */
	protected void selectAvatar() {
		ivAvatar.setSelected(!ivAvatar.isSelected());
		if (ivAvatar.isSelected()) {
			hideKeyBoard();
		} else {
			showKeyBoard();
		}
		if (keyBoradStatus == KEYBOARD_HIDE) {
			// should show after keyboard hides
			postDelayed(new Runnable() {

				@Override
				public void run() {
					emotionHolder.show(ivAvatar.isSelected());
				}
			}, 150);
		}

	}

	/**
	 * need is false when the keyboard has gone. In that case the list returns to normal height,
	 * and after 150 ms the panel opens if the avatar is selected. need is true when the keyboard
	 * appears, and the list is shortened after 50 ms unless the panel is in use.
	 */
	protected void keyBoardShow(boolean need) {
		if (!need) {
			if (ivAvatar.isSelected()) {

				postDelayed(new Runnable() {

					@Override
					public void run() {
						setListViewNormalHeight();
						emotionHolder.show(true);
					}
				}, 150);
			} else {
				post(new Runnable() {

					@Override
					public void run() {
						setListViewNormalHeight();
					}
				});
			}
		} else {
			if (!ivAvatar.isSelected()) {
				postDelayed(new Runnable() {

					@Override
					public void run() {
						setListViewShortHeight();
					}
				}, 50);
			}
		}
	}

	/**
	 * Each dialog is handled separately, and only if it is currently showing.
	 */
	private void hideDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			hideKeyBoard();
			emotionPanel(false);
			mDialog.dismiss();
		}
		if (padInputDialog != null && padInputDialog.isShowing()) {
			hideKeyBoard();
			emotionPanel(false);
			padInputDialog.dismiss();
		}
	}

	public void setListViewShortHeight() {

	}

	public void setListViewNormalHeight() {

	}

	protected void initAvatar(View view) {
		if (emotionHolder == null) {
			emotionHolder = new EmotionHolder(view.findViewById(R.id.gs_viewpageexpressionlinear), this, 9);
		}
	}

	public void selectAvatar(String avatarStr, Drawable avatar) {
		edtChat.insertAvatar(avatarStr, 0);
	}

	/**
	 * Closing the panel also deselects the avatar, so the next selectAvatar toggle starts from
	 * unselected.
	 */
	protected void emotionPanel(boolean isShown) {
		emotionHolder.show(isShown);
		if (!isShown) {
			ivAvatar.setSelected(false);
		}
	}

	/**
	 * Disabling hides the field and shows tipStr. It also disables every control and closes the
	 * panel, any dialog and the keyboard.
	 */
	protected void chatEnable(boolean enable, String tipStr) {
		edtChat.setVisibility(enable ? View.VISIBLE : View.GONE);
		tvSend.setEnabled(enable);
		lyChat.setEnabled(enable);
		ivAvatar.setEnabled(enable);
		tv_content.setEnabled(enable);
		tvChatTip.setVisibility(!enable ? View.VISIBLE : View.GONE);
		chatLyBg();
		if (!enable) {
			tvChatTip.setText(tipStr);
			ivAvatar.setSelected(false);
			emotionPanel(false);
			hideDialog();
			hideKeyBoard();
		}

	}

	/**
	 * A width smaller than the height is read as keyboard shown. For example, w=800 and h=1200
	 * gives KEYBOARD_SHOW. Work is done only when the state changes, so repeated calls with the
	 * same shape do nothing.
	 */
	public void OnResize(int w, int h) {
		if (w < h) {
			if (keyBoradStatus != KEYBOARD_SHOW) {
				keyBoradStatus = KEYBOARD_SHOW;
				lyChat.setTag(true);
				chatLyBg();
				keyBoardShow(true);

			}
		} else {
			if (keyBoradStatus != KEYBOARD_HIDE) {
				keyBoradStatus = KEYBOARD_HIDE;
				lyChat.setTag(false);
				chatLyBg();
				keyBoardShow(false);

			}

		}
	}

	private void chatLyBg() {
	}

	/**
	 * Lazily fetches the InputMethodManager, then hides the keyboard for the field's window.
	 */
	public void hideKeyBoard() {
		if (inputMethodManager == null && null == inputMethodManager) {
			inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		inputMethodManager.hideSoftInputFromWindow(edtChat.getWindowToken(), 0);
	}

	/**
	 * Focus is requested first. The toggle then runs 100 ms later on the Timer's thread, and the
	 * timer cancels itself after one run.
	 */
	public void showKeyBoard() {
		edtChat.setFocusable(true);
		edtChat.setFocusableInTouchMode(true);
		edtChat.requestFocus();

		if (null == inputMethodManager) {
			inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				inputMethodManager.toggleSoftInputFromWindow(edtChat.getWindowToken(), InputMethodManager.SHOW_IMPLICIT, 0);
				timer.cancel();
			}
		}, 100);
	}

	/**
	 * Checks run in order: empty rich text, reconnecting, chat disabled, then the throttle. If the
	 * last send was at 10000 ms, a send at 11500 only shows a tip, while one at 12001 goes out.
	 * chatPreTime moves only when a send succeeds.
	 */
	protected void send() {
		String txtContent = edtChat.getRichText();
		if ("".equals(txtContent)) {
			return;
		}
		if (PlayerLive.getIns().isReconnecting()) {
			showMsgBottom(getString(R.string.gs_net_have_disconnect_tip));
			return;
		}
		if (processPublicChatDisable()) {
			return;
		}
		long currentTime = Calendar.getInstance().getTimeInMillis();
		if (currentTime - chatPreTime > 2000) {
			send(edtChat.getChatText().toString(), txtContent);
			chatPreTime = currentTime;
		} else {
			showMsgBottom(getString(R.string.gs_chat_quickly));
		}

	}

	@Override
	public void onMessage(int msgId, Object what, Bundle bundle) {
		super.onMessage(msgId, what, bundle);
		switch (msgId) {
			// private message tip at the bottom
			case 40001:
				if (null == what) {
					return;
				}
				UserInfo toUser = (UserInfo) what;
				showMsgBottom(String.format(getString(R.string.chat_bottom_private_tip), GenseeUtils.filterNickName(toUser.getName())));
				break;
		}

	}

	@Override
	public void onPrivateMsg(UserInfo userInfo) {
		// 收到了是私聊消息，正好是pc私聊小窗口，则去除提示
		if (null == userInfo) {
			return;
		}

		post(new Runnable() {
			@Override
			public void run() {
				tmpToUser = userInfo;
			}
		});

		if (onPrivateChatBottomListener != null) {
			// No tip is needed when the message is from the current partner, the queue reports the
			// private list as latest, and the list sits at the bottom. In every other case a
			// pending 40001 is removed and a new one is sent, so only the newest sender's tip
			// shows.
			if (onPrivateChatBottomListener.getToUserId() == userInfo.getId()) {
				if (MsgQueue.getIns().isPrivateLatest() && onPrivateChatBottomListener.isLvBottom()) {
					return;
				} else {
					removeMessages(40001);
					sendMessage(40001, userInfo);
				}
			} else {
				removeMessages(40001);
				sendMessage(40001, userInfo);
			}
		}
	}

	@Override
	public void onInputTextChange(CharSequence text) {
		edtChat.setText(text);
		edtChat.setSelection(edtChat.getText().length());
	}

	public void publicChatEanable(boolean enable, String tip) {
		chatEnable(enable, tip);
	}

	public void prightChatEanable(boolean enable, String tip) {
		chatEnable(enable, tip);
	}

	public String getPrightContent() {
		return edtChat.getText().toString();
	}

	@Override
	public void show(boolean isShown) {
		if (isShown) {
			PadReceiverActivity receiverActivity = (PadReceiverActivity) getContext();
			setCenter();
			setInFrontOfAll();
			receiverActivity.getmPadRightBottomHolder().getPrightChatEanable();
		} else {
			edtChat.setText("");
		}

		super.show(isShown);
	}

	/**
	 * The root must sit in a RelativeLayout. Its width is set to the activity's screen width.
	 */
	public void setCenter() {
		PadReceiverActivity receiverActivity = (PadReceiverActivity) getContext();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
		params.width = receiverActivity.getScreenWidth();
		rootView.setLayoutParams(params);
	}


}
