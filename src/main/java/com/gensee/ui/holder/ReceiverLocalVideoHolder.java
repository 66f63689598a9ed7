/*
 * Manages a draggable floating window that shows the local camera preview during a live session.
 * The preview is sized per orientation and given a default position, then moved by rewriting the
 * root view's margins as touch moves arrive; a tap toggles a border that hides itself after three
 * seconds. Camera open, close and invite callbacks are posted to the view's queue. The invite path
 * shows an accept/refuse dialog and asks for camera permission when needed before telling
 * PlayerLive to capture. removeView and restoreView detach and re-add the root view, and
 * bRemoveFlag makes relayout calls return early while it is detached.
 */
package com.gensee.ui.holder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.permission.PermissionUtils;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;

import java.util.Calendar;

public class ReceiverLocalVideoHolder extends BaseHolder implements
		ILocalVideoView.OnCameraPermissionListener, View.OnTouchListener {
	private static final String TAG = "ReceiverLocalVideoHolder";
	private LocalTextureVideoView localTextureVideoView;
	private ImageView ivClose;
	private RelativeLayout rlTmpTop;
	private GestureDetector detector;
	private GSListener gsListener;
	private RelativeLayout.LayoutParams portraitLayoutParams;
	private RelativeLayout.LayoutParams landScapeLayoutParams;
	private int portraitLeft = -1;
	private int portraitTop = -1;
	private ImageView ivBg;
	private RelativeLayout rlBorder;

	/**
	 * Hides the border when the timer armed by delayDismissRunnable fires.
	 */
	private Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {
			showBorder(false);
		}
	};

	private void delayDismissRunnable() {
		// Removing first leaves at most one pending dismiss, so each call restarts the 3000 ms
		// countdown instead of stacking timers.
		this.removeCallbacks(dismissRunnable);
		this.postDelayed(dismissRunnable, 3000);
	}

	/**
	 * Showing arms the dismiss timer; hiding cancels it so a stale dismiss cannot fire later.
	 */
	private void showBorder(boolean bflag) {
		rlBorder.setVisibility(bflag ? View.VISIBLE : View.GONE);
		if (bflag) {
			delayDismissRunnable();
		} else {
			removeCallbacks(dismissRunnable);
		}
	}

	private int getVideoReactWidth() {
		// Both layout methods and initDefaultPosition derive the preview size from this width.
		return GenseeUtils.getWidth3to10Rate(getContext());
	}

	public ReceiverLocalVideoHolder(View view, Object obj) {
		super(view, obj);
		// obj must be the RelativeLayout that holds rootView; it bounds dragging and is used to
		// remove and re-add the window.
		parentRootView = (RelativeLayout) obj;
	}

	@Override
	protected void initData(Object obj) {
	}

	@Override
	public void onCameraPermission() {

		// Only when CAMERA is not granted does this show an error dialog; the check runs later
		// through the view's message queue.
		post(new Runnable() {

			@Override
			public void run() {
				if (!GenseeUtils.checkPackagePermission(getContext(), "android.permission.CAMERA")) {
					((BaseActivity)getContext()).showCancelErrMsg(getString(ResManager.getStringId("package_no_camera_perssmion")),
							getString(ResManager.getStringId("gs_i_known")));

				}

			}
		});

	}

	private RelativeLayout parentRootView;

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// 关闭
		if (id == ResManager.getId("receiverLocalVideoCloseIv")) {
			// Declines the camera in PlayerLive and hides the window; onTouch also reaches this
			// path by simulating a tap on the close icon.
			PlayerLive.getIns().acceptOpenCamera(false);
			rootView.setVisibility(View.GONE);
		}

	}

	@Override
	protected void initComp(Object obj) {

		localTextureVideoView = (LocalTextureVideoView) findViewById(ResManager
				.getId("receiverlocalvideoview"));
		localTextureVideoView.setOnCameraPermissionListener(this);
		ivClose = (ImageView) findViewById(ResManager
				.getId("receiverLocalVideoCloseIv"));
		// Sets the portrait capture orientation at startup; the window is laid out here only if
		// the camera is already open.
		setOrientation(Configuration.ORIENTATION_PORTRAIT);

		// The guard keeps a single detector and listener if initComp runs again.
		if (detector == null) {
			gsListener = new GSListener();

			detector = new GestureDetector(getContext(), gsListener);
		}
		rlBorder = (RelativeLayout) findViewById(ResManager.getId("border_rl"));
		// Every touch on the window goes to onTouch, which handles both dragging and close taps.
		rootView.setOnTouchListener(this);

	}

	/**
	 * 接收到直播的摄像头画面，需要设置本地渲染View
	 */
	public void setLocalTextureVideoView() {
		PlayerLive.getIns().setLocalTextureVideoView(localTextureVideoView);
	}

	public void setOrientation(int orientation) {
		GenseeLog.i(TAG, "setOrientation orientation:" + orientation);
		GenseeLog.i(TAG, "setOrientation isVideoCameraOpen:"
				+ PlayerLive.getIns().isVideoCameraOpen());
		GenseeLog.i(TAG, "setOrientation bRemoveFlag:" + bRemoveFlag);
		localTextureVideoView
				.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));
		// With the camera off, only the capture orientation changes and layout waits for
		// onVideoOpen; while detached, the layout is also skipped.
		if (PlayerLive.getIns().isVideoCameraOpen()) {
			if (bRemoveFlag) {
				return;
			}
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setPotraitLayoutParams();
			} else {
				setLandScapeParams();
			}
			initDefaultPosition();
		}
	}

	private void setPotraitLayoutParams() {
		portraitLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
		portraitLayoutParams.width = getVideoReactWidth();
		// Example: width 300 gives a 3:4 height of 400, and the 16:9 height is 2700/16 = 168, so
		// margin = (400-168)/2 = 116. The negative margins of 116 cut the space the view takes to
		// 168 while the 400 px preview overflows equally above and below.
		int videoReactHeigth = portraitLayoutParams.width * 4 / 3;// 宽高比为3：4
		int margin = (videoReactHeigth - portraitLayoutParams.width * 9 / 16) / 2;
		portraitLayoutParams.height = videoReactHeigth;
		portraitLayoutParams.topMargin = -margin;
		portraitLayoutParams.bottomMargin = -margin;
		portraitLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		localTextureVideoView.setLayoutParams(portraitLayoutParams);
	}

	private void setLandScapeParams() {
		landScapeLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView
				.getLayoutParams());
		landScapeLayoutParams.width = getVideoReactWidth();
		// Example: width 300 gives a height of 225 and a 16:9 height of 168, so margin = 57/2 = 28
		// by integer division, and the occupied height is 169.
		int videoReactHeight = landScapeLayoutParams.width * 3 / 4;
		int margin = (videoReactHeight - landScapeLayoutParams.width * 9 / 16) / 2;
		landScapeLayoutParams.height = videoReactHeight;
		landScapeLayoutParams.topMargin = -margin;
		landScapeLayoutParams.bottomMargin = -margin;
		landScapeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
		localTextureVideoView.setLayoutParams(landScapeLayoutParams);
	}

	/**
	 * 初始化默认显示的位置。
	 */
	public void initDefaultPosition() {
		// In portrait the window sits at the left edge, at the top that LiveActivity reports.
		// Otherwise it goes bottom-right: with a 1920x1080 screen, width 300 and 20 px insets,
		// left = 1920-300-20 = 1600 and top = 1080-2*168-20-20 = 704.
		if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
			portraitLeft = 0;
			portraitTop = ((LiveActivity) getContext())
					.getReceiveLocalVideoTop();
		} else {
			int width = getContext().getResources().getDisplayMetrics().widthPixels;
			int height = getVideoReactWidth();
			int videoReactHeight = height * 9 / 16;
			portraitLeft = width
					- height
					- getContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.fullscreen_small_show_right);

			portraitTop = getContext().getResources().getDisplayMetrics().heightPixels
					- videoReactHeight * 2
					- getContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.fullscreen_small_show_bottom)
					- getContext()
							.getResources()
							.getDimensionPixelSize(
									R.dimen.fullscreen_small_show_bottom);
		}
		// Applies the computed margins to the root view.
		setPosition();
	}

	/**
	 * Uses the long and short display sides, swapped when the activity is portrait. small_width is
	 * 9/16 of 30% of the longer side, e.g. 1920 gives 576*9/16 = 324. It sets only portraitTop and
	 * does not call setPosition.
	 */
	private void processPIP() {
		DisplayMetrics displayMetrics = new DisplayMetrics();
		((Activity) getContext()).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels >= displayMetrics.heightPixels ? displayMetrics.widthPixels
				: displayMetrics.heightPixels;
		int height = displayMetrics.widthPixels >= displayMetrics.heightPixels ? displayMetrics.heightPixels
				: displayMetrics.widthPixels;
		if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
			height = displayMetrics.widthPixels >= displayMetrics.heightPixels ? displayMetrics.widthPixels
					: displayMetrics.heightPixels;
			width = displayMetrics.widthPixels >= displayMetrics.heightPixels ? displayMetrics.heightPixels
					: displayMetrics.widthPixels;
		}
		int small_width = ((int) ((width <= height ? height : width) * 0.3)) * 9
				/ 16;
		portraitTop = height
				- getContext()
						.getResources()
						.getDimensionPixelSize(
								ResManager.getDimenId("pip_bottom_margin"))
				- getContext().getResources().getDimensionPixelSize(
						ResManager.getDimenId("pip_center_margin"))
				- small_width
				- getContext()
						.getResources()
						.getDimensionPixelSize(
								ResManager
										.getDimenId("local_video_bottom_height"))
				- rlTmpTop.getLayoutParams().height;

	}

	/**
	 * 开启摄像头后调整布局并显示View
	 */
	public void onVideoOpen() {
		// Runs in order: bail out if detached, size the preview for the requested orientation,
		// place it, then show the border and the window.
		post(new Runnable() {

			@Override
			public void run() {
				if (bRemoveFlag) {
					return;
				}
				if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
					setPotraitLayoutParams();
				} else {
					setLandScapeParams();
				}
				initDefaultPosition();
				showBorder(true);
				show(true);
				delayDismissRunnable();
			}
		});

	}

	@Override
	public void show(boolean show) {
		// Hiding shrinks the window to 1x1 instead of GONE and only while it is attached;
		// setPosition's WRAP_CONTENT later undoes the shrink.
		if (!show) {// false
			if (rootView.getParent() != null) {// 缩成1像素而不是GONE
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
				lp.width = 1;
				lp.height = 1;
				rootView.setLayoutParams(lp);
			}
		} else {// true
			super.show(show);
		}

	}

	/**
	 * 设置显示位置。
	 *
	 */
	private void setPosition() {
		// Also resets the size to WRAP_CONTENT, which reverses the 1x1 hide in show(false).
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
		lp.leftMargin = portraitLeft;
		lp.topMargin = portraitTop;
		lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		lp.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		rootView.setLayoutParams(lp);
	}

	private int lastLeft = 0;
	private int lastTop = 0;
	// 是否已移除标志
	private boolean bRemoveFlag = false;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Masking drops the pointer index, so secondary-pointer events fall through to default.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Raw screen coordinates are used so the window's own movement does not shift the
			// reference point between events.
			lastLeft = (int) event.getRawX();
			lastTop = (int) event.getRawY();
			nDownx = lastLeft;
			nDowny = lastTop;
			nDownTimeStamp = Calendar.getInstance().getTimeInMillis();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// A close tap counts only while the border is visible. The finger must move at most 10
			// px on each axis, lift within 300 ms, and start inside the close icon's screen
			// bounds. Example: down at (500,200), up at (506,203) after 150 ms passes the movement
			// and time checks.
			if (rlBorder.getVisibility() == View.VISIBLE) {
				int nUpx = (int) event.getRawX();
				int nUpy = (int) event.getRawY();
				long nUpTimeStamp = Calendar.getInstance().getTimeInMillis();
				boolean b1 = Math.abs(nUpx - nDownx) <= SINGLE_CLICK_DISTANCE;
				boolean b2 = Math.abs(nUpy - nDowny) <= SINGLE_CLICK_DISTANCE;
				boolean b3 = nUpTimeStamp - nDownTimeStamp <= SINGLE_CLICK_TIME_INTERVER;
				int array[] = new int[2];
				ivClose.getLocationOnScreen(array);
				boolean b4 = nDownx >= array[0];
				boolean b5 = nDownx <= array[0] + ivClose.getWidth();
				boolean b6 = nDowny >= array[1];
				boolean b7 = nDowny <= array[1] + ivClose.getHeight();
				if (b1 && b2 && b3 && b4 && b5 && b6 && b7) {
					onClick(ivClose);
				}

			}

			break;
		case MotionEvent.ACTION_MOVE:
			int left = (int) event.getRawX();
			int top = (int) event.getRawY();
			int dx = left - lastLeft;
			int dy = top - lastTop;
			// Clamps to the parent: with parent right 1080 and window width 300, a left of 900
			// becomes 780; top and bottom are clamped the same way.
			portraitLeft += dx;
			if (portraitLeft < 0) {
				portraitLeft = 0;
			}
			if (portraitLeft + rootView.getWidth() > parentRootView.getRight()) {
				portraitLeft = parentRootView.getRight() - rootView.getWidth();
			}
			portraitTop += dy;
			if (portraitTop < 0) {
				portraitTop = 0;
			}
			if (portraitTop + rootView.getHeight() > parentRootView.getBottom()) {
				portraitTop = parentRootView.getBottom() - rootView.getHeight();
			}
			// Storing the current point makes the next move apply only the new delta.
			lastLeft = left;
			lastTop = top;
			setPosition();
			break;
		default:
			break;
		}
		// Every event also reaches the detector so a single tap toggles the border; returning true
		// keeps the rest of the gesture coming here.
		detector.onTouchEvent(event);
		return true;
	}

	/**
	 * Hides the border and cancels its timer, stops touch handling, detaches the view and then
	 * sets the flag that makes layout calls return early.
	 */
	public void removeView() {
		showBorder(false);
		rootView.setOnTouchListener(null);
		parentRootView.removeView(rootView);
		bRemoveFlag = true;

	}

	public void restoreView() {
		// Acts only after removeView; it re-sizes the preview and re-adds the window at the last
		// dragged margins.
		if (bRemoveFlag) {

			showBorder(true);
			rootView.setOnTouchListener(this);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 竖屏
				setPotraitLayoutParams();
			} else {
				setLandScapeParams();
			}
			layoutParams.topMargin = portraitTop;
			layoutParams.leftMargin = portraitLeft;
			parentRootView.addView(rootView, layoutParams);
			bRemoveFlag = false;
		}

	}

	public LocalTextureVideoView getlocalTextureVideoView() {
		return localTextureVideoView;
	}

	public RelativeLayout getTmpTop() {
		return rlTmpTop;
	}

	public void doCameraSwitch() {
		if (null != localTextureVideoView) {
			localTextureVideoView.doCameraSwitch();
		}
	}

	/**
	 * Tap thresholds: pixels per axis and milliseconds between down and up.
	 */
	private static int SINGLE_CLICK_DISTANCE = 10;
	private static int SINGLE_CLICK_TIME_INTERVER = 300;
	private int nDownx;
	private int nDowny;
	private long nDownTimeStamp;

	private class GSListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Toggles the border; showing it also starts the three-second dismiss timer.
			showBorder(!(rlBorder.getVisibility() == View.VISIBLE));
			return false;
		}
	}

	@Override
	public int onCameraPermissionCheck(Context context, String permission) {
		// Always reports 0 for any permission query.
		return 0;
	}

	public void showLocalVideoScreen(boolean hide) {
		// true makes the preview visible, false sets it GONE.
		localTextureVideoView.setVisibility(hide ? View.VISIBLE : View.GONE);
	}

	public void onVideoCameraOpen() {
		post(new Runnable() {

			@Override
			public void run() {
				show(true);
			}
		});

	}

	public void onVideoCameraClose() {
		post(new Runnable() {

			@Override
			public void run() {
				show(false);
			}
		});

	}

	/**
	 * start shows the accept/refuse dialog; otherwise any open dialog is cancelled and the mic
	 * invite state is restored.
	 */
	public void onVideoCameraInvite(final boolean start) {
		post(new Runnable() {

			@Override
			public void run() {
				if (start) {
					((BaseActivity) getContext()).showDialog("",
							getString(ResManager
									.getStringId("gs_reminder_open_camera_normal")),
							getString(ResManager.getStringId("gs_accept_mic_refuse")),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Refusing turns the camera off and restores the mic invite.
									dialog.dismiss();
									PlayerLive.getIns().cameraControl(false);
									PlayerLive.getIns().restoreAudioMicInvite();

								}
							},
							getString(ResManager.getStringId("gs_accept_mic_open")),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									// If the permission is denied and was already requested, show
									// an error rather than asking again; otherwise request it.
									// When granted, start the camera at once.
									if (PermissionUtils.isCameraPermissionDenied(getContext())) {
										if (PermissionUtils.isCameraPermissionRequested()){
											((BaseActivity) getActivity()).showCancelErrMsg(getString(R.string.package_no_camera_perssmion),
													getString(R.string.gs_i_known));
										} else {
											requestCameraPermission();
										}
									} else {
										PlayerLive.getIns().cameraControl(true);
										PlayerLive.getIns().restoreAudioMicInvite();
									}
								}
							}, null);
				} else {
					((BaseActivity) getContext()).cancelCustomDialog();
					PlayerLive.getIns().restoreAudioMicInvite();
				}

			}
		});

	}

	/**
	 * The callback is registered before the request so the result handled by BaseActivity reaches
	 * it; both outcomes restore the mic invite, and only success starts the camera.
	 */
	private void requestCameraPermission(){
		((BaseActivity) getActivity()).setCameraPermissionCallback(new BaseActivity.CameraPermissionCallback() {
			@Override
			public void onSuccess() {
				GenseeLog.i(TAG, "requestCameraPermission onSuccess");
				PlayerLive.getIns().cameraControl(true);
				PlayerLive.getIns().restoreAudioMicInvite();
			}

			@Override
			public void onFail() {
				GenseeLog.w(TAG, "requestCameraPermission onFail");
				PlayerLive.getIns().restoreAudioMicInvite();
			}
		});
		PermissionsHelper.requestCameraPermission(getActivity());
	}
}
