/*
 * Shows a microphone indicator with a level meter and closes the microphone when the indicator is
 * tapped. The constructor's data, a Boolean, decides whether taps are handled: null or true
 * enables them, and false leaves them inert. onLevel feeds the meter, onDestroy releases it, and
 * closeMic reuses the click path.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.view.MicShockView;

public class PadMicHolder extends BaseHolder {
	private RelativeLayout relMic;
	private RelativeLayout relMicView;
	private MicShockView mMicShockView;

	public PadMicHolder(View itemView, Object data) {
		super(itemView, data);
	}

	@Override
	protected void initComp(Object data) {
		relMic = (RelativeLayout) findViewById(R.id.pad_mic_rel);
		relMicView = (RelativeLayout) findViewById(R.id.pad_mic_view_rel);
		mMicShockView = (MicShockView) findViewById(R.id.micShockView);
		// The meter starts at 100 until onLevel reports a level.
		mMicShockView.setPercent(100);
		if (data == null || (Boolean) data) {
			relMicView.setOnClickListener(this);
			relMic.setOnClickListener(this);
		}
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
	
	public void setMicVisible(boolean visible){
		if (null != relMic) {
			relMic.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
		if (null != relMicView) {
			relMicView.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}
	
	public void onLevel(int lvl){
		mMicShockView.setPercent(lvl);
	}
	
	public void onDestroy(){
		mMicShockView.release();
	}
	
	/**
	 * Calls onClick directly with relMic, so it closes the microphone even when taps were not
	 * enabled.
	 */
	public void closeMic(){
		onClick(relMic);
	}
}
