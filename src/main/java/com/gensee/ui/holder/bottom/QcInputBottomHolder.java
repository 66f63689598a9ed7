/*
 * Bottom input bar whose behaviour depends on nCurSelectIndex: tabs 0 and 3 send to the public
 * chat listener, 1 to the private one, and 2 to the Q&A one. The bar switches between the soft
 * keyboard and an emotion panel through the selected state of ivAvatar. It also keeps ivSelectSelf
 * hidden on tabs 1 and 2, or whenever the keyboard or the panel is open. An incoming private
 * message or Q&A reply becomes handler message 40001 or 40002, which onMessage turns into a tip
 * shown through showMsgBottom. A sender that cannot be tipped yet is parked in tmpToUser or
 * tmpQaName and replayed later by onHistoryPrivateMsg or onHistoryQaMsg.
 */
package com.gensee.ui.holder.bottom;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gensee.adapter.GridViewAvatarAdapter;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.holder.qa.impl.QaMsgQueue;
import com.gensee.routine.UserInfo;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.EmotionHolder;
import com.gensee.ui.holder.InputBottomHolder;
import com.gensee.ui.holder.chat.impl.PlayerChatImpl;
import com.gensee.ui.holder.qa.impl.QaImpl;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

public class QcInputBottomHolder extends InputBottomHolder implements
		GridViewAvatarAdapter.SelectAvatarInterface, InputBottomHolder.OnQaBottomListener,
		QaImpl.OnQaMsgBottomListener,PlayerChatImpl.OnMsgBottomListener {

	private EmotionHolder emotionHolder;
	private int lastSelectPosition;

	public QcInputBottomHolder(View contentView, Object box) {
		super(contentView, box);
	}

	@Override
	protected void initComp(Object box) {
		super.initComp(box);
		ivSelectSelf = (ImageView) findViewById(ResManager
				.getId("chat_bottom_self_iv"));
		ivSelectSelf.setOnClickListener(this);
		((PlayerChatImpl) box).setOnMsgBottomListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == ResManager.getId("gs_chat_avatar_iv")) {
			selectAvatar();
		}
	}

	/**
	 * A selected ivAvatar means the emotion panel is wanted. The panel itself is only shown when
	 * keyboard status is 0; for example, on tab 0 a fresh selection opens the panel and hides
	 * ivSelectSelf.
	 */
	protected void selectAvatar() {
		ivAvatar.setSelected(!ivAvatar.isSelected());
		if (ivAvatar.isSelected()) {// 说明点击了表情，先收起来键盘
			hideKeyBoard();
		} else {
			showKeyBoard();
		}

		// keyboard hidden
		if (keyBoradStatus == 0) {
			emotionHolder.show(ivAvatar.isSelected());
			if (nCurSelectIndex != 1 && nCurSelectIndex != 2) {
				ivSelectSelf
						.setVisibility(ivAvatar.isSelected() ? View.GONE : View.VISIBLE);
			}else{
				ivSelectSelf.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void keyBoardShow(boolean isShow) {
		if (isShow) {
			if (ivAvatar.isSelected()) {
				ivAvatar.setSelected(false);
				emotionHolder.show(false);
			}
			ivSelectSelf.setVisibility(View.GONE);
		} else {
			emotionHolder.show(ivAvatar.isSelected());
			if(!emotionHolder.isShow()){
				if (nCurSelectIndex == 1
						|| nCurSelectIndex == 2) {
					ivSelectSelf.setVisibility(View.GONE);
				} else {
					ivSelectSelf.setVisibility(View.VISIBLE);
				}
			}else{
				ivSelectSelf.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void initAvatar(View root) {
		// Built once on the first call; later calls reuse the same panel.
		if (emotionHolder == null) {
			emotionHolder = new EmotionHolder(
					root.findViewById(ResManager
							.getId("gs_viewpageexpressionlinear")), this);
		}
	}

	@Override
	public void hide() {
		// Resets the panel state and restores ivSelectSelf for the current tab before the base
		// class hides the bar.
		ivAvatar.setSelected(false);
		emotionHolder.show(false);
		
		if (nCurSelectIndex == 1
				|| nCurSelectIndex == 2) {
			ivSelectSelf.setVisibility(View.GONE);
		} else {
			ivSelectSelf.setVisibility(View.VISIBLE);
		}
		super.hide();
	}
	
	
	
	@Override
	public void selectAvatar(String face, Drawable avatar) {
		// Only the face text is inserted into the input; the drawable is ignored.
		insertValue(face);
	}

	@Override
	protected void emotionPanel(boolean isShow) {
		emotionHolder.show(isShow);
		if (!isShow) {
			ivAvatar.setSelected(false);
			if (nCurSelectIndex == 1
					|| nCurSelectIndex == 2) {
				ivSelectSelf.setVisibility(View.GONE);
			} else {
				ivSelectSelf.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected boolean processPublicChatDisable() {
		return false;
	}

	@Override
	protected void send(String content, String reply) {
		// If the listener for the current tab is null, the content is dropped without notice.
		switch (nCurSelectIndex) {
		case 0:
		case 3:
			if (onPublicChatBottomListener != null) {
				onPublicChatBottomListener.sendPublicMsg(content, reply);
			}
			break;
		case 2:
			if (onQaBottomListener != null) {
				onQaBottomListener.sendQaMsg(content);
			}
			break;
		case 1:
			if (onPrivateChatBottomListener != null) {
				onPrivateChatBottomListener.sendPrivateMsg(content,reply);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onMessage(int what, Object object, Bundle args) {
		super.onMessage(what, object, args);
		switch (what) {
		case 40001:
			// Private tips appear only on tabs 0 and 1; a null sender ends handling without a tip.
			if ((nCurSelectIndex == 0 || nCurSelectIndex == 1)) {
				if(object == null) {
					return;
				}
				UserInfo fromUser = (UserInfo)object;
				showMsgBottom(String.format(getString(ResManager.getStringId("chat_bottom_private_tip")), GenseeUtils.filterNickName(fromUser.getName())));
			}
			break;
		case 40002:
			if (nCurSelectIndex == 2) {
				if(object == null) {
					return;
				}
				// For 40002 the object must be a String name.
				showMsgBottom(String.format(getString(ResManager.getStringId("qa_reply_tip")), GenseeUtils.filterNickName((String)object)));
			}
			break;
		}
	}
	
	@Override
	public void onPrivateMsg(final UserInfo fromUser) {
		if (fromUser == null) {
			return;
		}
		
		// If bit 1 of the UI mode is clear, the sender is parked only when off tabs 0 and 1 or not
		// resumed. If the bit is set, it is always parked for later replay.
		post(new Runnable() {
			
			@Override
			public void run() {
				if ((((LiveActivity)getContext()).getUIMode() & 1) != 1) {
					if ((nCurSelectIndex != 0 && nCurSelectIndex != 1)
							|| !bResume) {
						tmpToUser = fromUser;
					}
				} else {
					tmpToUser = fromUser;
				}
			}
		});
		
		// A tip is queued unless the visible list is both the latest and scrolled to the bottom.
		// removeMessages first keeps at most one pending 40001. A positive self user id selects
		// the self-list checks instead of the public ones.
		if (nCurSelectIndex == 0) {
			if (MsgQueue.getIns().getSelfUserId() > 0L) {
				if (!MsgQueue.getIns().isSelfLatest() 
						|| onPublicChatBottomListener == null || !onPublicChatBottomListener.isSelfLvBottom()) {
					removeMessages(40001);
					sendMessage(40001, fromUser);
				}
			} else {
				if (!MsgQueue.getIns().isPublicLatest() 
						|| onPublicChatBottomListener == null || !onPublicChatBottomListener.isLvBottomV2()) {
					removeMessages(40001);
					sendMessage(40001, fromUser);
				}
			}
		} else if (nCurSelectIndex == 1) {
			if (onPrivateChatBottomListener != null) {
				// A message from a user other than the one currently open always gets a tip. From
				// the same user, it gets one only if the list is not the latest or not at the
				// bottom.
				if (onPrivateChatBottomListener.getToUserId() == fromUser.getId()) {
					if (!MsgQueue.getIns().isPrivateLatest()
							|| !onPrivateChatBottomListener.isLvBottom()) {
						removeMessages(40001);
						sendMessage(40001, fromUser);
					}
				} else {
					removeMessages(40001);
					sendMessage(40001, fromUser);
				}
			}
		}
	}
	
	@Override
	public void onHistoryPrivateMsg() {
		// Replays the parked sender as a new UserInfo carrying only id and name, then clears it.
		// On other tabs the sender stays parked.
		if (tmpToUser != null) {
			if (nCurSelectIndex == 0 || nCurSelectIndex == 1) {
				removeMessages(40001);
				UserInfo toUser = new UserInfo();
				toUser.setId(tmpToUser.getId());
				toUser.setName(tmpToUser.getName());
				sendMessage(40001, toUser);
				tmpToUser = null;
			}
		}
	}
	
	@Override
	public void onlyMeMsg(String tipMsg) {
		showMsgBottom(tipMsg);
	}
	
	@Override
	public void onQaEnable(final boolean enable,boolean needTip) {
		if (needTip) {
			// When a tip is needed, the enable or disable text is pushed as a system message
			// through the activity's chat impl, so the context must be a LiveActivity.
			PlayerChatImpl impl = (PlayerChatImpl) ((LiveActivity) getContext()).getChatImpl();
			if (impl != null) {
				String sysMsg = getContext().getResources().getString(enable?ResManager.getStringId("qa_enable"):ResManager.getStringId("qa_unenable"));
				impl.onSysMsg(sysMsg);
			}
		}
		
		post(new Runnable() {
			
			@Override
			public void run() {
				// The input state changes only while the Q&A tab is active.
				if (nCurSelectIndex == 2) {
					qaEnable(enable);
				}
			}
		});
	}
	
	@Override
	public void onQaReplaySelf(final String replayRole) {
		
		post(new Runnable() {
			
			@Override
			public void run() {
				// The inner Runnable is posted from inside the outer one, so parking tmpQaName
				// runs after the tip checks below have queued 40002.
				post(new Runnable() {
					
					@Override
					public void run() {
						if ((((LiveActivity)getContext()).getUIMode() & 1) != 1) {
							if (nCurSelectIndex != 2 || (nCurSelectIndex == 2 && bResume == false)) {
								tmpQaName = replayRole;
							}
						} else {
							tmpQaName = replayRole;
						}
					}
				});
				
				if (nCurSelectIndex == 2) {
					if (QaMsgQueue.getIns().getSelfUserId() > 0L) {
						if (!QaMsgQueue.getIns().isSelfQaLatest() 
								|| onQaBottomListener == null || !onQaBottomListener.isSelfLvBottom()) {
							removeMessages(40002);
							sendMessage(40002, replayRole);
						}
					} else {
						if (!QaMsgQueue.getIns().isQaLatest() 
								|| onQaBottomListener == null || !onQaBottomListener.isLvBottom()) {
							removeMessages(40002);
							sendMessage(40002, replayRole);
						}
					}
				}
			}
		});
	}
	
	@Override
	public void onHistoryQaMsg() {
		if (tmpQaName != null) {
			if (nCurSelectIndex == 2) {
				removeMessages(40002);
				// Sends a copy of the parked name, then clears it so the reply is tipped only
				// once.
				sendMessage(40002, new String(tmpQaName));
				tmpQaName = null;
			}
		}
	}
	
	/**
	 * Enabling restores the saved Q&A draft with the cursor at its end. Disabling hides the input
	 * and shows the disabled tip in its place.
	 */
	public void qaEnable(boolean enable) {
		edtChat.setVisibility(enable ? View.VISIBLE : View.GONE);
		tvSend.setEnabled(enable);
		lyChat.setEnabled(enable);
		ivAvatar.setEnabled(enable);
		tvChatTip.setVisibility(enable ? View.GONE : View.VISIBLE);
		chatLyBg();
		if (enable) {
			edtChat.setText(sQaContent);
			edtChat.setSelection(edtChat.getText().length());
		} else {
			tvChatTip.setText(ResManager.getStringId("qa_unenable"));
			//问答提问不可用的时候进行隐藏键盘
			hideKeyBoard();
		}
	}

	/**
	 * This holder's own OnQaBottomListener methods do nothing or return false.
	 */
	@Override
	public void querySelfMsg(boolean bQuery) {
	}

	@Override
	public boolean isSelfLvBottom() {
		return false;
	}

	@Override
	public boolean isLvBottom() {
		return false;
	}

	@Override
	public void sendQaMsg(String content) {
		
	}
}
