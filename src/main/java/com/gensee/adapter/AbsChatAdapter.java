/*
 * Binds chat messages to list rows through an abstract holder whose subclasses supply every view
 * id, string resource and color. initView looks up the five views once, and initValue then fetches
 * the item at a position and picks a layout by message class. System messages show a colored
 * prefix plus text and a delete button. Private and public messages show a colored sender line, a
 * clock time and rich content through onTimeTextView. The adapter-level listener supplies the
 * local user's id, which decides whether the sender or receiver is shown as oneself.
 */
package com.gensee.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.holder.chat.impl.MsgQueue;
import com.gensee.view.MyTextViewEx;

/*
 * 聊天内容适配器
 */
public abstract class AbsChatAdapter extends AbstractAdapter {

	public OnChatAdapterListener onChatAdapterListener;
	public void setOnChatAdapterListener(OnChatAdapterListener onChatAdapterListener) {
        this.onChatAdapterListener = onChatAdapterListener;
    }
	/**
	 * While no listener is set this yields -1, so sender and receiver ids count as oneself only if
	 * they are -1 too.
	 */
	private long getSelfId(){
		return onChatAdapterListener != null ? onChatAdapterListener.getSelfId() : -1;
	}

	public interface OnChatAdapterListener {
		/**
		 * 自己的ID
		 */
		long getSelfId();
	}

	/**
	 * 上下文
	 */
	private Context mContext;

	/**
	 * The context is kept for string and color resource lookups during binding.
	 */
	public AbsChatAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Subclasses implement the abstract id getters, and initView must run before initValue because
	 * initValue dereferences the views it finds.
	 */
	public abstract class AbsChatViewHolder extends AbstractViewHolder
			implements View.OnClickListener {

		/**
		 * 聊天名称标题
		 */
		private TextView mChatNameText;
		/**
		 * 聊天时间
		 */
		private TextView mChatTimeText;
		/**
		 * TextViewEx
		 */
		private MyTextViewEx mMyTextViewEx;
		/**
		 * 系统消息提示
		 */
		private MyTextViewEx mMyTextViewConS;
		/**
		 * 消息时间（秒）
		 */
		private long mCurrentTime;
		/**
		 * 系统消息删除按钮
		 */
		private ImageView mChatDeleteSysteContext;

		public AbsChatViewHolder(View convertView) {
			super(convertView);
		}

		@Override
		public void initView(View convertView) {
			mChatNameText = (TextView) convertView.findViewById(getChatNameEdtid());
			mChatTimeText = (TextView) convertView.findViewById(getChatTimeTvid());
			mMyTextViewEx = (MyTextViewEx) convertView.findViewById(getChatContentTvId());
			mMyTextViewConS = (MyTextViewEx) convertView.findViewById(getChatSysTvId());
			mChatDeleteSysteContext = (ImageView) convertView.findViewById(getChatSysDelIvId());
		}

		@Override
		public void initValue(final int positon) {
			// A null item returns early, leaving the row showing whatever it was last bound to.
			final AbsChatMessage mAbsChatMessage = (AbsChatMessage) getItem(positon);
			if (null == mAbsChatMessage) {
				return;
			}
			// The name is reset to black first because a reused holder may still carry the colored
			// name from a public-message binding, and only the public branch sets the color again.
			mChatNameText.setTextColor(mChatNameText.getContext().getResources().getColor(android.R.color.black));
			// A new listener is set on each bind and captures this position and message; a tap
			// removes the item at that index from the adapter list, drops the same message from
			// MsgQueue and redraws.
			mChatDeleteSysteContext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					objectList.remove(positon);
					MsgQueue.getIns().deleteMsg(mAbsChatMessage);
					notifyDataSetChanged();
				}
			});
			// System rows hide the name, time and content views and show only the tip view and the
			// delete button; the other branches reverse this through onTimeTextViewGoneVis.
			if (mAbsChatMessage instanceof SysMessage) {
				String tipStr = mContext.getResources().getString(getSysMsgTipId());
				// The tip's length marks where the colored prefix ends, so only the resource text
				// is colored and the message text appended after it keeps the default color.
				int sysTipLen = tipStr.length();
				tipStr += mAbsChatMessage.getRich();
				SpannableStringBuilder sp = new SpannableStringBuilder(tipStr);
				sp.setSpan(new ForegroundColorSpan(mContext
								.getResources().getColor(getSysMsgColorId())), 0, sysTipLen,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mMyTextViewConS.setText(sp);

				mChatNameText.setVisibility(View.GONE);
				mChatTimeText.setVisibility(View.GONE);
				mMyTextViewEx.setVisibility(View.GONE);
				mMyTextViewConS.setVisibility(View.VISIBLE);
				mChatDeleteSysteContext.setVisibility(View.VISIBLE);
			} else if (mAbsChatMessage instanceof PrivateMessage) {
				onTimeTextViewGoneVis();
				PrivateMessage pMessage = (PrivateMessage) mAbsChatMessage;
				String tipStr = "";
				int local1 = 0;
				// The sender part is the "me" string when the sender is the local user and the
				// sender's name otherwise; local1 holds its length, which ends the first colored
				// span.
				if (pMessage.getSendUserId() == getSelfId()) {
					tipStr = mContext.getResources().getString(
							getChatmeTipStrId());
					local1 = tipStr.length();
				} else {
					tipStr = pMessage.getSendUserName();
					local1 = tipStr.length();
				}
				String secondStr;
				// The line reads sender, to-string, receiver and say-string joined by single
				// spaces, with the "me" string standing in for the receiver when it is the local
				// user.
				if (pMessage.getReceiveUserId() == getSelfId()) {
					secondStr = String.format("%s %s %s %s"
							, tipStr, mContext.getResources().getString(
									getChattoStrId())
							, mContext.getResources().getString(
									getChatmeTipStrId())
							, mContext.getResources().getString(
									getChatsayStrId()));
				} else {
					secondStr = String.format("%s %s %s %s",
							tipStr,mContext.getResources().getString(
									getChattoStrId()),
							pMessage.getReceiveName(),mContext.getResources()
									.getString(getChatsayStrId()));
				}
				// 要变色的地方：起始位置第一个>>第二个
				int endSp1_1 = local1
						+ String.format(" %s ",
								mContext.getResources().getString(
										getChattoStrId())).length();
				// The receiver span starts after the sender and the to-string with its two spaces.
				// For example, sender "abc", to-string "to" and receiver "xy" give "abc to xy
				// ...", so endSp1_1 = 3 + 4 = 7 and endSp1_2 = 7 + 2 = 9, and characters 0–3 and
				// 7–9 are colored.
				int startSp1_2 = endSp1_1;
				int endSp1_2;
				// This must pick the same receiver text as the format above, or the span would
				// cover the wrong characters.
				if (pMessage.getReceiveUserId() == getSelfId()) {
					endSp1_2 = startSp1_2
							+ mContext.getResources().getString(
									getChatmeTipStrId()).length();
				} else {
					endSp1_2 = startSp1_2
							+ pMessage.getReceiveName().length();
				}

				SpannableStringBuilder sp1 = new SpannableStringBuilder(
						secondStr);

				sp1.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(getSysMsgColorId())), 0, local1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				sp1.setSpan(new ForegroundColorSpan(mContext.getResources()
						.getColor(getSysMsgColorId())), startSp1_2, endSp1_2,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mChatNameText.setText(sp1);
				onTimeTextView(positon);
			} else if (mAbsChatMessage instanceof PublicMessage) {
				onTimeTextViewGoneVis();
				PublicMessage pMessage = (PublicMessage) mAbsChatMessage;
				// Public rows color the whole name line instead of using spans, and show the "me"
				// string for one's own messages.
				if (pMessage.getSendUserId() ==  getSelfId()) {

					mChatNameText.setText(mContext.getResources().getString(getChatmeTipStrId()));
				} else {
					mChatNameText.setText(pMessage.getSendUserName());
				}
				mChatNameText.setTextColor(mContext.getResources().getColor(getSysMsgColorId()));
				onTimeTextView(positon);
			}
		}

		/**
		 * 显示消息时间和内容
		 *
		 * @param position 位置
		 */
		public void onTimeTextView(int position) {
			Object object = getItem(position);
			if (object instanceof AbsChatMessage) {
				AbsChatMessage chatMessage = (AbsChatMessage) object;
				// The message time is taken as milliseconds and cut down to whole seconds.
				mCurrentTime = chatMessage.getTime() / 1000;
				// Hours get a fixed eight-hour shift and wrap at 24, while minutes and seconds
				// come from the remainder within the hour. For example, 3,600,000 ms gives 3600 s,
				// hour (1 + 8) % 24 = 9, and "09:00:00".
				String timeStr = String.format("%02d", (((mCurrentTime / 3600) % 24) + 8) % 24) + ":" +
						String.format("%02d", ((mCurrentTime % 3600) / 60)) + ":"
						+ String.format("%02d", ((mCurrentTime % 3600) % 60));
				mChatTimeText.setText(timeStr);
				// The content view takes the same item's rich text, which may contain emoticons.
				mMyTextViewEx.setRichText(chatMessage.getRich());
			}
		}

		/**
		 * 控件显示和不显示
		 */
		public void onTimeTextViewGoneVis() {
			// Both non-system branches call this before filling the views, so a holder last used
			// for a system row shows its name, time and content views again.
			mChatNameText.setVisibility(View.VISIBLE);
			mChatTimeText.setVisibility(View.VISIBLE);
			mMyTextViewEx.setVisibility(View.VISIBLE);
			mMyTextViewConS.setVisibility(View.GONE);
			mChatDeleteSysteContext.setVisibility(View.GONE);
		}

		@Override
		public void onClick(View view) {
			notifyDataSetChanged();
		}

		/**
		 * 获得聊天名字edtid
		 */
		protected abstract int getChatNameEdtid();

		/**
		 * 获得聊天时间tvid
		 */
		protected abstract int getChatTimeTvid();

		/**
		 * 可能包含表情的内容的内容tvId
		 */
		protected abstract int getChatContentTvId();

		/**
		 * 系统内容显示的id
		 */
		protected abstract int getChatSysTvId();

		/**
		 * 系统消息删除按钮id
		 */
		protected abstract int getChatSysDelIvId();

		/**
		 * sp_1_1 str
		 */
		protected abstract int getChattoStrId();

		/**
		 * me str
		 */
		protected abstract int getChatmeTipStrId();

		/**
		 * say str
		 */
		protected abstract int getChatsayStrId();

		/**
		 * sp：color
		 */
		protected abstract int getSysMsgColorId();

		/**
		 * sp提示str
		 */
		protected abstract int getSysMsgTipId();
	}
}
