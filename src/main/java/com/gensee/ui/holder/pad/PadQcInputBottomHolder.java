/*
 * Pad-layout bottom input bar for chat and Q&A that never edits text inline: a touch or avatar
 * click opens a PadInputDialog seeded with the current draft, and the dialog writes typed text
 * back through onInputTextChange. The inherited nCurSelectIndex chooses the target, so send routes
 * text to the public, private or QA listener, and onMessage only shows bottom tips that match the
 * current index. QA callbacks from QaImpl are re-posted to the view's message queue before they
 * touch widgets, and qaEnable switches the input widgets between the usable and the blocked
 * layout. onQaReplaySelf queues message 40002, which onMessage turns into a reply tip naming the
 * answerer.
 */
package com.gensee.ui.holder.pad;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.ui.view.PadInputDialog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.ChatEditText;

public class PadQcInputBottomHolder extends InputBottomHolder implements
		PadInputHolder.InputListener, QaImpl.OnQaMsgBottomListener {
	/**
	 * Rebuilt on every showInputDialog call, so hideDialog can only dismiss the most recently
	 * created dialog.
	 */
	private PadInputDialog padInputDialog;

	public PadQcInputBottomHolder(View rootView, Object objTag) {
		super(rootView, objTag);
	}

	@Override
	protected void initComp(Object objTag) {
		ivSelectSelf = (ImageView) findViewById(R.id.chat_bottom_self_iv);
		ivSelectSelf.setOnClickListener(this);

		edtChat = (ChatEditText) findViewById(R.id.gs_chat_content_edt);
		edtChat.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The send button is selected only while the text is non-empty; an empty string or
				// clearing the text unselects it.
				tvSend.setSelected(!TextUtils.isEmpty(s));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		// Returning true consumes every touch, so the edit text never takes focus or raises the
		// keyboard itself; on ACTION_UP index 0 opens the public dialog, index 2 opens the QA
		// dialog (bPublic false), and indexes 1 and 3 do nothing.
		edtChat.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
					if (nCurSelectIndex == 0) {
						showInputDialog(true, false);
					} else if (nCurSelectIndex == 2) {
						showInputDialog(false, false);
					}
				}
				return true;
			}
		});
		tvChatTip = (TextView) findViewById(R.id.gs_chat_tip_tv);
		ivAvatar = (ImageView) findViewById(R.id.gs_chat_avatar_iv);
		ivAvatar.setOnClickListener(this);

		lyChat = (LinearLayout) findViewById(R.id.gs_chat_ly);
		tvSend = (TextView) findViewById(R.id.gs_chat_send_tv);
		tvSend.setOnClickListener(this);

		lyMsgBottom = (LinearLayout) findViewById(R.id.gs_msg_bottom_ly);
		tvMsgBottom = (TextView) findViewById(R.id.gs_msg_bottom_tv);

		praiseSendView = findViewById(R.id.praise_send_ly);
		tvTmpZanWeiFu = (TextView) findViewById(R.id.tmpZanWeiFu);
		// Starting at index 0 means the first touch opens the public dialog and
		// processPublicChatDisable applies its public-chat check.
		nCurSelectIndex = 0;

		chatRewardIv = findViewById(R.id.chat_reward_iv);
		chatRewardIv.setOnClickListener(this);
		
		// Reward and send buttons stay hidden because text is sent from the dialog, not from this
		// bar.
		chatRewardIv.setVisibility(View.GONE);
		tvSend.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.chat_content_edt:
				showInputDialog(true, false);
				break;
			// The avatar opens the public dialog with choiceObject true, so a recipient can be
			// picked; the edit-text case passes false.
			case R.id.gs_chat_avatar_iv:
				showInputDialog(true, true);
				break;
		}
	}

	@Override
	protected boolean processPublicChatDisable() {
		// Returns true, blocking input after showing the disabled tip, only on index 0 when the
		// listener exists and reports chat mode 0; a null listener or any other index returns
		// false.
		if (nCurSelectIndex == 0) {
			if (onPublicChatBottomListener != null
					&& 0 == onPublicChatBottomListener
							.getChatMode()) {
				showMsgBottom(getString(R.string.chat_public_disable));
				return true;
			}
		}
		return false;
	}

	@Override
	public void onInputTextChange(CharSequence text) {
		// Null text is ignored; otherwise the cursor goes to the end, for example "hello" leaves
		// the selection at 5.
		if (text != null) {
			edtChat.setText(text);
			edtChat.setSelection(text.length());
		}
	}
	
	public void showInputDialog(boolean bPublic, boolean choiceObject){
		// Passing edtChat.getText() makes the dialog open with the current draft already filled
		// in.
		padInputDialog = new PadInputDialog.Builder(getContext()).create(this,
				bPublic, choiceObject, edtChat.getText(),0);
		padInputDialog.show(); 
	}

	@Override
	public void onMessage(int what, Object obj, Bundle bundle) {
		super.onMessage(what,obj,bundle);
		switch (what) {
			case 40001:
				// Private-chat tip for indexes 0 and 1 only; obj must be a UserInfo, and a null
				// obj shows nothing.
				if (nCurSelectIndex == 0 || nCurSelectIndex == 1) {
					if (obj == null) {
						break;
					}
					UserInfo userInfo = (UserInfo) obj;
					showMsgBottom(String.format(
							getString(ResManager.getStringId("chat_bottom_private_tip")),
							GenseeUtils.filterNickName(userInfo.getName())));
				}
				break;
			case 40002:
				// Reply tip only on the QA index; obj is the answerer's name string posted by
				// onQaReplaySelf.
				if (nCurSelectIndex == 2) {
					if (obj == null) {
						break;
					}
					showMsgBottom(String.format(
							getString(ResManager.getStringId("qa_reply_tip")),
							GenseeUtils.filterNickName((String)obj)));
				}
				break;
		}
	}
	
	@Override
	public void onQaReplaySelf(final String answerName) {
		// The outer post moves the work onto the view queue; the inner post runs after it, so
		// tmpQaName is updated only after the 40002 check below has been made.
		post(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						int mode = ((PadReceiverActivity) getContext()).getUIMode();
						// When bit 1 of the UI mode is clear, tmpQaName is left alone only if the
						// QA tab is selected and bResume is set; in every other case it takes the
						// new answerer name.
						boolean bDoc = (mode & 1) == 1;
						if (!bDoc) {
							if (!(nCurSelectIndex == 2 && bResume)) {/*
																 * 非问答可见性
																 * 或者 是问答从
																 * onResume恢复
																 */
								tmpQaName = answerName;
							}
						} else {
							tmpQaName = answerName;
						}
					}
				});
				if (nCurSelectIndex == 2) {
					// A positive self user id switches to the self-only checks; either way the tip
					// is queued when the newest QA is not latest, the listener is missing, or the
					// list is not scrolled to the bottom.
					if (QaMsgQueue.getIns().getSelfUserId() > 0) {
						if (!QaMsgQueue.getIns().isSelfQaLatest()
								|| onQaBottomListener == null
								|| !onQaBottomListener.isSelfLvBottom()) {
							// Removing any pending 40002 first leaves at most one reply tip
							// queued, carrying the latest name.
							removeMessages(40002);
							sendMessage(40002, answerName);
						}
					} else {
						if (!QaMsgQueue.getIns().isQaLatest()
								|| onQaBottomListener == null
								|| !onQaBottomListener.isLvBottom()) {// 如果不是滚动到底部
							removeMessages(40002);
							sendMessage(40002, answerName);
						}
					}
				}
			}
		});
	}
	/**
	 * 问答允许/禁止方法回调
	 * @param bAllowd true允许，false禁止
	 * @param isActionTrigger true时在聊天中显示系统消息
	 */
	@Override
	public void onQaEnable(final boolean bAllowd,boolean isActionTrigger) {
		// A system message is added to chat only when isActionTrigger is true and the activity has
		// a chat impl, which is cast to PlayerChatImpl.
		if (isActionTrigger) {
			AbsChatImpl chatImpl = ((PadReceiverActivity) getContext())
					.getChatImpl();
			if (chatImpl != null) {
				Resources rs = getContext().getResources();
				String str = rs
						.getString(ResManager
								.getStringId(bAllowd ? "qa_enable"
										: "qa_pad_unenable"));
				((PlayerChatImpl) chatImpl).onSysMsg(str);
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				// The index is read when the runnable runs, not when the callback arrived, so a
				// tab switch in between skips the update.
				if (nCurSelectIndex == 2) {  // 2是QA
					qaEnable(bAllowd);
				}
			}
		});
	}
	/**
	 * Enabling restores the saved sQaContent draft with the cursor at its end; disabling hides the
	 * edit text, shows the blocked tip and hides the keyboard, and chatLyBg runs after the enabled
	 * flags are set.
	 */
	public void qaEnable(boolean bAllowd){
		edtChat.setVisibility(bAllowd?View.VISIBLE:View.GONE);
		tvSend.setEnabled(bAllowd);
		lyChat.setEnabled(bAllowd);
		ivAvatar.setEnabled(bAllowd);
		tvChatTip.setVisibility(bAllowd?View.GONE:View.VISIBLE);
		chatLyBg();
		if (bAllowd) {
			edtChat.setText(sQaContent);
			edtChat.setSelection(edtChat.getText().length());
		}else{
			tvChatTip.setText(ResManager.getStringId("qa_pad_unenable"));
			hideKeyBoard();
		}
	}
	/**
	 * 问答允许/禁止方法回调
	 * @param bAllowd true允许，false禁止
	 */
	public void onQaEnable(final boolean bAllowd) {
		// Same UI update as the two-argument overload but without posting a system message to
		// chat.
		post(new Runnable() {
			@Override
			public void run() {
				if (nCurSelectIndex == 2) {  // 2是QA
					qaEnable(bAllowd);
				}
			}
		});
	}

	@Override
	protected void send(String text, String className) {
		// Indexes 0 and 3 both go to the public listener; any index outside 0 to 3 sends nothing
		// beyond the superclass call.
		super.send(text, className);
		switch (nCurSelectIndex) {
			case 0/* 公聊 */:
			case 3:
				if (onPublicChatBottomListener != null) {
					onPublicChatBottomListener.sendPublicMsg(text,className);
				}
				break;
			case 1/* 私聊 */:
				if (onPrivateChatBottomListener != null) {
					onPrivateChatBottomListener.sendPrivateMsg(text,className);
				}
				break;
			case 2/* 问答 */:
				if (onQaBottomListener != null) {
					onQaBottomListener.sendQaMsg(text);
				}
				break;
		}
	}

	public void hideDialog() {
		// Keyboard and emotion panel are closed before dismissing; nothing happens if no dialog
		// was created or it is already hidden.
		if (padInputDialog != null && padInputDialog.isShowing()) {
			hideKeyBoard();
			emotionPanel(false);
			padInputDialog.dismiss();
		}
	}

	@Override
	public void show(boolean bShow) {
		super.show(bShow);
		if (bShow) {
			// Every show(true) re-enables the input widgets whatever the index or any earlier QA
			// disable.
			qaEnable(true);
		}
	}
}
