/*
 * Drives a reward panel of preset amount buttons plus a custom-amount dialog, and starts an Alipay
 * payment for the chosen amount. initComp binds the views and listeners, then initFixedMoneyPanel
 * reads the preset amounts from PlayerLive, labels up to six buttons in each of two parallel
 * button sets and hides the slots left unused. onClick keeps fixedMoney and the selection of both
 * sets in step, and the commit button hands fixedMoney to the hosting BaseWatchActivity. show,
 * init, onDestroy and onConfigurationChanged open or dismiss the dialog, restore the default
 * selection and swap the portrait and landscape containers.
 */
package com.gensee.ui.holder;

import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.view.CustomAmountDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

import java.util.ArrayList;
import java.util.List;

public class RewardHolder extends BaseHolder {
	private static final String TAG = "RewardHolder";

	/**
	 * Custom-amount dialog, created by the custom button or by show(true) when there are no
	 * presets; kept in a field so show(false) and onDestroy can dismiss it.
	 */
	private CustomAmountDialog dialog;

	private TextView tvAlipayCommit, tvAlipayCustom, tvSponsorNickName;
	private TextView tvSum1, tvSum5, tvSum10, tvSum20, tvSum50, tvSum100;
	private TextView tvSum1_1, tvSum5_1, tvSum10_1, tvSum20_1, tvSum50_1,
			tvSum100_1;
	private ImageView ivSponsor;
	private RelativeLayout rlSponsorCustom, rlSum1;

	private View viewCover, rlSum5, rlSum10, rlSum20, rlSum50, rlSum100;
	private View rlSum1_1, rlSum5_1, rlSum10_1, rlSum20_1, rlSum50_1,
			rlSum100_1;
	private View llSponsorLine2, llSponsorAll, llSponsorLineLand;
	
	/**
	 * Amount passed to startAliPay. It is set from the first preset, from a clicked button's
	 * label, from initialMoeny in init, or to 100 when every configured value is zero; it stays 0
	 * if PlayerLive returns a null or empty array.
	 */
	private int fixedMoney = 0;// 初始默认
	/**
	 * Capped first preset, which init restores; only assigned when at least one non-zero preset
	 * exists, otherwise it stays 0.
	 */
	private int initialMoeny;
	/**
	 * Number of non-zero presets; 0 makes show(true) open the custom dialog instead of this panel.
	 */
	private int btnNumbs;

	public RewardHolder(View rootview, Object param) {
		super(rootview, param);
	}

	@Override
	protected void initComp(Object param) {
		viewCover = findViewById(ResManager.getId("gs_view_cover"));
		tvSponsorNickName = (TextView) findViewById(ResManager.getId("gs_tv_sponsor_nickname"));
		tvAlipayCommit = (TextView) findViewById(ResManager.getId("gs_tv_alipay_commit"));
		tvAlipayCustom = (TextView) findViewById(ResManager.getId("gs_tv_custom_sum"));

		tvSum1 = (TextView) findViewById(ResManager.getId("gs_tv_sum1"));
		tvSum5 = (TextView) findViewById(ResManager.getId("gs_tv_sum5"));
		tvSum10 = (TextView) findViewById(ResManager.getId("gs_tv_sum10"));
		tvSum20 = (TextView) findViewById(ResManager.getId("gs_tv_sum20"));
		tvSum50 = (TextView) findViewById(ResManager.getId("gs_tv_sum50"));
		tvSum100 = (TextView) findViewById(ResManager.getId("gs_tv_sum100"));
		rlSum1 = (RelativeLayout) findViewById(ResManager.getId("gs_rl_sum1"));
		rlSum5 = findViewById(ResManager.getId("gs_rl_sum5"));
		rlSum10 = findViewById(ResManager.getId("gs_rl_sum10"));
		rlSum20 = findViewById(ResManager.getId("gs_rl_sum20"));
		rlSum50 = findViewById(ResManager.getId("gs_rl_sum50"));
		rlSum100 = findViewById(ResManager.getId("gs_rl_sum100"));

		tvSum1_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum1_1"));
		tvSum5_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum5_1"));
		tvSum10_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum10_1"));
		tvSum20_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum20_1"));
		tvSum50_1 = (TextView) findViewById(ResManager.getId("gs_tv_sum50_1"));
		tvSum100_1 = (TextView) findViewById(ResManager
				.getId("gs_tv_sum100_1"));

		rlSum1_1 = findViewById(ResManager.getId("gs_rl_sum1_1"));
		rlSum5_1 = findViewById(ResManager.getId("gs_rl_sum5_1"));
		rlSum10_1 = findViewById(ResManager.getId("gs_rl_sum10_1"));
		rlSum20_1 = findViewById(ResManager.getId("gs_rl_sum20_1"));
		rlSum50_1 = findViewById(ResManager.getId("gs_rl_sum50_1"));
		rlSum100_1 = findViewById(ResManager.getId("gs_rl_sum100_1"));
		llSponsorLine2 = findViewById(ResManager.getId("gs_ll_sponsor_line2"));
		llSponsorAll = findViewById(ResManager.getId("gs_ll_sponsor_all"));
		llSponsorLineLand = findViewById(ResManager.getId("gs_ll_sponsor_line_land"));

		tvAlipayCommit.setOnClickListener(this);
		tvAlipayCustom.setOnClickListener(this);
		tvSum1.setOnClickListener(this);
		tvSum5.setOnClickListener(this);
		tvSum10.setOnClickListener(this);
		tvSum20.setOnClickListener(this);
		tvSum50.setOnClickListener(this);
		tvSum100.setOnClickListener(this);

		tvSum1_1.setOnClickListener(this);
		tvSum5_1.setOnClickListener(this);
		tvSum10_1.setOnClickListener(this);
		tvSum20_1.setOnClickListener(this);
		tvSum50_1.setOnClickListener(this);
		tvSum100_1.setOnClickListener(this);
		viewCover.setOnClickListener(this);

		// Both sets start with their first button selected, matching fixedMoney being the first
		// preset.
		tvSum1.setSelected(true);
		tvSum1_1.setSelected(true);
		initFixedMoneyPanel();
	}

	/**
	 * Zeros are dropped before counting, so {0, 500, 0, 1000} yields two buttons for 500 and 1000;
	 * only the first six non-zero values get a button, and unused buttons keep their layout text.
	 */
	private void initFixedMoneyPanel() {
		int[] amountArray = PlayerLive.getIns().getFixedMoneyArray();
		if (null == amountArray || amountArray.length == 0)
			return;
		List<Integer> fixedMoneyList = new ArrayList<Integer>();
		for (int i = 0; i < amountArray.length; i++) {
			if (i < amountArray.length && amountArray[i] != 0) {
				fixedMoneyList.add(amountArray[i]);
			}
		}
		btnNumbs = fixedMoneyList.size();
		// Every configured value was zero: the panel flag in PlayerLive is switched off and 100 is
		// used as the amount.
		if (btnNumbs <= 0) {
			PlayerLive.getIns().setShowFixMoneyPanel(false);
			fixedMoney = 100;
			return;
		} else {
			PlayerLive.getIns().setShowFixMoneyPanel(true);
			// Each preset is capped by maxLimited before use, both for fixedMoney and for every
			// label.
			fixedMoney = maxLimited(fixedMoneyList.get(0));
			initialMoeny = fixedMoney;
			tvSum1.setText("\u00a5"
					+ GenseeUtils.getRMBText(fixedMoney));
			tvSum1_1.setText("\u00a5"
					+ GenseeUtils.getRMBText(fixedMoney));
			if (btnNumbs > 1) {
				tvSum5.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(1))));
				tvSum5_1.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(1))));
			}
			if (btnNumbs > 2) {
				tvSum10.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(2))));
				tvSum10_1.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(2))));
			}
			if (btnNumbs > 3) {
				tvSum20.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(3))));
				tvSum20_1.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(3))));
			}
			if (btnNumbs > 4) {
				tvSum50.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(4))));
				tvSum50_1.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(4))));
			}
			if (btnNumbs > 5) {
				tvSum100.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(5))));
				tvSum100_1.setText("\u00a5" + GenseeUtils.getRMBText(maxLimited(fixedMoneyList.get(5))));
			}
			// One to three presets: the second line and slots four to six of the _1 set are
			// hidden; with two or fewer the first slot is centred and the third hidden, and with
			// one the second is hidden too.
			if (btnNumbs > 0 && btnNumbs <= 3) {
				if (llSponsorLine2 != null) {
					llSponsorLine2.setVisibility(View.GONE);
				}
				rlSum20_1.setVisibility(View.GONE);
				rlSum50_1.setVisibility(View.GONE);
				rlSum100_1.setVisibility(View.GONE);
				if (btnNumbs <= 2) {
					rlSum1.setGravity(Gravity.CENTER);
					rlSum10.setVisibility(View.GONE);
					rlSum10_1.setVisibility(View.GONE);
				}
				if (btnNumbs == 1) {
					rlSum5.setVisibility(View.GONE);
					rlSum5_1.setVisibility(View.GONE);
				}
			}
			// Four presets: slots five and six are hidden in both sets.
			if (btnNumbs == 4) {
				rlSum50.setVisibility(View.GONE);
				rlSum50_1.setVisibility(View.GONE);
				rlSum100.setVisibility(View.GONE);
				rlSum100_1.setVisibility(View.GONE);
			}
			// Five presets: the sixth slot of the first set becomes INVISIBLE, so it still takes
			// layout space, while in the _1 set it is GONE.
			if (btnNumbs == 5) {
				rlSum100.setVisibility(View.INVISIBLE);
				rlSum100_1.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		if (clickId == ResManager.getId("gs_tv_alipay_commit")) {
			// 支付宝提交
			GenseeLog.i(TAG, "alipay fixed amount onClick");
			((BaseWatchActivity) getContext()).startAliPay(fixedMoney, " ");
		} else if (clickId == ResManager.getId("gs_tv_custom_sum")) {
			// 自定义金额弹窗
			show(false);
			// The panel is hidden first; that show(false) can only dismiss an earlier dialog,
			// since this one is created after it.
			dialog = new CustomAmountDialog.Builder(getContext()).create();
			dialog.show();
		} else if (clickId == ResManager.getId("gs_tv_sum1")
				|| clickId == ResManager.getId("gs_tv_sum1_1")) {
			// A button from either set reads its amount from the first set's label: the first
			// character (the ¥ sign) is dropped, the rest parsed as a double, multiplied by 100
			// and rounded, so "¥12.5" gives 1250. Both sets are then cleared and the matching pair
			// reselected.
			fixedMoney = (int) Math.round(Double.valueOf(tvSum1.getText().toString()
					.substring(1)) * 100);
			clearSumStatus();
			tvSum1.setSelected(true);
			tvSum1_1.setSelected(true);
		} else if (clickId == ResManager.getId("gs_tv_sum5")
				|| clickId == ResManager.getId("gs_tv_sum5_1")) {
			fixedMoney = (int) Math.round(Double.valueOf(tvSum5.getText().toString()
					.substring(1)) * 100);
			clearSumStatus();
			tvSum5.setSelected(true);
			tvSum5_1.setSelected(true);
		} else if (clickId == ResManager.getId("gs_tv_sum10")
				|| clickId == ResManager.getId("gs_tv_sum10_1")) {
			fixedMoney = (int) Math.round(Double.valueOf(tvSum10.getText().toString()
					.substring(1)) * 100);
			clearSumStatus();
			tvSum10.setSelected(true);
			tvSum10_1.setSelected(true);
		} else if (clickId == ResManager.getId("gs_tv_sum20")
				|| clickId == ResManager.getId("gs_tv_sum20_1")) {
			fixedMoney = (int) Math.round(Double.valueOf(tvSum20.getText().toString()
					.substring(1)) * 100);
			clearSumStatus();
			tvSum20.setSelected(true);
			tvSum20_1.setSelected(true);
		} else if (clickId == ResManager.getId("gs_tv_sum50")
				|| clickId == ResManager.getId("gs_tv_sum50_1")) {
			fixedMoney = (int) Math.round(Double.valueOf(tvSum50.getText().toString()
					.substring(1)) * 100);
			clearSumStatus();
			tvSum50.setSelected(true);
			tvSum50_1.setSelected(true);
		} else if (clickId == ResManager.getId("gs_tv_sum100")
				|| clickId == ResManager.getId("gs_tv_sum100_1")) {
			fixedMoney = (int) Math.round(Double.valueOf(tvSum100.getText().toString()
					.substring(1)) * 100);
			clearSumStatus();
			tvSum100.setSelected(true);
			tvSum100_1.setSelected(true);
		} else {
			if (clickId == ResManager.getId("gs_view_cover")) {
				GenseeLog.i(TAG, "gs_view_cover onClick");
				show(false);
			}
		}
	}

	@Override
	public void show(boolean flag) {
		// With no presets a request to show opens the custom dialog in place of the panel; every
		// other case goes to the base show.
		if (btnNumbs <= 0 && flag) {
			dialog = new CustomAmountDialog.Builder(getContext()).create();
			dialog.show();
		} else {
			super.show(flag);
		}
		// Any hide also dismisses a dialog still on screen, whichever path opened it.
		if (!flag && dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Restores the first-button selection and its amount; with no non-zero presets fixedMoney
	 * becomes 0, since initialMoeny was never assigned.
	 */
	public void init() {
		clearSumStatus();
		tvSum1.setSelected(true);
		tvSum1_1.setSelected(true);
		fixedMoney = initialMoeny;
	}

	private void clearSumStatus() {
		tvSum1.setSelected(false);
		tvSum5.setSelected(false);
		tvSum10.setSelected(false);
		tvSum20.setSelected(false);
		tvSum50.setSelected(false);
		tvSum100.setSelected(false);

		tvSum1_1.setSelected(false);
		tvSum5_1.setSelected(false);
		tvSum10_1.setSelected(false);
		tvSum20_1.setSelected(false);
		tvSum50_1.setSelected(false);
		tvSum100_1.setSelected(false);
	}

	@Override
	protected void initData(Object obj) {

	}

	public void onDestroy() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Landscape shows llSponsorLineLand and gives the commit button a fixed width from the
	 * alipay_commit_btn_width dimension; portrait shows llSponsorAll and stretches the button. Any
	 * other orientation value changes nothing.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			llSponsorAll.setVisibility(View.GONE);
			llSponsorLineLand.setVisibility(View.VISIBLE);
			
			LinearLayout.LayoutParams payParams = (LinearLayout.LayoutParams) tvAlipayCommit
					.getLayoutParams();
			payParams.width = getContext()
					.getResources()
					.getDimensionPixelSize(
							ResManager.getDimenId("alipay_commit_btn_width"));
			tvAlipayCommit.setLayoutParams(payParams);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			llSponsorAll.setVisibility(View.VISIBLE);
			llSponsorLineLand.setVisibility(View.GONE);
			LinearLayout.LayoutParams payParams = (LinearLayout.LayoutParams) tvAlipayCommit
					.getLayoutParams();
			// -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT.
			payParams.width = -1;
			tvAlipayCommit.setLayoutParams(payParams);
		}
	}
	
	/**
	 * Caps an amount at 200000, so 250000 becomes 200000; there is no lower bound, and values at
	 * or below the cap pass through unchanged.
	 */
	private int maxLimited(int amount) {
		if(amount > 200000) amount = 200000;
		return amount;
	}
}
