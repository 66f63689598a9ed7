/*
 * Callbacks a room client implements to follow a live room. They cover joining and leaving, roster
 * changes and totals, reconnecting, caching and errors, and video start, end and size, plus audio
 * level. Documents and pages, broadcasts, roll calls, invitations and mic and camera notices also
 * arrive here. So do payment, reward, red bag, lottery, file share, live info and module focus
 * events.
 */
package com.gensee.player;

import com.gensee.entity.BroadCastMsg;
import com.gensee.entity.LiveInfo;
import com.gensee.entity.PayInfo;
import com.gensee.entity.PingEntity;
import com.gensee.entity.RewardResult;
import com.gensee.routine.UserInfo;

import java.util.List;

/**
 * Room, user, media and money events of a live room, as Player hands them on.
 */
public interface OnPlayListener {
	void onJoin(int result);

	void onUserJoin(UserInfo userInfo);

	void onUserLeave(UserInfo userInfo);

	void onUserUpdate(UserInfo userInfo);

	void onRosterTotal(int total);

	void onReconnecting();

	void onLeave(int reason);

	void onCaching(boolean isCaching);

	void onErr(int errCode);

	void onIdcList(List<PingEntity> list);

	void onVideoBegin();

	void onVideoEnd();

	void onVideoSize(int width, int height, boolean isDynamic);

	void onAudioLevel(int level);

	void onVideoDataNotify();

	void onPublish(boolean publish);

	void onSubject(String subject);

	/**
	 * Here the document id is an int, while onDocSwitch passes it as a String.
	 */
	void onPageSize(int docId, int pageId, int pageSize);

	void onDocSwitch(int type, String docId);

	void onPublicMsg(BroadCastMsg msg);

	void onRollcall(int timeOut);

	void onInvite(int type, boolean isOpen);

	void onMicNotify(int notify);

	void onCameraNotify(int notify);

	void onGotoPay(PayInfo payInfo);

	void onScreenStatus(boolean isVideo);

	void onRewordEnable(boolean isAliPay, boolean isWX);

	void onLiveText(String title, String content);

	void onRedBagTip(RewardResult rewardResult);

	void onLottery(int lotteryId, String lotteryContent);

	/**
	 * Delivers several users in one array, unlike the single-user join, leave and update
	 * callbacks.
	 */
	void onGetUserInfo(UserInfo[] userInfos);

	void onFileShare(int id, String name, String url);

	void onFileShareDl(int id, String name, String url);

	void onHongbaoEnable(boolean enable);

	void onLiveInfo(LiveInfo liveInfo);

	void onThirdVote(String vote);

	void onModuleFocus(int module);

	void onDoubleTeacherStatusChange(int status);
}
