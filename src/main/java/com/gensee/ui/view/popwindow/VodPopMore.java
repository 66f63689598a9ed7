/*
 * Provides a drop-down menu for playback screens with two entries: one sends an error log through
 * the listener, and the other opens a customer-service web page directly. Construction, sizing and
 * positioning follow the same pattern as the live menu: the popup wraps its content, is focusable
 * and is shown right-aligned under the anchor.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.gensee.eschool.R;
import com.gensee.utils.GenseeUtils;

public class VodPopMore extends PopupWindow implements OnClickListener{
	
	public interface OnMoreItemClick{
		/**
		 * 分享
		 */
		void onItemShare();
		
		/**
		 * 发送错误日志
		 */
		void onItemSendErrorMsg();
	}
	
	private OnMoreItemClick itemClick;
	private View share;

	public VodPopMore(Context context) {
		super(context);
	}
	
	public VodPopMore(Context context,OnMoreItemClick itemClick){
		this(context);
		this.itemClick = itemClick;
		
		View contentView = LayoutInflater.from(context).inflate(R.layout.vod_pop_more_layout, null);
		contentView.findViewById(R.id.txtDiagnose).setOnClickListener(this);
		contentView.findViewById(R.id.txtCustomService).setOnClickListener(this);
		
		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		
		setBackgroundDrawable(context.getResources()
				.getDrawable(R.color.gs_transparent));
		setOutsideTouchable(false);
		setFocusable(true);
	}
	
	private float density = 0;
	public void showWindow(View viewForLoc, boolean needRecord){
		int startX = viewForLoc.getWidth() - GenseeUtils.getPopupWidth(this);
		// The x offset aligns the popup's right edge with the anchor's. The y offset is -11.5dp
		// converted using the cached display density.
		showAsDropDown(viewForLoc, startX, (int) (-11.5 * getDensity(GenseeUtils.getActivityFromView(viewForLoc))));
	}
	
	private float getDensity(Context context){
		if(density == 0){
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}
	
	@Override
	public void onClick(View v) {
		// Even the customer-service entry, which does not use the listener, does nothing while no
		// listener is set.
		if(itemClick == null){
			return;
		}
		switch (v.getId()) {
			case R.id.txtCustomService:
				// This entry bypasses the listener and opens the page from the activity that owns
				// the clicked view.
				GenseeUtils.goCustomServiceWebView(GenseeUtils.getActivityFromView(v));
				break;
			case R.id.txtDiagnose:
				itemClick.onItemSendErrorMsg();
				break;
			default:
				break;
		}
		// The popup closes after any handled or unmatched click.
		dismiss();
	}
	
}
