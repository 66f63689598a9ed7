/*
 * Shows a roll-call panel when the live player reports a roll call and counts the seconds down on
 * a circular bar. A tap sends a positive acknowledgement, and reaching zero sends a negative one.
 * The constructor registers with the PlayerLive singleton, and onRollcall posts rollCall to the UI
 * thread. rollCall resets the panel, cancels any earlier timer, centres and shows the panel, then
 * starts a java.util.Timer whose ticks post each decrement back to the UI thread. roll stops the
 * timer, shows a result and hides the panel after 1500 ms through dismissRunnable, and close hides
 * the root and drops any pending dismiss.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.view.CircleBarView;
import com.gensee.utils.ResManager;

import java.util.Timer;
import java.util.TimerTask;

public class PadRollcallHolder extends BaseHolder implements PlayerLive.OnRollcallListener {
	private static final float SCALE = 1.2f;
	private TextView tvRollcallTitle;
	private ImageView ivRollcallClose;
	private RelativeLayout rlRollcallGoing;

	private TextView pad_idc_result_tv;
	private View pad_idc_result_lv;
	private ImageView pad_idc_result_iv;



	private RelativeLayout rlRollcallFinish;
	private View rollcall_finish_ly;
	private Button btnRollcallGoingtime;
	private Timer rollcallTimer;
	private TimerTask rollcallTask;
	/**
	 * Seconds left in the current roll call; maxTotalTime keeps the starting value for the
	 * progress bar. rollCall sets both.
	 */
	private int nTotalTime;
	private CircleBarView circleBarView;
	private int maxTotalTime;
	private View rollcallBtn;
	private LinearLayout ll_roll_layout;
	private TextView tv_roll_result;

	public PadRollcallHolder(View itemView, Object imple) {
		super(itemView, imple);
		PlayerLive.getIns().setOnRollcallListener(this);
		// onClick matches this button by reference rather than by id.
		rollcallBtn =findViewById(R.id.rollcall_poging_roll_btn);
	}

	private Runnable dismissRunnable = new Runnable() {
		@Override
		public void run() {
			pad_idc_result_lv.setVisibility(View.GONE);
			close();
		}
	};

	private void delayDismissRunnable() {
		// Hides the result and the panel 1500 ms after a successful roll.
		postDelayed(dismissRunnable, 1500);
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == ResManager.getId("rollcall_close_iv")||v.getId() ==R.id.tv_roll_result) {
			close();
		}else if(v == rollcallBtn) {
			// Disabled so a second tap cannot send another acknowledgement; rollCall enables it
			// again for the next roll call.
			rollcallBtn.setEnabled(false);
			roll();
		}
	}

	private void roll() {
		PlayerLive.getIns().roomRollcallAck(true);
		ll_roll_layout.setVisibility(View.GONE);
		// Stopping the countdown here keeps it from reaching zero and sending a negative
		// acknowledgement after the positive one.
		if(rollcallTimer != null) {
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		pad_idc_result_tv.setText(getString(R.string.rollcall_finish_result));
		pad_idc_result_lv.setVisibility(View.VISIBLE);
		pad_idc_result_iv.setImageResource(R.drawable.gs_ic_true);
		delayDismissRunnable();
	}

	private void close() {
		if (rootView.getVisibility()!= View.GONE){
			rootView.setVisibility(View.GONE);
		}
		// A close from the button or result text must not leave a dismiss pending that would fire
		// later.
		removeCallbacks(dismissRunnable);
	}

	@Override
	protected void initComp(Object obj) {
		tvRollcallTitle = (TextView) findViewById(ResManager
				.getId("rollcall_title_tv"));
		ivRollcallClose = (ImageView) findViewById(ResManager
				.getId("rollcall_close_iv"));
		ivRollcallClose.setOnClickListener(this);

		rlRollcallGoing = (RelativeLayout) findViewById(ResManager
				.getId("rollcall_going_rl"));

		btnRollcallGoingtime = (Button) findViewById(ResManager
				.getId("rollcall_poging_roll_btn"));
		btnRollcallGoingtime.setOnClickListener(this);

		rlRollcallFinish = (RelativeLayout) findViewById(ResManager
				.getId("rollcall_finish_ly"));
		rollcall_finish_ly =findViewById(R.id.rollcall_finish_ly);

		pad_idc_result_tv = (TextView) findViewById(R.id.pad_idc_result_tv);
		pad_idc_result_lv = findViewById(R.id.pad_idc_result_lv);
		pad_idc_result_iv = (ImageView) findViewById(R.id.pad_idc_result_iv);


		ll_roll_layout= (LinearLayout) findViewById(R.id.ll_roll_layout);
		tv_roll_result =(TextView) findViewById(R.id.tv_roll_result);
		tv_roll_result.setOnClickListener(this);

		circleBarView = (CircleBarView) findViewById(R.id.circleBarView);
	}

	@Override
	protected void initData(Object obj) {

	}

	private void rollCallTimeOut() {
		// Drawn as nTotalTime out of maxTotalTime. With time 30 the bar starts at 30/30, and after
		// 30 ticks it reaches 0 and the roll call closes as missed.
		circleBarView.setProgress(maxTotalTime,nTotalTime);
		if (nTotalTime<=0){
			rollCallClose();
		}
	}

	private void rollCallClose(){
		if (rollcallTimer != null) {
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		// The negative acknowledgement marks the roll call as missed; the panel switches to its
		// finished state rather than closing.
		PlayerLive.getIns().roomRollcallAck(false);
		tvRollcallTitle.setText(getString(ResManager
				.getStringId("rollcall_finish")));
		rlRollcallFinish.setVisibility(View.VISIBLE);
		rlRollcallGoing.setVisibility(View.GONE);
		ll_roll_layout.setVisibility(View.GONE);
		rollcall_finish_ly.setVisibility(View.VISIBLE);
	}

	private void rollCall(int time) {
		ll_roll_layout.setVisibility(View.VISIBLE);
		rollcallBtn.setEnabled(true);
		removeCallbacks(dismissRunnable);
		pad_idc_result_lv.setVisibility(View.GONE);
		// Cancels a running countdown so a repeated roll call restarts it instead of running two
		// timers.
		if (rollcallTimer != null) {
			rollcallTimer.cancel();
			rollcallTimer = null;
		}
		tvRollcallTitle.setText(getString(ResManager
				.getStringId("pad_rollcall_title")));
		setCenter();
		PadRollcallHolder.this.setInFrontOfAll();
		rootView.setVisibility(View.VISIBLE);
		rlRollcallFinish.setVisibility(View.GONE);
		rlRollcallGoing.setVisibility(View.VISIBLE);
		maxTotalTime=time;
		nTotalTime = time;
		// Draws the full bar right away, before the first tick one second later.
		rollCallTimeOut();

		rollcallTimer = new Timer();
		rollcallTask = new TimerTask() {

			@Override
			public void run() {
				// The TimerTask runs on the timer's thread, so the decrement and view updates are
				// posted to the UI thread.
				post(new Runnable() {

					@Override
					public void run() {
						nTotalTime--;
						rollCallTimeOut();
					}
				});
			}
		};

		// First tick after 1000 ms, then one every 1000 ms.
		rollcallTimer.schedule(rollcallTask, 1000, 1000);
	}

	/**
	 * Formats as zero-padded "mm : ss"; for example, 75 seconds gives "01 : 15", and 100 minutes
	 * or more gives three minute digits.
	 */
	private String getTimerStr() {
		int minutes = nTotalTime / 60;
		int seconds = nTotalTime % 60;
		String str = "";
		str += (minutes < 10) ? "0" + minutes : minutes;
		str += " : ";
		str += (seconds < 10) ? "0" + seconds : seconds;

		return str;
	}

	@Override
	public void onRollcall(final int time) {
		// Posts so that the view and timer changes in rollCall happen on the UI thread.
		post(new Runnable() {

			@Override
			public void run() {
				rollCall(time);
			}
		});
	}



	/**
	 * Requires a PadReceiverActivity context and RelativeLayout params on the root; widens the
	 * panel to the full screen width.
	 */
	public void setCenter() {
		PadReceiverActivity activity = (PadReceiverActivity) getContext();
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
		layoutParams.width=activity.getScreenWidth();
		rootView.setLayoutParams(layoutParams);
	}
}
