/*
 * Drives the chat input bar shown inside a PadInputDialog and routes typed text to the public
 * chat, private chat or Q&A holder owned by the activity's right-bottom panel. setIsChatInputMode
 * must run before send, because it picks nCurSelectIndex and fetches the target holders from
 * PadReceiverActivity. send then dispatches by that index: 0 for public, 1 for private, 2 for Q&A.
 * keyBoardShow and selectAvatar keep the emoji panel, the emoji icon's selection and the soft
 * keyboard consistent with each other. A touch release on the area above the bar, or hiding the
 * holder, dismisses the dialog, and every text edit is forwarded to an optional InputListener.
 */
package com.gensee.ui.holder.pad;

import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.eschool.R;
import com.gensee.ui.BaseLiveActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.EmotionHolder;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.view.PadInputDialog;
import com.gensee.utils.ResManager;

public class PadInputHolder extends InputBottomHolder implements GridViewAvatarAdapter.SelectAvatarInterface {

	private String TAG = "PadInputHolder";
	// 公聊
	private PadChatHolder padChatHolder;
	// 问答
	private PadQaHolder padQaHolder;
	// 私聊
	private PadPrivateChatHolder padPrivateChatHolder;
	/**
	 * Fetched in setIsChatInputMode; while its isShow() is true the bar works on private chat,
	 * which changes both the disable checks and the prefilled text.
	 */
	PadPrivateInputHolder padPrivateInputHolder;

	// 表情
	private EmotionHolder emotionHolder;
	/**
	 * Taken from the hosting BaseLiveActivity in initComp; it supplies the chat mode and whether
	 * this user may chat.
	 */
	private AbsChatImpl playerChatImpl;
	private int CHAT_MODE_DENY = 0;// 禁止
	private int CHAT_MODE_ALLOW_ALL = 1;// 允许

	private InputListener inputListener;

	public void setInputListener(InputListener inputListener) {
		this.inputListener = inputListener;
	}

	/**
	 * The dialog hosting this bar, received as the constructor's data; hideDialog dismisses it.
	 */
	private PadInputDialog mDialog;

	public PadInputHolder(View v, Object data) {
		super(v, data);
		// The data argument must be a PadInputDialog, or this cast throws.
		mDialog = (PadInputDialog) data;
	}

	@Override
	protected void initComp(Object data) {
		super.initComp(data);
		playerChatImpl = ((BaseLiveActivity) getContext()).getChatImpl();
		// Returns false so the touch still reaches other handlers; only ACTION_UP closes the
		// dialog, so a release on this area dismisses input.
		lyBottomTop.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					hideDialog();
				}
				return false;
			}
		});
		ivSelectSelf = (ImageView) findViewById(R.id.gs_chat_bottom_self_iv);
		ivSelectSelf.setVisibility(View.GONE);
		edtChat.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (PadInputHolder.this.inputListener != null) {
					PadInputHolder.this.inputListener.onInputTextChange(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	public void avatarOnclick() {
		selectAvatar();
	}

	public void setDefaultText(CharSequence ch) {
		edtChat.setText(ch);
		edtChat.setSelection(ch.length());
	}

	/**
	 * With isChatInput true the caller's index (0 public or 1 private) is kept; with false the
	 * index is forced to 2 for Q&A and the emoji icon is hidden. In chat mode, while the private
	 * input holder is showing, the bar is enabled with the private draft copied into
	 * sPublicContent if the user may chat, and is disabled with a message otherwise. When it is
	 * not showing, chat mode 0 disables the bar. Example: setIsChatInputMode(false, 0) sets index
	 * 2, so later sends go to padQaHolder.sendQaMsg.
	 */
	public void setIsChatInputMode(boolean isChatInput, int nCurSelectIndex) {
		if (isChatInput) {// 对聊天操作
			this.nCurSelectIndex = nCurSelectIndex;
		} else {// 对问答操作
			this.nCurSelectIndex = 2;
			ivAvatar.setVisibility(View.GONE);
		}
		PadRightBottomHolder padRightBottomHolder = ((PadReceiverActivity) getContext()).getmPadRightBottomHolder();
		int chatMode = playerChatImpl.getChatMode();
		if (this.nCurSelectIndex == 0 || this.nCurSelectIndex == 1) {// 公聊/私聊
			padChatHolder = padRightBottomHolder.getmChatHolder();
			padPrivateInputHolder = padRightBottomHolder.getPadPrivateInputHolder();
			if (padPrivateInputHolder.isShow()) {// isShow确保是私聊界面
				if (playerChatImpl.getChatEnable()) {// 私聊未被禁言
					sPublicContent = padPrivateInputHolder.edtChat.getText().toString();
					chatEnable(true, 0);
				} else {
					chatEnable(false, ResManager.getStringId("gs_user_disable_chat"));
				}
			} else if (chatMode == 0) {
				chatEnable(false, ResManager.getStringId("gs_pad_chat_unenable"));
			}
			// Refreshes padPrivateChatHolder from the private input holder so that a send with
			// index 1 reaches it.
			if (padPrivateInputHolder != null) {
				padPrivateChatHolder = padPrivateInputHolder.getPadPrivateChatHolder();
			}
		} else if (this.nCurSelectIndex == 2) {// 问答
			padQaHolder = padRightBottomHolder.getmPadQaHolder();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int vId = v.getId();
		if (vId == R.id.gs_chat_avatar_iv) {
			selectAvatar();
		} else if (vId == R.id.chat_content_edt) {
			emotionPanel(false);
		}
	}

	@Override
	protected boolean processPublicChatDisable() {
		if ((null != padPrivateInputHolder && padPrivateInputHolder.isShow())) {
			if (!playerChatImpl.getChatEnable()) {
				showMsgBottom(getString(R.string.chat_public_disable));
				return true;
			}
		} else {
			if (null != padChatHolder) {
				if (padChatHolder.getChatMode() == 0) {
					showMsgBottom(getString(R.string.chat_public_disable));
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void send(String content, String name) {
		if (nCurSelectIndex == 1) {// 私聊
			if (null != padPrivateChatHolder) {
				padPrivateChatHolder.sendPrivateMsg(content, name);
			}
		} else if (nCurSelectIndex == 0) {// 公聊
			padChatHolder.sendPublicMsg(content, name);
		} else if (nCurSelectIndex == 2) {
			padQaHolder.sendQaMsg(content);
		}
		inputListener.onInputTextChange("");
	}

	public void setPadPrivateChatHolder(PadPrivateChatHolder padPrivateChatHolder) {
		this.padPrivateChatHolder = padPrivateChatHolder;
	}

	@Override
	public void hide() {
		ivAvatar.setSelected(false);
		emotionHolder.show(false);
		hideDialog();
		super.hide();
	}

	/**
	 * Toggles the emoji icon: selecting it hides the keyboard and deselecting it shows the
	 * keyboard. The panel is switched here only when keyBoradStatus is 0, after a 150 ms delay; in
	 * any other state it is not changed by this method.
	 */
	protected void selectAvatar() {
		ivAvatar.setSelected(!ivAvatar.isSelected());
		if (ivAvatar.isSelected()) {
			hideKeyBoard();
		} else {
			showKeyBoard();
		}
		if (keyBoradStatus == 0) {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					emotionHolder.show(ivAvatar.isSelected());
				}
			}, 150);
		}
	}

	@Override
	protected void keyBoardShow(boolean show) {
		super.keyBoardShow(show);
		if (!show) {
			if (ivAvatar.isSelected()) {
				postDelayed(new Runnable() {
					@Override
					public void run() {
						emotionHolder.show(true);
					}
				}, 150);
			} else {
				hideDialog();
			}
		} else {
			postDelayed(new Runnable() {
				@Override
				public void run() {
					ivAvatar.setSelected(false);
					emotionHolder.show(false);
				}
			}, 150);
		}
	}

	/**
	 * Acts only while the dialog is showing: it hides the keyboard and the emoji panel before
	 * dismissing.
	 */
	private void hideDialog() {
		if (null != mDialog && mDialog.isShowing()) {
			hideKeyBoard();
			emotionPanel(false);
			mDialog.dismiss();
		}
	}

	@Override
	protected void initAvatar(View itemView) {
		// Creates the emoji holder once; repeated calls keep the first instance.
		if (null == emotionHolder) {
			emotionHolder = new EmotionHolder(itemView.findViewById(R.id.gs_viewpageexpressionlinear), this, 9);
		}
	}

	@Override
	public void selectAvatar(String value, Drawable drawable) {
		insertValue(value);
	}

	@Override
	protected void emotionPanel(boolean show) {
		emotionHolder.show(show);
		if (!show) {
			ivAvatar.setSelected(false);
		}
	}

	/**
	 * Receives each text change from the edit box, plus an empty string after every send.
	 */
	public interface InputListener {
		public void onInputTextChange(CharSequence s);

	}
}
