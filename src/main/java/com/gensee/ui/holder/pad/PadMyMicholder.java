/*
 * Shows the local user's microphone indicator beside their own video preview and closes the
 * microphone on tap. setLocalTextureVideoView must be called before setMicVisible for the
 * indicator to be placed relative to the screen center; without it the existing margin is kept.
 * Level updates are posted to the view's thread, and setCenter recenters the indicator while it is
 * visible.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.view.MicShockView;
import com.gensee.utils.GenseeUtils;
import com.gensee.view.LocalTextureVideoView;

public class PadMyMicholder extends BaseHolder {
	private RelativeLayout relMic;
	private RelativeLayout relMicView;
	private MicShockView mMicShockView;
	private LocalTextureVideoView localTextureVideoView;

	public PadMyMicholder(View itemView, Object data) {
		super(itemView, data);
	}

	public void setLocalTextureVideoView(LocalTextureVideoView localTextureVideoView) {
		this.localTextureVideoView = localTextureVideoView;
	}

	@Override
	protected void initComp(Object data) {
		relMic = (RelativeLayout) findViewById(R.id.pad_mic_rel);
		relMicView = (RelativeLayout) findViewById(R.id.pad_mic_view_rel);
		mMicShockView = (MicShockView) findViewById(R.id.micShockView);
		if (data == null || (Boolean) data) {
			relMicView.setOnClickListener(this);
			relMic.setOnClickListener(this);
		}
		relMicView.setOnClickListener(this);
		relMic.setOnClickListener(this);
	}

	@Override
	protected void initData(Object data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.pad_mic_rel:
			case R.id.pad_mic_view_rel:
				PlayerLive.getIns().acceptOpenMic(false);
				break;
			default:
				break;
		}
	}

	/**
	 * When showing with a preview set, the left margin becomes half the screen width, plus 10 dp
	 * if the preview is wider than 1 dp. Example: a 1280 px screen with a visible preview at
	 * density 2 gives 640 + 20 = 660 px. The holder is then brought in front of all other views.
	 */
	public void setMicVisible(boolean visible) {
		if (null != relMic) {
			if (visible) {
				if (localTextureVideoView != null) {
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relMic.getLayoutParams();
					int width = ((PadReceiverActivity) getContext()).getScreenWidth();
					int screenCenter = width / 2;
					if (localTextureVideoView.getWidth() > GenseeUtils.dp2px(getContext(), 1)) {
						layoutParams.leftMargin = screenCenter + GenseeUtils.dp2px(getContext(), 10);
					} else {
						layoutParams.leftMargin = screenCenter;
					}
					relMic.setLayoutParams(layoutParams);
				}
				setInFrontOfAll();
			}
			relMic.setVisibility(visible ? View.VISIBLE : View.GONE);

		}
		if (null != relMicView) {
			relMicView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

	}

	/**
	 * Posted so the meter updates on the view's thread, whichever thread reports the level.
	 */
	public void onLevel(final int lvl) {
		post(new Runnable() {
			@Override
			public void run() {
				mMicShockView.setPercent(lvl);
			}
		});

	}

	public void onDestroy() {
		mMicShockView.release();
	}

	public void closeMic() {
		onClick(relMic);
	}


	/**
	 * Only while the indicator is visible, sets the left margin to half the difference between the
	 * screen width and this holder's root width. Example: a 1280 px screen and a 400 px root give
	 * 440.
	 */
	public void setCenter() {

		if (relMic.getVisibility() == View.VISIBLE) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relMic.getLayoutParams();
			int width = ((PadReceiverActivity) getContext()).getScreenWidth();
			int rootWidth = rootView.getWidth();
			layoutParams.leftMargin = (width - rootWidth) / 2;
			relMic.setLayoutParams(layoutParams);

		}
	}

	/**
	 * The answer depends only on relMic's visibility.
	 */
	public boolean isMicShow() {
		return relMic.getVisibility() == View.VISIBLE;
	}
}
