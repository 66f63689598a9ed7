/*
 * Provides a drop-down menu anchored under a view, whose two wired entries forward line selection
 * and error-log sending to an OnMoreItemClick and then close. The constructor inflates the layout,
 * wires those entries, sizes the popup to its content and makes it focusable. showWindow places it
 * under the anchor, aligned to the anchor's right edge. updateFirstItem hides the live-related
 * entries when they exist, both at construction and on every update. The interface declares ten
 * callbacks, but this class calls only onSelectIdc and onItemSendErrorMsg.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gensee.eschool.R;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

public class PopMore extends PopupWindow implements OnClickListener{
	
	public interface OnMoreItemClick{
		/**
		 * 开启直播
		 */
		void onItemAsStart();
		/**
		 * 摄像头开关
		 */
		void onItemSwitch();
		/**
		 * 选择线路
		 */
		void onSelectIdc();
		/**
		 * 分享
		 */
		void onItemShare();
		/**
		 * 设置
		 */
		void onItemSetting();
		/**
		 * 发送错误日志
		 */
		void onItemSendErrorMsg();
		/**
		 * 美颜开关
		 */
		void onItemBeauty();
		
		/**
		 * 红包开关
		 */
		void onItemHongbao();

		/**
		 * 直播开关
		 */
		void onItemLiveSwitch();

		/**
		 * 换肤开关
		 */
		void onItemSkinSwitch();
	}
	
	private OnMoreItemClick itemClick;
	private View asStart;
	private View SkinSwitchItem;
	private View share;
	private View setting;
	private View beautySwitchItem;
	private View hongbaoItem;
	private View liveSwitch;
	private TextView tvBeautySwitch;
	private TextView tv_hb_record;
	private TextView tvSkinSwitch;
	private TextView tvLiveSwitch;

	public PopMore(Context context) {
		super(context);
	}
	
	public PopMore(Context context,OnMoreItemClick itemClick){
		this(context);
		this.itemClick = itemClick;

		
		View contentView = LayoutInflater.from(context).inflate(R.layout.pop_more_layout, null);

		PreferUtil preferUtil = PreferUtil.getIns();
		preferUtil.getBoolean("is.beauty.open", true);
		updateFirstItem();

		contentView.findViewById(R.id.txtNetSwitch).setOnClickListener(this);
		contentView.findViewById(R.id.txtDiagnose).setOnClickListener(this);

		setContentView(contentView);
		setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		setBackgroundDrawable(context.getResources().getDrawable(R.color.gs_transparent));
		setOutsideTouchable(false);
		// Being focusable lets the popup receive key events such as back while it is shown.
		setFocusable(true);
	}

	/**
	 * Each view is hidden only when it is non-null, so calling this before those views are set
	 * does nothing harmful.
	 */
	private void updateFirstItem() {
		//活动第一个条目的【直播场景相关】属性

		if (liveSwitch != null) {
			liveSwitch.setVisibility(View.GONE);
		}

		if (asStart != null) {
			asStart.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	public void onClick(View v) {
		// With no listener the method returns before dismiss, so the popup stays open.
		if(itemClick == null){
			return;
		}
		switch (v.getId()) {
		case R.id.txtNetSwitch:
			itemClick.onSelectIdc();
			break;
		case R.id.txtDiagnose:
			itemClick.onItemSendErrorMsg();
			break;

		default:
			break;
		}
		// The popup closes after any click that reaches this point, including ids that match no
		// case.
		dismiss();
	}
	private float density = 0;
	private float getDensity(Context context){
		// A density of zero means it has not been read yet; the first call caches the display
		// density.
		if(density == 0){
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}
	/**
	 * startX right-aligns the popup with the anchor: for a 300px anchor and a 200px popup it is
	 * 100. The y offset lifts the popup by 11.5dp, so at density 3 it is -34.5, which truncates to
	 * -34.
	 */
	public void showWindow(View viewForLoc, boolean needRecord){
		int startX = viewForLoc.getWidth() - GenseeUtils.getPopupWidth(this);
		showAsDropDown(viewForLoc, startX, (int) (-11.5 * getDensity(GenseeUtils.getActivityFromView(viewForLoc))));
	}

	@Override
	public void update() {
		//活动第一个条目的【直播场景相关】属性
		updateFirstItem();
		// The first item is re-hidden before the base class refreshes the popup's layout.
		super.update();
	}

	public void showHongbaoRecordRed(boolean show){
	}
}
