/*
 * Popup menu, anchored below a view, with network switching, diagnostics, a customer-service entry
 * and a theme item. Only the two-argument constructor inflates the layout and wires clicks; the
 * one-argument constructor sets no content. Network switching and diagnostics go to the
 * OnMoreItemClick callbacks, and customer service opens a web view. Once a callback object exists,
 * any click dismisses the popup.
 */
package com.gensee.ui.holder.pad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.PopupWindow;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

public class PadPopMore extends PopupWindow implements View.OnClickListener {
	public interface OnMoreItemClick {
		public void onItemSendErrorMsg();

		public void onSelectIdc();

	}

	private OnMoreItemClick itemClick;
	/**
	 * Display density, cached on first use; 0 means it has not been read yet.
	 */
	private float density=0;

	public PadPopMore(Context con) {
		super(con);
	}

	public PadPopMore(Context con, OnMoreItemClick itemClick) {
		this(con);
		this.itemClick = itemClick;

		View view = LayoutInflater.from(con).inflate(R.layout.gs_pad_pop_more_layout, null);
		setContentView(view);
		View text = view.findViewById(ResManager.getId("txtNetSwitch"));
		text.setOnClickListener(this);
		// The network switch and customer-service entries are shown only when the player enables
		// them.
		text.setVisibility(PlayerLive.getIns().isShownetSwitch() ? View.VISIBLE : View.GONE);
		text = view.findViewById(ResManager.getId("txtDiagnose"));
		text.setOnClickListener(this);
		View txtCustomService = view.findViewById(ResManager.getId("txtCustomService"));
		txtCustomService.setOnClickListener(this);
		txtCustomService.setVisibility(PlayerLive.getIns().isCustomServiceEnable() ? View.VISIBLE : View.GONE);

		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(con.getResources().getDrawable(android.R.color.transparent));
		setOutsideTouchable(false);
		setFocusable(true);
		setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The theme item has no branch in onClick, so tapping it only dismisses the popup.
		view.findViewById(R.id.txtPadTheme).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// With no callback set, every click is ignored and the popup stays open.
		if (null == itemClick) {
			return;
		}

		if (v.getId() == ResManager.getId("txtNetSwitch")) {
			itemClick.onSelectIdc();

		} else if (v.getId() == ResManager.getId("txtDiagnose")) {
			itemClick.onItemSendErrorMsg();

		} else if (v.getId() == ResManager.getId("txtCustomService")) {
			GenseeUtils.goCustomServiceWebView(GenseeUtils.getActivityFromView(v));
		}

		dismiss();
	}

	private float getDensity(Context con) {
		if (density == 0) {
			density = con.getResources().getDisplayMetrics().density;
		}
		return density;
	}

	/**
	 * Aligns the popup's right edge with the anchor's right edge and lifts it by 11.5 dp. Example:
	 * a 200 px anchor, a 300 px popup and density 2 give xOffset -100 and yOffset -23.
	 */
	public void showWindow(View v,boolean landSpace) {

		int packageW = GenseeUtils.getPopupWidth(this);
		int w = v.getWidth();
		// The width set above is WRAP_CONTENT (-2), so the measured content width is used instead.
		int xOffset = w-packageW;
		int yOffset = (int) (-11.5 * getDensity(v.getContext()));

		showAsDropDown(v, xOffset, yOffset);
	}

}
