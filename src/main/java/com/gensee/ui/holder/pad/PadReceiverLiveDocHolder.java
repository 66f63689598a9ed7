/*
 * Pad-layout document pane for a live room whose root view takes one of three layouts: full
 * screen, normal (placed left of relRight with a right margin), or a small floating window sized
 * from the longest screen side. Float buttons are delegated to PadDocReceiverVdBarHolder, and
 * dragging and tapping the small window go through PadVideoViewTouchHolder, which calls back
 * onFullScreenSmallMoveTo, onVideoViewSingleClick and onVideoViewDoubleClick. Most branches test
 * bits 1, 2 and 8 of the activity's UI mode, read fresh on each call. Document callbacks show or
 * hide the relDef placeholder by posting to the view queue, since they may arrive off the UI
 * thread.
 */
package com.gensee.ui.holder.pad;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.IPadVDClickListener;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.doc.AbstractLiveDocHolder;
import com.gensee.ui.holder.video.VideoViewTouchHolder;

import java.util.Calendar;

public class PadReceiverLiveDocHolder extends AbstractLiveDocHolder implements
		PadDocReceiverVdBarHolder.OnPadReceiverDocVdBarListener,
		PadVideoViewTouchHolder.OnPadFullScreenSmallListener, PlayerLive.OnDocListener,
		VideoViewTouchHolder.OnVideoViewTouchListener {
	private PadDocReceiverVdBarHolder mVdBarHolder;
	private View mFullScreenSmall;
	private View mRightMargin;

	private View full_screen_small_rl;  
	private ImageView ivFullScreenSmallClose;
	private ImageView fullscreen_small_switch;

	private PadVideoViewTouchHolder mVideoViewTouchHolder;
	private String TAG = "PadReceiverLiveDocHolder";

	public PadReceiverLiveDocHolder(View rootView, Object objTag) {
		super(rootView, objTag);
		// Hands the document view to the hosting activity; the context must be a BaseWatchActivity
		// or the cast throws.
		BaseWatchActivity activity = (BaseWatchActivity) getContext();
		activity.setDocView(docViewGx);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fullscreen_small_switch:
			fullScreenSmallSwitch();
			break;
		case R.id.iv_fullscreen_small:
			fullScreenSmallClose();
			break;
		}

	}
    @Override
    protected void initComp(Object objTag){
        super.initComp(objTag);
        docViewGx.setBackgroundColor(getContext().getResources().getColor(R.color.no_content_bg_color));

        // The bar holder works on the same root view, so its buttons overlay this pane.
        mVdBarHolder = new PadDocReceiverVdBarHolder(getRootView(), null);
        mVdBarHolder.setOnVdBarListener(this);

        ivFullScreenSmallClose = (ImageView) findViewById(R.id.iv_fullscreen_small);
        
        fullscreen_small_switch = (ImageView) findViewById(R.id.fullscreen_small_switch);
        fullscreen_small_switch.setOnClickListener(this);
        ivFullScreenSmallClose.setOnClickListener(this);

        mFullScreenSmall = (View) findViewById(R.id.doc_full_screen_small_rl);
        full_screen_small_rl = (View) findViewById(R.id.full_screen_small_rl);

        // The touch holder keeps the small window's stored left/top, which onFullScreenSmallView
        // later reads to place it.
        mVideoViewTouchHolder = new PadVideoViewTouchHolder(rootView, objTag);

        mVideoViewTouchHolder
                .setOnPadFullScreenSmallListener(PadReceiverLiveDocHolder.this);

        // Only touches on the small-window ring area reach the touch holder, so dragging works
        // only while that ring is visible.
        mFullScreenSmall.setOnTouchListener(mVideoViewTouchHolder);
        mVideoViewTouchHolder.setOnVideoViewTouchListener(PadReceiverLiveDocHolder.this);

        mRightMargin = findViewById(R.id.rel_doc_right_margin);

        tvDef = findViewById(R.id.tvDef);
        relDef = findViewById(R.id.relDef);
    }
    
    @Override
    protected void initData(Object objTag){

    }
    
    @Override
    public void onRoomJoinSuccess() {
        // 关闭文档全屏、半屏按钮
        cancelDocSwitchButtons();
    }

    @Override
    public void onContentSwitchClick() {
        listener.onFullContentSwitch(2);
    }

    @Override
    public void onSwitchToFullScreen() {
        // 切换到全屏
        listener.onSwitchToFull(2);
    }

    @Override
    public void onShowFloatTitle(int videoFloatType) {
        listener.onFloatBtnShow(2, videoFloatType);
    }


    @Override
    public void onShowInputDialog() {
        ((PadReceiverActivity) getContext()).showInputDialog();

    }

    @Override
    public void showFullScreen() {
        // Full layout fills the parent with zero margins; addRule with 0 removes
        // ALIGN_PARENT_RIGHT and LEFT_OF so no earlier placement survives.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView
                .getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.LEFT_OF, 0);
        rootView.setLayoutParams(lp);

        showPortraitDocNorScreen();

        setImgOpenVideoStatus();
        setSmallRingVisible(false);

        mRightMargin.setVisibility(View.GONE);
    }

    @Override
    public void showNormalScreen() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(metrics);
        int max = Math.max(metrics.widthPixels, metrics.heightPixels);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView
                .getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.topMargin = 0;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        // Unlike full screen, the normal layout stays left of relRight and shows the right margin
        // view.
        lp.addRule(RelativeLayout.LEFT_OF, R.id.relRight);
        layout(lp);

        setImgOpenVideoStatus();
        setSmallRingVisible(false);

        mRightMargin.setVisibility(View.VISIBLE);

        showPortraitDocNorScreen();
    }

    @Override
    public void showPortraitDocFullScreen() {
        // 竖屏全屏文档显示
        docViewGx.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showLandScapeDocFullScreen(){
    	//横屏全屏文档显示
    	docViewGx.showAdaptViewHeightAlignLeft();
    }
    
    @Override
    public void showPortraitDocNorScreen(){
    	//竖屏、普通屏文档显示
    	docViewGx.showAdaptViewWidthAlignTop();
    }
    
    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void dismissOwnBtn() {
        mVdBarHolder.dismissOwnBtn();
    }

    @Override
    public void dismissVideoFloatButtons() {
        ((PadReceiverActivity) getContext()).dismissVideoFloatButtons();

    }

    public void initSmallPosition() {
        if (mVideoViewTouchHolder != null) {
            mVideoViewTouchHolder.initPosition();
        }
    }

    @Override
    public void onRewardClick() {

    }

    @Override
    public void onHandClick() {
    }

    @Override
    public void onVideoSwitchClick(View v) {
    }

    public void setImgOpenVideoVisible(boolean bVisible) {
        mVdBarHolder.setImgOpenVideoVisible(bVisible);
    }

    public void onFullScreenSmallView(boolean bOpen) {
        if (bOpen) {
        	// Reordering siblings needs a parent; a detached root view skips it but is still sized
        	// and shown.
        	if(rootView.getParent() != null){
        		processSmallPosition();
        	}
            show(true);
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                    .getMetrics(metrics);
            int max = metrics.widthPixels >= metrics.heightPixels ? metrics.widthPixels
                    : metrics.heightPixels;
            // Width is 20 percent of the longer screen side and height keeps 4:3, e.g. 1920x1080
            // gives max 1920, width 384, height 288.
            double newWidth = max * 0.2;
            int width = (int) newWidth;
            int height = width * 3 / 4;
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView
                    .getLayoutParams();
            lp.width = width;
            lp.height = height;
            lp.topMargin = mVideoViewTouchHolder.getPortraitTop();
            lp.leftMargin = mVideoViewTouchHolder.getPortraitLeft();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            lp.addRule(RelativeLayout.LEFT_OF, 0);
            layout(lp);

            setSmallRingVisible(true);
            mRightMargin.setVisibility(View.GONE);

            docViewGx.showAdaptView();
        } else {
            // Closing hides the pane and ring, restores the open-video button and asks the video
            // holder, if any, to show its float buttons.
            show(false);
            setSmallRingVisible(false);
            mVdBarHolder.setImgOpenVideoVisibility(true);
            PadReceiverLiveVideoHolder vdHold = ((PadReceiverActivity) getContext())
                    .getPadReceiverLiveVideoHolder();
            if (vdHold != null) {
                vdHold.showFloatBtns();
            }

        }
    }

    public void setSmallRingVisible(boolean bVisible) {
        mFullScreenSmall.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        setImgOpenSmallVisible(bVisible);
    }

    public void setImgOpenSmallVisible(boolean bVisible) {
        PadReceiverActivity padActivity = (PadReceiverActivity) getContext();
        int uiMode = padActivity.getUIMode();
        // The small-window controls change only when bits 2 and 8 are both set; otherwise the call
        // does nothing, pending hide included.
        boolean isQaShow = (uiMode & 2) == 2 && (uiMode & 8) == 8;
        if (isQaShow) {
            full_screen_small_rl.setVisibility(bVisible ? View.VISIBLE : View.GONE);
            if (bVisible) {
                delayDismissRunnable();
            } else {
                // Hiding cancels the pending auto-hide. Each show restarts the 3000 ms
                // auto-hide.
                removeCallbacks(dismissRunnable);
            }
        }
    }
    private Runnable dismissRunnable = new Runnable() {
		
		@Override
		public void run() {
			full_screen_small_rl.setVisibility(View.GONE);
		}
	};
	private void delayDismissRunnable() {
		// Removing before posting makes repeated calls restart one 3000 ms timer instead of
		// queuing several hides.
		removeCallbacks(dismissRunnable);
		postDelayed(dismissRunnable, 3000);
	}
    public void cancelDocSwitchButtons() {
        // Resets the image full-screen button and unselects the tvDef view.
        mVdBarHolder.showImageFullScreen(true);
        findViewById(R.id.tvDef).setSelected(false);
    }

    // 把 relRight 移到本视图之前，使小屏显示在其上层
    protected void processSmallPosition() {
    	if(rootView.getParent() != null){
	    	RelativeLayout par = (RelativeLayout) rootView.getParent();
	    	//view 位于par中的位置
	    	View rightF = par.findViewById(R.id.relRight);
	    	int index = par.indexOfChild(rightF);
	    	int myIndex = par.indexOfChild(rootView);
	    	// Moves relRight only when it is at or after this view, e.g. this view at index 1 and
	    	// relRight at 3 becomes relRight at 1 and this view at 2, so this view is drawn above
	    	// it.
	    	if(myIndex <= index){
	    		par.removeView(rightF);
	    		par.addView(rightF, myIndex);
	    	}
    	}
    }
    
    private void fullScreenSmallClose(){
    	if (listener instanceof IPadVDClickListener) {
    		((IPadVDClickListener)listener).onFullScreenVDClick(2,false);
		}
    }
    
    private void fullScreenSmallSwitch() {
    	if (listener instanceof IPadVDClickListener) {
    		((IPadVDClickListener)listener).onFullContentSwitch(2);
		}
    }
    
    private void setImgOpenVideoStatus() {
        int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
        // Open-video button shows only when bit 1 is set and bit 8 is clear.
        boolean b = (uiMode & 1) == 1
                && (uiMode & 8) != 8;
        mVdBarHolder.setImgOpenVideoVisibility(b);
    }
    
	@Override
	public boolean isMove() {
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		// Dragging is allowed only when bits 1 and 2 are both set.
		return (uiMode & 1) == 1
				&& (uiMode & 2) == 2;
	}

	@Override
	public void onFullScreenSmallMoveTo(int left, int top) {
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		boolean fullScreenShow = (uiMode & 8) == 8;
		boolean qaWidgetShow = (uiMode & 2) == 2;
		// Move events are ignored unless bits 8 and 2 are both set, so the root view keeps its
		// layout in other modes.
		if (!(fullScreenShow && qaWidgetShow)) {
			return;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rootView
				.getLayoutParams();
		lp.leftMargin = left;
		lp.topMargin = top;
		lp.rightMargin = 0;
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
		lp.addRule(RelativeLayout.LEFT_OF, 0);
		rootView.setLayoutParams(lp);
	}
	
	@Override
	public boolean onSingleClicked(IGSDocView view) {
        int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
        boolean isQaShow = (uiMode & 2) == 2
                && (uiMode & 8) == 8;
        // A tap shows the small-window ring when bits 2 and 8 are set, otherwise the float
        // buttons; the superclass result is still returned.
        if (isQaShow) {    // 小屏显示
            setSmallRingVisible(true);
        } else {
            mVdBarHolder.showFloatBtns();
        }
        return super.onSingleClicked(view);
	}
	
	public void onDestroy(){
		release();
	}
	
	private View tvDef;
	private View relDef;
	@Override
	public void onPageSize(int w, int h, int nPageCount) {
		// A page size report means a page is showing, so the placeholder is hidden.
		post(new Runnable() {

			@Override
			public void run() {
				relDef.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	public void onDocSwitch(int docId, String docName) {
		// Only docId 0 brings the placeholder back; other ids leave it as onPageSize set it.
		if (docId == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					relDef.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	@Override
	public void onOpenVideoClick(View v) {
		if (listener instanceof IPadVDClickListener) {
			((IPadVDClickListener)listener).onFullScreenVDClick(1,true);
		}
	}

	@Override
	public void showDocFloatBtn(int nBufferState) {
		mVdBarHolder.showDocFloatBtn(nBufferState);
	}
	
	@Override
	public void onRoomReconnect() {
		super.onRoomReconnect();
		docViewGx.resetDocPage();
	}
	@Override
	public boolean isTouch() {
		// Returns false when the bar holder has no listener or bit 1 is clear, and true only when
		// bits 1 and 2 are both set.
		IVDClickListener listener = mVdBarHolder.getListener();
		if (listener == null) {
			return false;
		}

		int uiMode = mVdBarHolder.getListener().getUIMode();
		if ((uiMode & 1) != 1) {
			return false;
		}

		if ((uiMode & 2) == 2) {
			return true;
		}

		return false;
	}

	@Override
	public void onVideoViewSingleClick() {
		int uiMode = ((PadReceiverActivity) getContext()).getUIMode();
		boolean isQaShow = (uiMode & 2) == 2
				&& (uiMode & 8) == 8;
		if (isQaShow) { // 小屏显示
			setSmallRingVisible(true);
		} else
			mVdBarHolder.showFloatBtns();
	}
	
	@Override
	public void onVideoViewDoubleClick() {

		long nowTime = Calendar.getInstance().getTimeInMillis();
		// nLastTime is shared with the bar holder, so double taps within 500 ms of the last switch
		// are ignored, e.g. last 10000, now 10300 does nothing.
		if (nowTime - mVdBarHolder.nLastTime >= 500L) {
			onSwitchToFullScreen();
			mVdBarHolder.nLastTime = nowTime;
		}
	}
	
	public int getPortraitLeft() {
		return mVideoViewTouchHolder.getPortraitLeft();
	}

	public int getPortraitTop() {
		return mVideoViewTouchHolder.getPortraitTop();
	}
	
	public void setPortraitLeftAndTop(int left, int top) {
		mVideoViewTouchHolder.setPortraitLeftAndTop(left,top);
	}

	public void showFloatBtns() {
		if (mVdBarHolder != null) {
			mVdBarHolder.showFloatBtns();
		}
	}
}
