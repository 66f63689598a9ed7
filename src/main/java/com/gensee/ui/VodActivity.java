/*
 * Creates the VodPlayer only after the views and tabs exist, then reacts to its callbacks. onInit
 * and onErr post their view work with runOnUiThread, so they may be called from any thread. Clicks
 * on the three tabs choose which of the doc, chat and Q&A panels shows; other clicks open the
 * float bars, the more menu or the speed menu. Document full screen is a flag-driven mode: it
 * hides the title, video and tabs and turns to landscape. The toggle or Back leaves it. onDestroy
 * releases the bars, the diagnose dialog and the player.
 */
package com.gensee.ui;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gensee.entity.PlayParams;
import com.gensee.eschool.R;
import com.gensee.player.VodPlayer;
import com.gensee.ui.holder.midtab.VodMidTabsHolder;
import com.gensee.ui.holder.vdbar.vod.VodDocVdBarHolder;
import com.gensee.ui.holder.vdbar.vod.VodVideoVdBarHolder;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.ui.view.popwindow.VodPopMore;
import com.gensee.ui.view.popwindow.VodSpeedPopMore;
import com.gensee.utils.GenseeLog;

/**
 * Replay screen, opened by GSLive.startLive for every play_type other than "live", on phone and
 * pad alike. It plays the replay named by the PlayParams under "GS_INIT_PARAM" and wires the
 * replay holders: the mid tabs (doc, chat, Q&A), the doc and video float bars, the more menu and
 * the speed menu.
 */
public class VodActivity extends BaseActivity implements View.OnClickListener,
        VodPopMore.OnMoreItemClick, VodSpeedPopMore.OnMoreItemClick,
        VodDocVdBarHolder.OnVodVdBarListener, VodVideoVdBarHolder.OnVodVideoVdBarListener,
        VodPlayer.OnVodPlayListener {

    /** Rates and labels by VodSpeedPopMore row index. */
    private static final float[] SPEED_RATES = {1.0f, 1.5f, 2.0f};
    /**
     * Kept in step with SPEED_RATES, so the same index names the same speed in both arrays. Only
     * indices 0 to 2 are valid.
     */
    private static final int[] SPEED_TEXTS = {R.string.vod_speed_10, R.string.vod_speed_15, R.string.vod_speed_20};

    private VodPlayer vodPlayer;
    private VodMidTabsHolder midTabsHolder;
    private VodDocVdBarHolder mDocVdBarHolder;
    private VodVideoVdBarHolder mVideoVdBarHolder;
    private DiagnoseDialog diagnoseDialog;

    private View titleLayout;
    private View videoLayout;
    private View docLayout;
    private View chatLayout;
    private View qaLayout;
    private View imgMore;
    private TextView txtTitle;
    private TextView txtVodState;
    private TextView txtSpeed;

    /**
     * Index into both speed arrays, also handed to the speed menu to mark the current row.
     */
    private int speedIndex = VodSpeedPopMore.SPEED_RATE_10;
    /**
     * True while the doc fills the screen; onShowFloatTitle and onBackPressed branch on it.
     */
    private boolean isDocFullScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gs_activity_vod_layout);
        // Must come first, because it creates midTabsHolder, which the next line uses.
        findViews();
        // The tabs replay the active tab's click to onClick, so the panels follow it.
        midTabsHolder.layout(savedInstanceState);
        midTabsHolder.showTabs();
        // Portrait until the doc is switched to full screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        PlayParams params = (PlayParams) getIntent().getSerializableExtra("GS_INIT_PARAM");
        vodPlayer = new VodPlayer();
        vodPlayer.play(this, params, this);
        // Shows whatever state play left the player in, for example the loading text while the
        // replay opens.
        updatePlayState();
    }

    private void findViews() {
        titleLayout = findViewById(R.id.titleLayout);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        imgMore = findViewById(R.id.imgMore);
        findViewById(R.id.imgBack).setOnClickListener(this);
        imgMore.setOnClickListener(this);

        videoLayout = findViewById(R.id.videoLayout);
        txtVodState = (TextView) findViewById(R.id.txtVodState);
        txtSpeed = (TextView) findViewById(R.id.txtVodSpeed);
        findViewById(R.id.vodVideoView).setOnClickListener(this);
        txtSpeed.setOnClickListener(this);
        mVideoVdBarHolder = new VodVideoVdBarHolder(findViewById(R.id.vodVideoBar), null);
        mVideoVdBarHolder.setOnVodVideoVdBarListener(this);

        docLayout = findViewById(R.id.docLayout);
        findViewById(R.id.vodDocView).setOnClickListener(this);
        mDocVdBarHolder = new VodDocVdBarHolder(docLayout, null);
        mDocVdBarHolder.setOnVodVdBarListener(this);
        // no doc to show full screen until the replay is open
        mDocVdBarHolder.setImageFullScreenVisibility(false);

        chatLayout = findViewById(R.id.vodChatLayout);
        qaLayout = findViewById(R.id.vodQaLayout);
        // Created last; its tab clicks come back to onClick with the lyTab ids.
        midTabsHolder = new VodMidTabsHolder(findViewById(R.id.midTabs), this);
    }

    private void updatePlayState() {
        int state = vodPlayer.getState();
        if (state == VodPlayer.STATE_OPENING) {
            txtVodState.setText(R.string.gs_loading);
        } else if (state == VodPlayer.STATE_PLAYING) {
            txtVodState.setText(R.string.vod_playing);
        } else {
            txtVodState.setText("");
        }
    }

    @Override
    public void onInit(final String subject) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txtTitle.setText(subject);
                mDocVdBarHolder.setImageFullScreenVisibility(true);
                // Refreshes the state text set in onCreate, which predates the open finishing.
                updatePlayState();
            }
        });
    }

    @Override
    public void onErr(final int err) {
        GenseeLog.i(TAG, "replay open onErr " + err);
        // The same dialogs as the live screen shows for its join errors.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updatePlayState();
                // -108 takes the third-party auth text in place of getErrStr. -104 gets a plain
                // dialog with the acknowledge button, and every other code goes to
                // showErrDialogWithCode.
                String errStr = err == -108 ? getString(R.string.gs_join_webcast_err_third_auth) : getErrStr(err);
                if (err == -104) {
                    showErrDialog(errStr, getString(R.string.gs_i_known));
                } else {
                    showErrDialogWithCode(err, errStr);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.lyTab1 || id == R.id.lyTab2 || id == R.id.lyTab3) {
            // Exactly one panel stays visible; for example, lyTab2 shows chat and hides doc and
            // Q&A.
            docLayout.setVisibility(id == R.id.lyTab1 ? View.VISIBLE : View.GONE);
            chatLayout.setVisibility(id == R.id.lyTab2 ? View.VISIBLE : View.GONE);
            qaLayout.setVisibility(id == R.id.lyTab3 ? View.VISIBLE : View.GONE);
        } else if (id == R.id.imgBack) {
            onBackPressed();
        } else if (id == R.id.imgMore) {
            new VodPopMore(this, this).showWindow(imgMore, false);
        } else if (id == R.id.vodVideoView) {
            mVideoVdBarHolder.showFloatBtns();
        } else if (id == R.id.vodDocView) {
            mDocVdBarHolder.showFloatBtns();
        } else if (id == R.id.txtVodSpeed) {
            // Anchored on the video bar's root and the speed label, with speedIndex marked as the
            // current row.
            new VodSpeedPopMore(this, this).showWindow(mVideoVdBarHolder.getRootView(), txtSpeed, speedIndex);
        }
    }

    @Override
    public void onVodSpeedSelect(int action) {
        // action is the chosen menu row and must be 0 to 2; for example, row 1 sets 1.5x and its
        // label.
        speedIndex = action;
        vodPlayer.setSpeed(SPEED_RATES[action]);
        txtSpeed.setText(SPEED_TEXTS[action]);
    }

    @Override
    public void onItemShare() {
    }

    @Override
    public void onItemSendErrorMsg() {
        // A new dialog is built each time, and only the latest one is kept for onDestroy to
        // dismiss.
        diagnoseDialog = new DiagnoseDialog.Builder(this).create();
        diagnoseDialog.show();
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        // The title floats with the bars in full screen; otherwise it stays.
        if (isDocFullScreen) {
            // Outside full screen, showDocFullScreen keeps the title visible, so the bars'
            // visibility is ignored.
            titleLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onSwitchToFullScreen() {
        // Toggles, so the same button both enters and leaves full screen.
        showDocFullScreen(!isDocFullScreen);
    }

    private void showDocFullScreen(boolean full) {
        isDocFullScreen = full;
        if (full) {
            // FLAG_FULLSCREEN hides the status bar while the doc fills the screen.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setRequestedOrientation(full ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        titleLayout.setVisibility(full ? View.GONE : View.VISIBLE);
        videoLayout.setVisibility(full ? View.GONE : View.VISIBLE);
        // The tabs hide along with the video, leaving only the doc.
        midTabsHolder.show(!full);
        // Keeps the bar's full-screen button in the look that matches the mode.
        mDocVdBarHolder.setImageFullScreenSelect(full);
    }

    @Override
    public void onBackPressed() {
        // Back leaves the doc full screen first.
        if (isDocFullScreen) {
            showDocFullScreen(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the tabs store their state, which layout(savedInstanceState) in onCreate reads
        // back.
        midTabsHolder.onSaveInstence(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDocVdBarHolder.removeRunnable();
        mVideoVdBarHolder.removeRunnable();
        if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
            diagnoseDialog.dismiss();
        }
        // The player is stopped last, after the bars and dialog are handled.
        vodPlayer.stop();
    }
}
