/*
 * Renders chat messages as rows in a pad portrait chat list. createView inflates one row layout
 * and stores the context, and createViewHolder wraps the row in a holder. The holder's initValue
 * fills the row for the item at a position: it picks a title and title colour by message subclass,
 * rewrites the message's rich text into HTML font markup, resets margins, and formats the send
 * time as hh:mm:ss. The holder reads the stored context, so createView must run before any row is
 * bound.
 */
package com.gensee.ui.holder.pad;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.adapter.AbstractAdapter;
import com.gensee.adapter.AbstractViewHolder;
import com.gensee.common.RoleType;
import com.gensee.core.PlayerLive;
import com.gensee.entity.chat.AbsChatMessage;
import com.gensee.entity.chat.HongbaoMessage;
import com.gensee.entity.chat.PrivateMessage;
import com.gensee.entity.chat.PublicMessage;
import com.gensee.entity.chat.SysMessage;
import com.gensee.entity.chat.TipMessage;
import com.gensee.eschool.R;
import com.gensee.routine.UserInfo;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.view.MyTextViewEx;

public class PadPortraitChatAdapter extends AbstractAdapter {
	public static final String TAG = "PadPortraitChatAdapter";
	private Context context;
	private int paddingH;
	private int paddingV;

	@Override
	protected View createView(Context context) {
		this.context = context;
		// TypedValue converts dip to pixels for the display density and the int cast truncates the
		// result, so 8 dip at density 1.5 gives 12.
		paddingH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
		paddingV = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());
		return LayoutInflater.from(context).inflate(R.layout.gs_pad_public_chat_item, null);
	}

	@Override
	protected AbstractViewHolder createViewHolder(View contentView) {

		AbstractViewHolder viewHolder = null;
		viewHolder = new PublicChatViewHolder(contentView);
		return viewHolder;
	}

	private class PublicChatViewHolder extends AbstractViewHolder {

		private View rl_chate_host_title;
		private View rl_nomal_chat_title;
		private TextView title_tv;
		private TextView time_tv;
		private MyTextViewEx tv_msg_content;
		private View ly_msg_item;

		public PublicChatViewHolder(View contentView) {
			super(contentView);
		}

		public void initView(View view) {
			rl_chate_host_title = view.findViewById(R.id.rl_chate_host_title);
			rl_nomal_chat_title = view.findViewById(R.id.rl_nomal_chat_title);
			// The host title row starts visible and the normal title row hidden, and initValue
			// later toggles only the host title row.
			rl_chate_host_title.setVisibility(View.VISIBLE);
			rl_nomal_chat_title.setVisibility(View.GONE);
			title_tv = (TextView) view.findViewById(R.id.teacher_title_tv);
			time_tv = (TextView) view.findViewById(R.id.teacher_time_tv);
			tv_msg_content = (MyTextViewEx) view.findViewById(R.id.content_tv);
			ly_msg_item = view.findViewById(R.id.gs_ly_msg_item);
		}

		public void initValue(int position) {
			AbsChatMessage msg = (AbsChatMessage) getItem(position);
			String content = msg.getRich();
			// Background, colours and margins are reset on every bind because a reused row may
			// still carry the red-packet background or the system-message margins set further
			// down.
			ly_msg_item.setBackgroundResource(R.drawable.gs_pad_shape_full_chat_back);
			title_tv.setTextColor(context.getResources().getColor(R.color.gs_pad_chat_full));
			time_tv.setTextColor(context.getResources().getColor(R.color.gs_pad_chat_time_full));
			ViewGroup.LayoutParams hostlayoutParams = rl_chate_host_title.getLayoutParams();
			// The cast requires the title row's parent to be a RelativeLayout; any other parent
			// throws ClassCastException.
			RelativeLayout.LayoutParams hlayoutParams = (RelativeLayout.LayoutParams) hostlayoutParams;
			hlayoutParams.topMargin = GenseeUtils.dp2px(context, 7);
			hlayoutParams.bottomMargin = 0;
			rl_chate_host_title.setLayoutParams(hlayoutParams);
			ViewGroup.LayoutParams contentlayoutParams = tv_msg_content.getLayoutParams();
			RelativeLayout.LayoutParams clayoutParams = (RelativeLayout.LayoutParams) contentlayoutParams;
			clayoutParams.bottomMargin = GenseeUtils.dp2px(context, 5);
			clayoutParams.topMargin = 0;
			tv_msg_content.setLayoutParams(clayoutParams);
			// The current user may be null, so every comparison against it below checks for null
			// first.
			UserInfo userInfo = PlayerLive.getIns().getSelf();
			long userId = msg.getSendUserId();
			boolean isHost = RoleType.isHost(msg.getSenderRole());
			if (msg instanceof TipMessage) {
				rl_chate_host_title.setVisibility(View.VISIBLE);
				// A tip sent by the current user is rewritten to "me" plus everything after its
				// first space, e.g. "Tom joined" becomes chat_me + " joined".
				if (0 != userId && null != userInfo && userInfo.getId() == userId && !TextUtils.isEmpty(content) && content.contains(" ")) {
					content = context.getResources().getString(R.string.chat_me) + " " + content.substring(content.indexOf(" ") + 1);
				}
			}

			// The colour defaults to green and is applied only when the title ends up non-empty.
			String title = "";
			String color = "#28b28b";
			if (msg instanceof HongbaoMessage) {
				rl_chate_host_title.setVisibility(View.VISIBLE);
				// The text is split at its last space, and the part from that space onward is
				// drawn in red. For example, "Ann sent a gift" becomes "Ann sent a" followed by a
				// red " gift".
				int index = msg.getRich().lastIndexOf(" ");
				String prefix = msg.getRich().substring(0, index);
				String middle = msg.getRich().substring(index, msg.getRich().length());
				ly_msg_item.setBackgroundResource(R.drawable.ic_pure_video_chat_item_bg);
				content = prefix + "<font color=\"#f1473a\">" + middle + "</font>";
			} else if (msg instanceof SysMessage) {
				// A system message hides the host title row because its title is placed inline
				// with the content further down.
				rl_chate_host_title.setVisibility(View.GONE);
				title = context.getResources().getString(R.string.gs_chat_sys);
				color = "#ffdedada";
			} else if (msg instanceof PublicMessage) {
				rl_chate_host_title.setVisibility(View.VISIBLE);
				title = GenseeUtils.formatUserNameLength(msg.getSendUserName());
				// A sender id of 0 skips both the host-colour check and the self check, leaving
				// the plain name in green.
				if (0 != userId) {
					if (isHost) {
						color = "#f7ba2a";
					}
					if (null != userInfo && (userInfo.getId() == userId)) {
						title = context.getResources().getString(R.string.chat_me);
					}
				}
			} else if (msg instanceof PrivateMessage) {
				rl_chate_host_title.setVisibility(View.VISIBLE);
				if (null != userInfo) {
					// The title reads "me to <receiver> say" when the current user sent the
					// message, or "<sender> to me say" otherwise. Each part is followed by a
					// space.
					if (userId == userInfo.getId()) {
						title = context.getResources().getString(R.string.chat_me) + " ";
						title += context.getResources().getString(R.string.chat_to) + " ";
						title += GenseeUtils.formatUserNameLength(((PrivateMessage) msg).getReceiveName()) + " ";
						title += context.getResources().getString(R.string.chat_say) + " ";
					} else {
						title = GenseeUtils.formatUserNameLength(msg.getSendUserName()) + " ";
						title += context.getResources().getString(R.string.chat_to) + " ";
						title += context.getResources().getString(R.string.chat_me) + " ";
						title += context.getResources().getString(R.string.chat_say) + " ";
					}
				} else {
					GenseeLog.d(TAG, "privatemsg error = " + msg);
				}
			} else {
				// Any other message type keeps the empty title, so only the content is shown.
				GenseeLog.d(TAG, "privatemsg error = " + msg);
			}
			if (msg instanceof PublicMessage) {
				// When the rich text equals the plain text and has a single outer span tag, that
				// tag is stripped. For example, "<span>hi</span>" becomes "hi"; 6 and 7 are the
				// lengths of the opening and closing tags.
				if (content.equals(msg.getText()) && (content.startsWith("<span>") && content.endsWith("</span>") || content.startsWith("<SPAN>") && content.endsWith("</SPAN>"))) {
					content = content.substring(6, content.length() - 7);
				}
			}
			// 发送者标题
			if (!TextUtils.isEmpty(title)) {
				title = "<font color=\"" + color + "\">" + title + " " + "</font>";
			}
			// 聊天内容
			content = "<font color=\"white\">" + content + "</font>";
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tv_msg_content.getLayoutParams();
			// System messages show the title inline with the content and get 10 dp of margin above
			// and below. All other messages show only the content, with a 10 dp bottom margin.
			if (msg instanceof SysMessage) {
				tv_msg_content.setRichText(title + content);
				layoutParams.topMargin = GenseeUtils.dp2px(context, 10);
				layoutParams.bottomMargin = GenseeUtils.dp2px(context, 10);
				tv_msg_content.setLayoutParams(layoutParams);
			} else {
				tv_msg_content.setRichText(content);
				layoutParams.topMargin = 0;
				layoutParams.bottomMargin = GenseeUtils.dp2px(context, 10);
				tv_msg_content.setLayoutParams(layoutParams);
			}
			// When the title is empty, the title view is cleared instead of keeping text from a
			// reused row.
			title_tv.setText(Html.fromHtml(title, null, null));
			long time = msg.getTime();
			// The timestamp is in milliseconds and is reduced to seconds here. For example,
			// 3723000 ms becomes 3723 s, giving hour (1 + 8) % 24 = 9, minute 2 and second 3, so
			// the time reads "09:02:03".
			time = time / 1000;
			// 时间按东八区显示
			time_tv.setText(String.format("%02d", (time / 3600 % 24 + 8) % 24)
					+ ":" + String.format("%02d", time % 3600 / 60)
					+ ":" + String.format("%02d", time % 3600 % 60));
		}

	}

}
