/*
 * Drives the pad receiver's live-video panel. initComp binds two renderers, the control bar holder
 * and the touch holder, then registers this object with PlayerLive for audio, video, caching and
 * local-video callbacks. Those callbacks set bReceiverAVNotify, bHaveVideoData and
 * bReceiverAvCaching, and _processHaveAudioOpen combines them with the activity's network, live
 * and foreground state to pick loading, pause, audio-only or video display. Layout methods resize
 * rootView into normal, full-screen or a draggable small window over the document, reading the
 * activity's uiMode bits (1 doc open, 2 full screen, 8 doc hidden). setReceiverLocalVideoHolder
 * must run before onResume, onDestroy, onLevel or the local-video callbacks, which use that holder
 * directly.
 */
package com.gensee.ui.holder.pad;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.media.IVideoIndication.RenderMode;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.IPadVDClickListener;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.ui.holder.video.AbstractLiveVideoHolder;
import com.gensee.ui.holder.video.VideoViewTouchHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;
import com.gensee.view.GSAudoDecodeViewEx;
import com.gensee.view.GSVideoViewEx;

import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;

public class PadReceiverLiveVideoHolder extends AbstractLiveVideoHolder
		implements PadVideoReceiverVdBarHolder.OnPadReceiverVideoBarListener,
		VideoViewTouchHolder.OnVideoViewTouchListener, ReceiverVDBarHolder.OnVdBarListener,
		PadVideoViewTouchHolder.OnPadFullScreenSmallListener, PlayerLive.OnAudioVideoListener,
		PlayerLive.OnLocalVideoListener {
	private String TAG = PadReceiverLiveVideoHolder.class.getSimpleName();

	/** 定义整个可以重叠的范围 */
	private RelativeLayout mRlAllVideoView;

	/**
	 * Software render view, also handed to BaseWatchActivity in initComp; it shows the default
	 * bitmap until frames arrive or whenever renderDefault runs.
	 */
	private GSVideoViewEx mVideoView;
	private GSAudoDecodeViewEx mHardAutoDecodeView;
	/**
	 * Most button visibility, the float-button timers and the click listener lookups go through
	 * this bar holder.
	 */
	private PadVideoReceiverVdBarHolder mVdBarHolder;

	/**
	 * Container cleared in onStop; activedSelf detaches the local preview's root view from it.
	 */
	private RelativeLayout rlActived;// 激活的视图
	/**
	 * Set only through setReceiverLocalVideoHolder; several methods below call it without a null
	 * test.
	 */
	private PadReceiverLocalVideoHolder receiverLocalVideoHolder;
	/** 无视频情形 **/
	private View llHaveNoVideo;
	private PadVideoViewTouchHolder mVideoViewTouchHolder;

	/** 小屏提示 */
	private View mFullScreenSmall;
	private View txtVideoDef;
	/** 全屏、半屏 */
	private ImageView ivFullScreenSmallClose, fullscreen_small_switch;
	/** 用户是否关闭了视频 **/
	private boolean bVideoSwitchClicke = false;
	/** 小窗显示时是否临时打开了视频 **/
	private boolean bFullScreenDisplay = false;
	/** 是否收到音频心跳包 */
	private boolean bReceiverAVNotify = false;
	/** 是否处于前台 **/
	private AtomicBoolean bResume = new AtomicBoolean(false);
	/**
	 * Becomes true on the first onReceiverVideo that arrives while not caching. It is cleared on
	 * resume, reconnect, video end, caching start and live pause.
	 */
	private boolean bHaveVideoData = false;
	/**
	 * Mirrors the last onCaching value; while true, onReceiverVideo ignores incoming frames.
	 */
	private boolean bReceiverAvCaching = false;

	/**
	 * Visible only while the activity reports live status 2; _processHaveAudioOpen hides it
	 * otherwise.
	 */
	private View mPauseView;

	public PadReceiverLiveVideoHolder(View rootView, Object obj) {
		super(rootView, obj);
	}

	@Override
	protected void initData(Object object) {

	}

	@Override
	protected void initComp(Object object) {
		super.initComp(object);
		mRlAllVideoView = (RelativeLayout) findViewById(ResManager
				.getId("rlVideoView"));

		mHardAutoDecodeView = (GSAudoDecodeViewEx) findViewById(ResManager
				.getId("gsHardDecodeView"));
		// Crop fill lets the frame cover the whole view in the default layouts; showFullScreen and
		// the small window switch modes later.
		mHardAutoDecodeView.setRenderMode(RenderMode.RM_FILL_CENTER_CROP);
		mHardAutoDecodeView.setDefaultImg(R.drawable.icon_video_def);

		mVideoView = (GSVideoViewEx) findViewById(ResManager
				.getId("videoView"));
		((BaseWatchActivity)getContext()).setVideoView(mVideoView);
		mVideoView.setRenderMode(RenderMode.RM_FILL_CENTER_CROP);
		mVideoView.setDefColor(getContext().getResources().getColor(
				R.color.bottom_chat_top));

		// Gives the software view a placeholder image before any frame has been decoded.
		Bitmap videoDefImg = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.icon_video_def);
		mVideoView.renderDrawble(videoDefImg, false);

		txtVideoDef = findViewById(ResManager.getId("txtVideoDef"));

		mRlAllVideoView.setLongClickable(true);

		showVideoDefTxt(false);

		// The touch holder reports gestures back through the listener methods implemented below,
		// such as single or double click, content switch and moving the small window.
		mVideoViewTouchHolder = new PadVideoViewTouchHolder(rootView, object);
		mVideoViewTouchHolder.setOnVideoViewTouchListener(this);
		mVideoViewTouchHolder.setOnPadFullScreenSmallListener(this);

		mRlAllVideoView.setOnTouchListener(mVideoViewTouchHolder);

		mVdBarHolder = new PadVideoReceiverVdBarHolder(getRootView(), null);
		mVdBarHolder.setOnVdBarListener(this);
		rlActived = (RelativeLayout) findViewById(ResManager
				.getId("actived_rl"));
		// From here on PlayerLive drives onReceiverAudio, onReceiverVideo, onCaching and the
		// local-video callbacks on this object.
		PlayerLive.getIns().setOnAudioVideoListener(this);
		PlayerLive.getIns().setOnLocalVideoListener(this);

		mFullScreenSmall = findViewById(R.id.doc_full_screen_small_rl);
		ivFullScreenSmallClose = (ImageView) findViewById(ResManager.getId("iv_fullscreen_small"));
		fullscreen_small_switch = (ImageView) findViewById(ResManager.getId("fullscreen_small_switch"));
		// Both small-window buttons are routed to onClick below.
		ivFullScreenSmallClose.setOnClickListener(this);
		fullscreen_small_switch.setOnClickListener(this);

		llHaveNoVideo = findViewById(R.id.ll_have_no_video);
		
		mPauseView = findViewById(R.id.live_pause_ly);
	}

	private void showVideoDefTxt(boolean show) {
		// Hides the text whatever the argument is.
		txtVideoDef.setVisibility(View.GONE);
	}

	@Override
	public void showVideoFloatBtn(int visible) {
		super.showVideoFloatBtn(visible);
		mVdBarHolder.showVideoFloatBtn(visible);
	}

	@Override
	public void onStop() {
		// With bResume false, _processHaveAudioOpen shows loading, and activedSelf and
		// onLocalVideoOpen return early until onResume runs.
		bResume.set(false);
		rlActived.removeAllViews();
	}

	@Override
	public void onResume() {
		bResume.set(true);

		// With the camera open, the local preview is reattached. Otherwise it is shrunk to 1x1
		// pixel, so it stays in the layout while taking almost no space.
		if (PlayerLive.getIns().isVideoCameraOpen()) {
			activedSelf(false);
		} else {
			if (receiverLocalVideoHolder != null) {
				receiverLocalVideoHolder.restoreView();
				LayoutParams params = (LayoutParams) receiverLocalVideoHolder
						.getRootView().getLayoutParams();
				params.width = 1;
				params.height = 1;
				receiverLocalVideoHolder.getRootView().setLayoutParams(params);
			}
		}
		if (receiverLocalVideoHolder.isMicShow()) {
			receiverLocalVideoHolder.showMicLevel();
		}

		// Both flags are reset, so the view shows loading until the player reports audio or video
		// again.
		bHaveVideoData = false;
		bReceiverAVNotify = false;

		_processHaveAudioOpen();
	}

	@Override
	public void onDestroy() {
		// Logs whether the local holder still has a texture view before releasing it.
		GenseeLog.i(TAG, "null != receiverLocalVideoHolder.getlocalTextureVideoView()=["+ (receiverLocalVideoHolder.getlocalTextureVideoView() != null) +"]");
		receiverLocalVideoHolder.release();
	}

	@Override
	public void setOrientation(int orientation) {
		if (null != receiverLocalVideoHolder) {
			receiverLocalVideoHolder.setOrientation(orientation);
		}
		if (null != mVideoViewTouchHolder) {
			mVideoViewTouchHolder.setOrientation(orientation);
		}
	}

	@Override
	public void onRoomJoinSuccess() {

		showVideoDefTxt(true);
		mVdBarHolder.showAttendeeButtons();

		// Clears the player's texture view first and then lets the local holder bind its own, so
		// the player has none when no local holder is set.
		setReceiverLocalTextureVideoView();

		// Passing false shows the remote video area.
		switchVideoView(false);
	}

	private void switchVideoView(final boolean isShowLocal) {
		showVideoView(!isShowLocal);
	}

	private void showVideoView(final boolean show) {
		// The area copies rootView's current width and height, so it follows whichever layout mode
		// ran last; MATCH_PARENT values are copied as they are.
		mRlAllVideoView.setVisibility(show ? View.VISIBLE : View.GONE);

		if (mRlAllVideoView.getVisibility() == View.VISIBLE) {
			// 重设宽、高度
			ViewGroup.LayoutParams params = mRlAllVideoView.getLayoutParams();
			params.width = rootView.getLayoutParams().width;
			params.height = rootView.getLayoutParams().height;

			mRlAllVideoView.setLayoutParams(params);
		}
	}

	private void setReceiverLocalTextureVideoView() {
		PlayerLive.getIns().setLocalTextureVideoView(null);

		if (receiverLocalVideoHolder != null) {
			receiverLocalVideoHolder.setLocalTextureVideoView();
		}
	}

	@Override
	public void onRoomReconnect() {
		showVideoDefTxt(false);
		showVideoSwitchBtn(false);
		mVdBarHolder.showAudioDefView(false);
		// Resetting both flags makes _processHaveAudioOpen take its loading branch until new audio
		// or video arrives.
		processLoadingView(true);

		bReceiverAVNotify = false;
		bHaveVideoData = false;
		_processHaveAudioOpen();
	}

	@Override
	public void setVDListener(IVDClickListener listener) {
		mVdBarHolder.setVDListener(listener);
	}

	@Override
	public void showNormalScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Uses a quarter of the longer screen side at 16:9. For example, a 2048x1536 screen gives
        // 512 and 512*9/16 = 288, anchored top-right with zero margins.
        int defWidth = (int) (Math.max(metrics.widthPixels, metrics.heightPixels) * 0.25);
        int defHeight = defWidth * 9 / 16;
        LayoutParams params = (LayoutParams) rootView.getLayoutParams();
        params.width = defWidth;
        params.height = defHeight;
        params.topMargin = 0;
        params.rightMargin = 0;
        params.leftMargin = 0;
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		layout(params);

        showVideoView(true);

        setImgOpenDocStatus();
        mVdBarHolder.setFloatRightBtnsVisible(false);
        setImgOpenSmallVisible(false);
        // Leaving the small window closes the video again if the small window had reopened it.
        processSmallVideoViewSwitch();

        mHardAutoDecodeView.setRenderMode(RenderMode.RM_FILL_CENTER_CROP);
        mVideoView.setRenderMode(RenderMode.RM_FILL_CENTER_CROP);
	}

	@Override
	public void showFullScreen() {
        mVdBarHolder.setFloatBottomBtnsVisible(false);
        LayoutParams params1 = (LayoutParams) rootView
                .getLayoutParams();
        params1.width = LayoutParams.MATCH_PARENT;
        params1.height = LayoutParams.MATCH_PARENT;
        params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        params1.topMargin = 0;
        params1.leftMargin = 0;
        params1.rightMargin = 0;
        rootView.setLayoutParams(params1);

        showVideoView(true);
        mVdBarHolder.selectImgFullScreen(true);
        setImgOpenDocStatus();
        setImgOpenSmallVisible(false);
        processSmallVideoViewSwitch();

        // Both renderers leave crop mode for RM_ADPT_XY while in full screen.
        mHardAutoDecodeView.setRenderMode(RenderMode.RM_ADPT_XY);
        mVideoView.setRenderMode(RenderMode.RM_ADPT_XY);
	}

	/**
	 * The hint shows only when asked to be visible and uiMode has bit 8 but not bit 2. For
	 * example, uiMode 9 shows it and 10 does not. A request to hide always hides it and cancels
	 * the pending dismissal.
	 */
	public void setImgOpenSmallVisible(boolean isVisible) {
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		boolean isFullScreen = ((uiMode & 2) == 2);
		boolean isHideDoc = ((uiMode & 8) == 8);
		
		boolean isOpenMomentSmallTips = true;

		// 隐藏文档则出现
		if (isVisible) {
			isOpenMomentSmallTips = !isFullScreen && isHideDoc;
			if (isOpenMomentSmallTips) {// 非全屏且隐藏文档的情况才显示
				mFullScreenSmall.setVisibility(isVisible ? View.VISIBLE : View.GONE);
				
				if (isVisible) {
					delayDismissRunnable();
				} else {
					this.removeCallbacks(dismissRunnable);
				}
			}
		} else {
			mFullScreenSmall.setVisibility(View.GONE);
			this.removeCallbacks(dismissRunnable);
		}

	}

	private void delayDismissRunnable() {
		/** 3秒后隐藏小屏提示 **/
		this.removeCallbacks(dismissRunnable);
		this.postDelayed(dismissRunnable, 3000);
	}

	private Runnable dismissRunnable = new Runnable() {
		public void run() {
			mFullScreenSmall.setVisibility(View.GONE);
		}
	};

	/** 处理全屏时，左右分屏进行视频切换的情形 **/
	private void processSmallVideoViewSwitch() {
		// Acts only when the small window reopened the video (bFullScreenDisplay) and the user's
		// switch is still selected, meaning closed. It closes the video again and clears the flag,
		// so it runs once per reopening.
		if (bFullScreenDisplay && mVdBarHolder.isVideoSwitchSelected()) {
			PlayerLive.getIns().setVideoClose(true);
			bFullScreenDisplay = false;
			mVdBarHolder.showAudioDefView(true);
		}
	}

	private void setImgOpenDocStatus() {
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		// The open-doc button shows only with bit 1 set and bit 8 clear; uiMode 1 shows it, 9
		// hides it.
		boolean isDocOpen = ((uiMode & 1) == 1);
		boolean isHideDoc = ((uiMode & 8) == 8);

		// 隐藏文档则出现
		if (isDocOpen && !isHideDoc) {
			mVdBarHolder.setImgOpenDocVisibility(true);
		} else {
			mVdBarHolder.setImgOpenDocVisibility(false);
		}
	}

	@Override
	public void delayDismissFloatBtns() {
		mVdBarHolder.delayDismissFloatBtns();
	}

	@Override
	public void continueShowBtn() {
		mVdBarHolder.continueShowBtn();
	}

	@Override
	public void delayDismissFloatBottomBtns() {
		mVdBarHolder.delayDismissFloatBottomBtns();
	}

	@Override
	public void continueShowBottomBtns() {
		mVdBarHolder.continueShowBottomBtns();
	}

	@Override
	public void dismissOwnBtn() {
		mVdBarHolder.dismissOwnBtn();
	}

	@Override
	public void dismisssFloatBtns() {
		mVdBarHolder.dismisssFloatBtns();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both buttons forward to the bar's listener with 1 as the first argument; nothing happens
		// when no listener is set.
		case R.id.iv_fullscreen_small:
			if (mVdBarHolder.getListener() != null) {
				mVdBarHolder.getListener().onFullScreenVDClick(
						1, false);
			}
			break;
		case R.id.fullscreen_small_switch:
			if (mVdBarHolder.getListener() != null) {
				mVdBarHolder.getListener().onFullContentSwitch(
						1);
			}
			break;
		default:
			break;
		}
	}

	/** 终端激活 **/
	public void activedSelf(final boolean isAhead) {
		// Does nothing without a local holder or while stopped. It shows the preview only if the
		// camera is open, then detaches it from rlActived and restores it.
		if (receiverLocalVideoHolder != null) {
			if (bResume.get() == false) {
				return;
			}
			if (PlayerLive.getIns().isVideoCameraOpen()) {
				receiverLocalVideoHolder.show(true);
			}

			rlActived.removeView(receiverLocalVideoHolder.getRootView());
			receiverLocalVideoHolder.restoreView();
		}
	}

	/**************************** 以下视频重叠 ***************************/
	/** 视频结束 **/
	public void onVideoEnd() {
		// Posted to the view's queue so flags and views change on the UI thread; clearing both
		// flags leads to the loading branch.
		this.post(new Runnable() {
			@Override
			public void run() {
				bHaveVideoData = false;
				bReceiverAVNotify = false;
				_processHaveAudioOpen();
			}
		});
	}

	/** 视频开始 **/
	public void onVideoStart() {
		this.post(new Runnable() {
			@Override
			public void run() {
				// Only the audio flag is set here, so until onReceiverVideo sets bHaveVideoData,
				// the re-evaluation chooses the audio-only view.
				bReceiverAVNotify = true;
				renderDefault();
				showVideoView(true);
				mVdBarHolder.showAudioDefView(false);
			}
		});
	}

	@Override
	public void onMicOpen() {

	}

	public void onMicClose() {

	}

	public void initReceiverLocalPosition() {
		receiverLocalVideoHolder.initDefaultPosition();
	}

	private void selfUnActivedStatus() {
		// In portrait, the video switch button shows while the live has not started; once it has
		// started, it shows only if video data exists.
		if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			mVdBarHolder.showVideoSwitchBtn(((PadReceiverActivity) getActivity())
					.isLiveStart() ? bHaveVideoData : true);
		}
		_processHaveAudioOpen();
		mVdBarHolder.showCameraSwitchBtn(false);// 显示摄像头切换默认关闭
		mVdBarHolder.showLocalVideoSwitchBtn(false);

		mVdBarHolder.showImageFullScreen(true);
	}

	private void _processHaveAudioOpen() {
		// Checks in order of precedence: with no network nothing changes; live status 2 shows the
		// pause view; while stopped, loading shows. Then the flags decide: audio without video
		// shows the audio default view, neither shows loading, and video data (with or without
		// audio) shows the video.
		if (PadReceiverActivity.class.cast(getContext()).isNoNet()) {
			return;
		}
		if (((PadReceiverActivity) getContext()).getLiveStatus() == 2) {// 直播暂停
			bHaveVideoData = false;
			mPauseView.setVisibility(View.VISIBLE);
			processLoadingView(false);
			mVdBarHolder.showAudioDefView(false);
			return;
		} else {
			mPauseView.setVisibility(View.GONE);
		}
		if (false == bResume.get()) {
			processLoadingView(true);
			mVdBarHolder.showAudioDefView(false);
			return;
		}
		GenseeLog.i(TAG, "_processHaveAudioOpen bReceiverAVNotify=[" + bReceiverAVNotify + "],bHaveVideoData=[" + bHaveVideoData + "]");

		if (bReceiverAVNotify && !bHaveVideoData) {// 有音频数据，没有视频数据

			processLoadingView(false);
			mVdBarHolder.showAudioDefView(true);
		} else if (!bHaveVideoData && !bReceiverAVNotify) {// 没有视频，也没有音频数据
			processLoadingView(true);
			mVdBarHolder.showAudioDefView(false);
		}else {// 有视频数据
			processLoadingView(false);
			mVdBarHolder.showAudioDefView(false);
			
			showVideoView(true);
		}
		
		showVideoSwitchBtn(false);
	}

	private void processHaveAudioOpen() {
		// Posted variant used by the player callbacks and updateStatus, so evaluation runs after
		// any runnables already queued.
		this.post(new Runnable() {
			@Override
			public void run() {
				_processHaveAudioOpen();
			}
		});
	}

	/** 用户关闭视频时渲染默认图 **/
	public void videoUnDisplay() {
		// Only repaints when the user closed the video through the switch.
		if (bVideoSwitchClicke) {
			renderDefault();
		}
	}

	public void renderDefault() {
		// Decodes the placeholder bitmap again on every call.
		mVideoView.renderDefault();
		Bitmap videoDefImg = BitmapFactory.decodeResource(getContext()
				.getResources(), R.drawable.icon_video_def);
		mVideoView.renderDrawble(videoDefImg, false);
		mHardAutoDecodeView.renderDefault();
	}

	public void onFullScreenSmallView(boolean isShow) {
		if (isShow) {
            mVdBarHolder.setFloatBottomBtnsVisible(false);
			if (rootView.getParent() != null) {
				// Moves the video above the document view before showing it as a small window.
				processSmallPosition();//保证在最顶层
			}

			show(true);

            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // Uses 0.2 of the longer screen side at 4:3. For example, 2048 gives (int) 409.6 = 409
            // and 409*3/4 = 306.
            int screenSize = metrics.widthPixels >= metrics.heightPixels ? metrics.widthPixels : metrics.heightPixels;
            int defWidth = (int) (screenSize * 0.2);// 取屏幕长边的0.2作为小视频默认宽度
            int defHeight = defWidth * 3 / 4;

			LayoutParams params = (LayoutParams) rootView.getLayoutParams();
			params.width = defWidth;
			params.height = defHeight;
			params.topMargin = mVideoViewTouchHolder.getPortraitTop();
			params.leftMargin = mVideoViewTouchHolder.getPortraitLeft();
            // Clearing the right-align rule lets the saved portrait left and top margins place the
            // window.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            setImgOpenSmallVisible(true);
            layout(params);

			// 这儿使用裁剪的功能：文档全屏也在模式下
            mHardAutoDecodeView.setRenderMode(RenderMode.RM_FILL_CENTER_CROP);
            mVideoView.setRenderMode(RenderMode.RM_ADPT_XY);
            
            // 小窗显示时临时打开被关闭的视频
            if (mVdBarHolder.isVideoSwitchSelected()) {
    			bFullScreenDisplay = true;
    			PlayerLive.getIns().setVideoClose(false);
    			mVdBarHolder.showAudioDefView(false);
    		}
		} else {
			// Hiding the small window also restores the document's open button and float buttons.
			show(false);
			setImgOpenSmallVisible(false);
			mVdBarHolder.setImgOpenDocVisible(true);
			PadReceiverLiveDocHolder padReceiverLiveDocHolder = ((PadReceiverActivity) getContext()).getPadReceiverLiveDocHolder();
			if (padReceiverLiveDocHolder != null) {
				padReceiverLiveDocHolder.showFloatBtns();
			}
		}
	}
	
	/** 处理小视频问题，要显示在文档之上 **/
	private void processSmallPosition() {
		if (rootView.getParent() != null) {
			// RelativeLayout draws later children on top. If the video's index is at or below
			// relLeft's, it is re-added at relLeft's old index; for example, doc at 2 and video at
			// 1 becomes doc 1 and video 2.
			RelativeLayout parentRl = (RelativeLayout) rootView.getParent();
			View viewLeft = parentRl.findViewById(R.id.relLeft);
			int docIndex = parentRl.indexOfChild(viewLeft);
			int videoIndex = parentRl.indexOfChild(rootView);
			if (videoIndex <= docIndex) {
				parentRl.removeView(rootView);
				parentRl.addView(rootView, docIndex);
			}
		}
	}

	public void updateStatus(int status) {
		PadReceiverActivity activity = (PadReceiverActivity) getContext();
		// A nonzero status selects the audio default image, then the display state is
		// re-evaluated.
		mVdBarHolder.setImgAudoiDefViewSelect(status != 0);
		processHaveAudioOpen();
	}

	public void setImgOpenDocVisible(boolean isShow) {
		mVdBarHolder.setImgOpenDocVisible(isShow);
	}

	public void onLevel(int level) {
		receiverLocalVideoHolder.onLevel(level);
	}

	/** 是否disable touch **/
	@Override
	public boolean isTouch() {
		// Touch is disabled only when both doc-open (1) and full-screen (2) bits are set; uiMode 3
		// gives true, 1 gives false, and no listener gives false.
		if (mVdBarHolder.getListener() == null) {
			return false;
		}

		int uiMode = mVdBarHolder.getListener().getUIMode();
		boolean isDocOpen = ((uiMode & 1) == 1);
		if (!isDocOpen) {
			return false;
		}

		boolean isFullScreen = (uiMode & 2) == 2;
		if (isFullScreen) {
			return true;
		}

		return false;
	}

	@Override
	public void onVideoViewSingleClick() {
		
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		boolean isFullScreen = ((uiMode & 2) == 2);
		boolean isHideDoc = ((uiMode & 8) == 8);

		// In the small window with the document hidden, a tap shows the small-window hint instead
		// of the float buttons. The document's float buttons are dismissed in both cases.
		boolean isOpenMomentSmallTips = !isFullScreen && isHideDoc;

		if (isOpenMomentSmallTips) {
			mVdBarHolder.setFloatBottomBtnsVisible(false);
			setImgOpenSmallVisible(true);
		} else {
			mVdBarHolder.showFloatBtns();
		}
		
		((PadReceiverActivity) getContext()).dismissDocFloatButtons();
	}

	@Override
	public void onVideoViewDoubleClick() {
		// 双击小视频变全屏
		long nCurTime = Calendar.getInstance().getTimeInMillis();
		// Double clicks within DOUBLE_CLICK_TIME_INTERVAL of the last accepted one are ignored. nLastTime moves
		// only when a click is accepted.
		if ((nCurTime - mVdBarHolder.nLastTime) >= mVdBarHolder.DOUBLE_CLICK_TIME_INTERVAL) {
			onSwitchToFullScreen();
			mVdBarHolder.nLastTime = nCurTime;
		}
	}

	@Override
	public void onContentSwitchClick() {
		// After the content swap, a video reopened for the small window is closed again.
		mVdBarHolder.getListener().onFullContentSwitch(
				1);
		processSmallVideoViewSwitch();
	}

	@Override
	public void onSwitchToFullScreen() {
		mVdBarHolder.getListener().onSwitchToFull(
				1);
	}

	@Override
	public void onHandClick() {
		GenseeLog.d(TAG, "onHandClick");
	}

	@Override
	public void onRewardClick() {
		GenseeLog.d(TAG, "onRewardClick");
	}

	@Override
	public void onShowFloatTitle(int type) {
		mVdBarHolder.getListener().onFloatBtnShow(1,
				type);
	}

	@Override
	public void onShowInputDialog() {
		((PadReceiverActivity) getContext()).showInputDialog();
	}

	
	@Override
	public void onVideoSwitchClick(View view) {
		// Ignored while the player reconnects. A selected view means the video is closed; toggling
		// reopens it or closes it and shows the no-video layer. bVideoSwitchClicke mirrors this
		// for videoUnDisplay and onCaching.
		if (PlayerLive.getIns().isReconnecting()) {
			return;
		}
		if (view.isSelected()) {
			view.setSelected(false);
			PlayerLive.getIns().setVideoClose(false);
			llHaveNoVideo.setVisibility(View.GONE);
			llHaveNoVideo.setSelected(false);
			bVideoSwitchClicke = false;
		} else {
			view.setSelected(true);
			PlayerLive.getIns().setVideoClose(true);
			renderDefault();
			llHaveNoVideo.setVisibility(View.VISIBLE);
			llHaveNoVideo.setSelected(true);
			bVideoSwitchClicke = true;
		}
	}

	@Override
	public void onLocalVideoSwitchClick(View view) {
		if (view.isSelected()) {
			view.setSelected(false);
			switchVideoView(true);
			mVdBarHolder.showCameraSwitchBtn(true);// 显示前后置摄像头选择按钮
		} else {
			view.setSelected(true);
			mVdBarHolder.showCameraSwitchBtn(false);// 不要显示前后置摄像头选择按钮
			mVdBarHolder.showLocalVideoSwitchBtn(false);
		}
		// The bar holder handles the click after the selection and camera buttons are set.
		mVdBarHolder.onLocalVideoSwitchClick(view);
	}

	@Override
	public void onCameraSwitchClick(View view) {
		if (receiverLocalVideoHolder != null) {
			receiverLocalVideoHolder.doCameraSwitch();
		}
	}

	@Override
	public boolean isMove() {
		// Draggable only with the document open and not full screen; uiMode 1 or 9 gives true, 3
		// gives false.
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		boolean isDocOpen = ((uiMode & 1) == 1);
		boolean isFullScreen = (uiMode & 2) == 2;

		// 已经打开了文档，并且不是全屏-。。可以拖动
		if (isDocOpen && !isFullScreen) {
			return true;
		}

		return false;
	}

	@Override
	public void onFullScreenSmallMoveTo(int portraitLeft, int portraitTop) {
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		boolean isFullScreen = ((uiMode & 2) == 2);
		boolean isHideDoc = ((uiMode & 8) == 8);

		boolean isOpenMomentSmallTips = !isFullScreen && isHideDoc;

		// Drag positions apply only in small-window mode; the right-align rule is cleared so the
		// margins take effect.
		if (isOpenMomentSmallTips) {// 只有非全屏且隐藏文档时才移动
			LayoutParams layoutParams = (LayoutParams) rootView
					.getLayoutParams();
			layoutParams.leftMargin = portraitLeft;
			layoutParams.topMargin = portraitTop;
			layoutParams.rightMargin = 0;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			rootView.setLayoutParams(layoutParams);
		}
	}

	private void showVideoSwitchBtn(boolean isShow) {
		mVdBarHolder.showVideoSwitchBtn(isShow);
	}

	private void processLoadingView(boolean isLoading) {
		// The loading state is shown in both the bar and the activity's progress view.
		mVdBarHolder.showDefView(isLoading);
		((PadReceiverActivity) getContext()).showLinLoadPbView(isLoading);
	}

	public void initSmallPosition() {
		if (mVideoViewTouchHolder != null) {
			mVideoViewTouchHolder.initPosition();
		}
	}

	public int getPortraitLeft() {
		return mVideoViewTouchHolder.getPortraitLeft();
	}

	public int getPortraitTop() {
		return mVideoViewTouchHolder.getPortraitTop();
	}

	public void setPortraitLeftAndTop(int portraitLeft, int portraitTop) {
		mVideoViewTouchHolder.setPortraitLeftAndTop(portraitLeft, portraitTop);
	}

	public void showFloatBtns() {
		if (mVdBarHolder != null) {
			mVdBarHolder.showFloatBtns();
		}
	}

	@Override
	public void onReceiverAudio() {
		// Reacts only to the first notification; repeated heartbeats are ignored until a reset
		// clears the flag.
		if (!bReceiverAVNotify) {
			GenseeLog.d(TAG, " onReceiverAudio bReceiverAudioNotify = "
					+ bReceiverAVNotify);
			bReceiverAVNotify = true;
			processHaveAudioOpen();
		}
	}

	@Override
	public void onReceiverVideo() {
		// Only the first frame after a reset counts, and only while not caching.
		if (!bHaveVideoData && !bReceiverAvCaching) {
			GenseeLog.d(TAG, " onReceiverVideo bReceiverVideoNotify = "
					+ bHaveVideoData);

			bHaveVideoData = true;
			mVdBarHolder.setImgVideoSwitchVisible(true);
			processHaveAudioOpen();
		}
	}

	@Override
	public void onCaching(final boolean isCaching) {
		this.post(new Runnable() {
			@Override
			public void run() {
				// Caching start clears both flags and hides the switch button unless the user
				// closed the video. Caching end only records the state, and re-evaluation follows
				// through the posted variant.
				if (isCaching) {
					if (!bVideoSwitchClicke) {
						mVdBarHolder.setImgVideoSwitchVisible(false);
					}
					bHaveVideoData = false;
					bReceiverAVNotify = false;
				}
				bReceiverAvCaching = isCaching;
				processHaveAudioOpen();
			}
		});
	}

	public void setReceiverLocalVideoHolder(
			PadReceiverLocalVideoHolder receiverLocalVideoHolder) {
		this.receiverLocalVideoHolder = receiverLocalVideoHolder;
	}

	@Override
	public void onOpenDocClick(View view) {
		IVDClickListener vdClickListener = mVdBarHolder.getListener();
		if (vdClickListener instanceof IPadVDClickListener) {
			IPadVDClickListener padVdClickListener = (IPadVDClickListener) vdClickListener;
			padVdClickListener.onFullScreenVDClick(
					2, true);
		}
	}

	@Override
	public void onLocalVideoOpen() {
		// Ignored while stopped.
		if (bResume.get() == false) {
			return;
		}

		receiverLocalVideoHolder.onVideoOpen();
	}

	@Override
	public void onLocalVideoClose() {
		// The position reset is posted even while stopped; hiding the preview is posted only while
		// resumed.
		this.post(new Runnable() {
			@Override
			public void run() {
				receiverLocalVideoHolder.initDefaultPosition();
			}
		});
		if (bResume.get() == false) {
			return;
		}
		this.post(new Runnable() {
			@Override
			public void run() {
				receiverLocalVideoHolder.show(false);
			}
		});
	}
}
