/*
 * Holds the praise/medal count view, which is kept hidden, and serves as the player's user
 * join/leave listener. Construction wires new MedalImpl and PraiseImpl objects into the
 * MedalPraiseImpl passed as data. registPraise registers this listener and the medal-praise
 * extension with the player. Each join or leave is republished on RxBus, and a joining mini-class
 * teacher is recorded on the view's thread so clickPraise can later send them a praise. Count
 * updates are posted to the view, so callers need not be on its thread.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.praise.PraiseUserInfo;
import com.gensee.routine.UserInfo;
import com.gensee.rx.RxBus;
import com.gensee.rx.RxEvent;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.medalpraise.impl.MedalImpl;
import com.gensee.ui.holder.medalpraise.impl.MedalPraiseImpl;
import com.gensee.ui.holder.medalpraise.impl.PraiseImpl;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;

/**************************
 * 注意此类是显示奖牌信息,始终隐藏
 *
 */

public class PadMedalPraiseCountHolder extends BaseHolder implements PlayerLive.OnUserJoinLeaveListener {
	private String TAG = "PadMedalPraiseCountHolder";

	protected TextView medal_praise_name_tv;
	protected TextView medal_praise_count_tv;
	private MedalPraiseImpl medalPraiseImpl;
	private MedalImpl medalImpl;
	private PraiseImpl praiseImpl;

	// 这个点赞通知用户状态为老师才使用
	private UserInfo teacher;

	public PadMedalPraiseCountHolder(View itemView, Object data) {
		super(itemView, data);
		// data must be a MedalPraiseImpl; the cast throws otherwise.
		this.medalPraiseImpl = (MedalPraiseImpl) data;
		this.medalImpl = new MedalImpl();
		this.praiseImpl = new PraiseImpl();
		this.medalPraiseImpl.setMedalImpl(medalImpl);
		this.medalPraiseImpl.setPraiseImpl(praiseImpl);
	}

	public MedalPraiseImpl getMedalPraiseImpl() {
		return medalPraiseImpl;
	}

	@Override
	protected void initData(Object data) {
	}

	@Override
	protected void initComp(Object data) {
		medal_praise_name_tv = (TextView) findViewById(R.id.medal_praise_name_tv);
		medal_praise_count_tv = (TextView) findViewById(R.id.medal_praise_count_tv);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void show(boolean show) {
		if (show) {
			rootView.setVisibility(View.GONE);
		} else {
			if (View.GONE != rootView.getVisibility()) {
				rootView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onUserJoin(final UserInfo userInfo) {
		GenseeLog.d(TAG, "onUserJoin userInfo=[" + userInfo.getName() + "]");
		RxBus.getInstance().post(new RxEvent.OnUserListNotify(userInfo, RxEvent.OnUserListNotify.userJoin));

		if (userInfo.isMiniClassTeacher()) {
			medal_praise_name_tv.post(new Runnable() {
				@Override
				public void run() {
					PadMedalPraiseCountHolder.this.teacher = userInfo;
					medal_praise_name_tv.setText(GenseeUtils.filterMedalPraiseNickName(userInfo.getName()));
					medalPraiseImpl.getPraiseTotal();
				}
			});
		}
	}

	@Override
	public void onUserLeave(UserInfo userInfo) {
		GenseeLog.d(TAG, "onUserLeave userInfo=[" + userInfo.getName() + "]");
		RxBus.getInstance().post(new RxEvent.OnUserListNotify(userInfo, RxEvent.OnUserListNotify.userLeave));
	}

	/**
	 * The join/leave listener is always set; when no player exists yet, the extension is not
	 * registered and only a warning is logged.
	 */
	public void registPraise() {
		PlayerLive.getIns().setOnUserLeaveListener(this);
		if (PlayerLive.getIns().getmPlayer() != null) {// 始终监听
			PlayerLive.getIns().getmPlayer().registerExtension(medalPraiseImpl.getMedalPraise());
		} else {
			GenseeLog.w(TAG, "registPraise medalPraiseImpl != null=[" + (medalPraiseImpl != null) + "],medalPraiseImpl.getMedalPraise() != null=[" + (medalPraiseImpl != null && medalPraiseImpl.getMedalPraise() != null) + "]");
		}
	}

	/**
	 * Does nothing until a teacher has joined; otherwise it sends a praise addressed to that
	 * teacher's id and name.
	 */
	public void clickPraise() {
		if (this.teacher == null) {
			GenseeLog.w(TAG, "clickPraise null == teacher");
			return;
		}
		this.medalPraiseImpl.getMedalPraise().sendPraise("favour", teacher.getUserId(), teacher.getName(), "");
	}

	private void updateMyPraiseRemain(final PraiseUserInfo senderUserInfo) {
		medal_praise_count_tv.post(new Runnable() {
			@Override
			public void run() {
				medal_praise_count_tv.setText(String.valueOf(senderUserInfo.getRemain()));
			}
		});
	}

	private void updateMyMedalCount(PraiseUserInfo info) {
		GenseeLog.d(TAG, "updateMyMedalCount recv我的勋章=[" + info.getRecv() + "]");
	}

	/**
	 * Posts the text change to the view's thread, so this may be called from any thread.
	 */
	public void updatePraiseCount(final int total) {
		medal_praise_count_tv.post(new Runnable() {
			@Override
			public void run() {
				medal_praise_count_tv.setText(String.valueOf(total));
			}
		});
	}

}
