/*
 * Shows a top banner for broadcast messages. A chat listener callback reveals the system-message
 * row, loads the text into an auto-scrolling text view and slides the row down from above its own
 * height. When that scrolling view calls back through scrollClose, the row is hidden again.
 * initComp must run before any message arrives, because it binds the views the callbacks use and
 * registers this holder as the scroll listener; the Q&A row is only styled here.
 */
package com.gensee.ui.holder;

import android.app.Activity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.chat.impl.RTChatImpl;
import com.gensee.ui.view.AutoScrollTextView;
import com.gensee.ui.view.QaScrollTextView;
import com.gensee.utils.ResManager;

public class TopMsgTipHolder extends BaseHolder implements RTChatImpl.OnChatTopMsgTipListener,AutoScrollTextView.OnAutoScrollTextViewListener{
	private LinearLayout lySysMsg;
	private AutoScrollTextView tvSysMsg;
	
	private LinearLayout lyQaMsg;
	private QaScrollTextView tvQaMsg;
	
	public TopMsgTipHolder(View contentView, Object box) {
		super(contentView, box);
	}
	
	@Override
	public void onClick(View v) {
	
	}
	
	@Override
	public void onPrivateMsg(String privMsg) {
		
	}

	@Override
	public void onBraodcastMsg(final String msg) {
		// The view changes are wrapped in a Runnable and handed to post rather than run directly
		// in the listener callback.
		post(new Runnable() {
			
			@Override
			public void run() {
				if(lySysMsg.getVisibility() != View.VISIBLE) {
					lySysMsg.setVisibility(View.VISIBLE);
				}
				
				// Each message re-initialises the scroller with the new text and the same content
				// colour, replacing any text still scrolling.
				tvSysMsg.initScrollTextView(((Activity)getContext()).getWindowManager(), msg, getContext().getResources().getColor(ResManager.getColorId("msg_content")));
				enter(lySysMsg);
			}
		});
	}
	
	/**
	 * Slides the view vertically from minus its height to 0 over 1000 ms; if the view has not been
	 * laid out yet its height is 0, so it appears without visible movement.
	 */
	private void enter(View view) {
		TranslateAnimation animation = new TranslateAnimation(0.0f,0.0f,-view.getHeight(),0.0f);
		animation.setDuration(1000);
		view.setAnimation(animation);
		animation.startNow();
	}
	
	@Override
	public void scrollClose() {
		// GONE rather than INVISIBLE, so the row gives its space back until the next broadcast.
		lySysMsg.setVisibility(View.GONE);
	}
	
	@Override
	protected void initComp(Object box) {
		lySysMsg = (LinearLayout)findViewById(ResManager.getId("sys_msg_tip_ly"));
		lySysMsg.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("msg_tip_bg")));
		tvSysMsg = (AutoScrollTextView)findViewById(ResManager.getId("sys_msg_content_tv"));
		tvSysMsg.setTextColor(getContext().getResources().getColor(ResManager.getColorId("msg_content")));
		tvSysMsg.setOnAutoScrollTextViewListener(this);
		// Starts the scroller with empty text so it already holds the window manager and colour
		// before the first broadcast.
		tvSysMsg.initScrollTextView(((Activity)getContext()).getWindowManager(), "", getContext().getResources().getColor(ResManager.getColorId("msg_content")));
		
		
		lyQaMsg = (LinearLayout)findViewById(ResManager.getId("qa_msg_tip_ly"));
		lyQaMsg.setBackgroundDrawable(getContext().getResources().getDrawable(ResManager.getColorId("msg_tip_bg")));
		tvQaMsg = (QaScrollTextView)findViewById(ResManager.getId("qa_msg_content_tv"));
		tvQaMsg.setTextColor(getContext().getResources().getColor(ResManager.getColorId("msg_content")));
		
		TextView tvMsgTip = (TextView)findViewById(ResManager.getId("msg_top_tip_tv"));
		tvMsgTip.setTextColor(getContext().getResources().getColor(ResManager.getColorId("msg_other")));
		
		// The two divider lines get the tip background only when the host is not a
		// PadReceiverActivity.
		if (!(getContext() instanceof PadReceiverActivity)) {
			findViewById(ResManager.getId("iv_msg_tip_line")).setBackgroundResource(ResManager.getDrawableId("msg_tip_bg"));
			findViewById(ResManager.getId("iv_sys_msg_tip_line")).setBackgroundResource(ResManager.getDrawableId("msg_tip_bg"));
		}
	}

	@Override
	protected void initData(Object box) {
		
	}

}
