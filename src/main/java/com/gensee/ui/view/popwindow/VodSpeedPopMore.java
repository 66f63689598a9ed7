/*
 * Shows a small fixed-size popup offering three playback speeds and reports the chosen index to an
 * OnMoreItemClick. The constructor finds the three rows and their check icons, then sizes the
 * popup from dimension resources. showWindow centers the popup horizontally over a reference view,
 * places it above the parent and marks the current speed. A tap on a row reports its index and
 * then closes the popup.
 */
package com.gensee.ui.view.popwindow;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.gensee.eschool.R;

public class VodSpeedPopMore extends PopupWindow implements OnClickListener{

	/**
	 * These constants are row indices (0, 1 and 2), not rate values; they are what both showWindow
	 * and onVodSpeedSelect use.
	 */
	public static final int SPEED_RATE_10 = 0;
	public static final int SPEED_RATE_15 = 1;
	public static final int SPEED_RATE_20 = 2;

	public interface OnMoreItemClick{

		void onVodSpeedSelect(int action);
	}
	
	private OnMoreItemClick itemClick;
	private LinearLayout speed10ly;
	private ImageView speed10iv;
	private LinearLayout speed15ly;
	private ImageView speed15iv;
	private LinearLayout speed20ly;
	private ImageView speed20iv;

	public VodSpeedPopMore(Context context) {
		super(context);
	}
	
	public VodSpeedPopMore(Context context,OnMoreItemClick itemClick){
		this(context);
		this.itemClick = itemClick;

		View contentView = LayoutInflater.from(context).inflate(R.layout.vod_speed_rate_pop_layout, null);

		speed10ly = (LinearLayout)contentView.findViewById(R.id.speed_rate10_ly);
		speed10iv = (ImageView)contentView.findViewById(R.id.speed_rate10_iv);
		speed15ly = (LinearLayout)contentView.findViewById(R.id.speed_rate15_ly);
		speed15iv = (ImageView)contentView.findViewById(R.id.speed_rate15_iv);
		speed20ly = (LinearLayout)contentView.findViewById(R.id.speed_rate20_ly);
		speed20iv = (ImageView)contentView.findViewById(R.id.speed_rate20_iv);

		speed10ly.setOnClickListener(this);
		speed15ly.setOnClickListener(this);
		speed20ly.setOnClickListener(this);

		setContentView(contentView);
		// A fixed pixel size is needed because showWindow uses getWidth and getHeight to compute
		// the offsets.
		setWidth(context.getResources().getDimensionPixelSize(R.dimen.player_speed_pop_width));
		setHeight(context.getResources().getDimensionPixelSize(R.dimen.player_speed_pop_height));

		setBackgroundDrawable(context.getResources()
				.getDrawable(R.color.gs_transparent));
		setOutsideTouchable(false);
		setFocusable(true);
	}

	public void showWindow(View parentView, View viewForLoc, int selectedIndex){
		int[] locations = new int[2];
		viewForLoc.getLocationOnScreen(locations);

		// The horizontal offset centers the popup on viewForLoc: with the view at screen x 500,
		// 100px wide, and a 200px popup, 500 + 50 - 100 = 450. The value is applied as an offset
		// from parentView's left edge.
		int startX = locations[0] + viewForLoc.getWidth() / 2 - this.getWidth() / 2;
		// A drop-down starts at the parent's bottom edge, so moving up by the parent's height plus
		// the popup's height places it right above the parent. For example, 120 + 300 gives -420.
		showAsDropDown(parentView, startX, -parentView.getHeight() - this.getHeight());

		// Any index other than 0 or 1 falls through to the third row.
		if (selectedIndex == SPEED_RATE_10) {
			speed10iv.setSelected(true);
		} else if (selectedIndex == SPEED_RATE_15){
			speed15iv.setSelected(true);
		}else {
			speed20iv.setSelected(true);
		}
	}

	private float density = 0;
	private float getDensity(Context context){
		if(density == 0){
			density = context.getResources().getDisplayMetrics().density;
		}
		return density;
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener the taps are ignored and the popup stays open.
		if(itemClick == null){
			return;
		}
		switch (v.getId()) {
			case R.id.speed_rate10_ly:
				itemClick.onVodSpeedSelect(SPEED_RATE_10);
				break;
			case R.id.speed_rate15_ly:
				itemClick.onVodSpeedSelect(SPEED_RATE_15);
				break;
			case R.id.speed_rate20_ly:
				itemClick.onVodSpeedSelect(SPEED_RATE_20);
				break;
			default:
				break;
		}
		// The popup is dismissed after each reported selection.
		dismiss();
	}
}
