/*
 * Places the live document view in one of three layouts and relays its gestures and buttons to the
 * screen's IVDClickListener. Room callbacks record the current document and toggle the placeholder
 * shown while none is open. Three helpers built in initComp share the work: the bar holder owns
 * the float buttons, the small holder owns the small-window controls, and the touch holder stores
 * and applies the small window's dragged position. Layout choices read bits 1 and 8 of
 * listener.getUIMode(). Taps, double taps and button clicks end up as listener calls with the
 * arguments 1 or 2.
 */
package com.gensee.ui.holder.doc;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.core.PlayerLive;
import com.gensee.pdu.IGSDocView;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.IVDClickListener;
import com.gensee.ui.holder.small.SmallHolder;
import com.gensee.ui.holder.small.SmallVideoViewTouchHolder;
import com.gensee.ui.holder.vdbar.DocReceiverVdBarHolder;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.ui.holder.video.VideoViewTouchHolder;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

/**
 * Live document area of the phone screen. It sits on top of or below the video in the normal
 * screen, fills the full screen, or floats as a small window over the full-screen video. The
 * context is a LiveActivity; the second constructor argument is the screen's root RelativeLayout,
 * inside which the small window is dragged.
 */
public class ReceiverLiveDocHolder extends AbstractLiveDocHolder implements PlayerLive.OnDocListener,
        ReceiverVDBarHolder.OnVdBarListener, SmallVideoViewTouchHolder.OnSmallFullScreenSmallListener,
        SmallHolder.OnSmallHolderListener, VideoViewTouchHolder.OnVideoViewTouchListener {

    private DocReceiverVdBarHolder mVdBarHolder;
    private SmallHolder mSmallHolder;
    private SmallVideoViewTouchHolder mTouchHolder;
    /** shown while no document is open */
    private View relDef;

    public ReceiverLiveDocHolder(View rootView, Object parentRoot) {
        super(rootView, parentRoot);
        // the room draws its documents into this holder's view
        ((BaseWatchActivity) getContext()).setDocView(docViewGx);
    }

    @Override
    protected void initData(Object parentRoot) {
    }

    @Override
    protected void initComp(Object parentRoot) {
        super.initComp(parentRoot);
        relDef = findViewById(ResManager.getId("relDocDef"));

        // Both helpers are built on this holder's rootView and report back to this holder as their
        // listener.
        mVdBarHolder = new DocReceiverVdBarHolder(rootView, null);
        mVdBarHolder.setOnVdBarListener(this);

        mSmallHolder = new SmallHolder(rootView, null);
        mSmallHolder.setOnSmallHolderListener(this);

        // while the document is the small window, a cover over it takes the touches to drag it
        mTouchHolder = new SmallVideoViewTouchHolder(rootView, parentRoot);
        mTouchHolder.setOnSmallFullScreenSmallListener(this);
        mTouchHolder.setOnVideoViewTouchListener(this);
        // Events from the touch cover reach the small holder as well as this holder.
        mTouchHolder.setOnSmallViewEventListener(mSmallHolder);
        mSmallHolder.getScreenFullView().setOnTouchListener(mTouchHolder);
    }

    @Override
    public void setVDLisener(IVDClickListener listener) {
        // One IVDClickListener is shared by this holder and both helpers, so all their buttons
        // report to the same place.
        super.setVDLisener(listener);
        mVdBarHolder.setVDListener(listener);
        mSmallHolder.setVDListener(listener);
    }

    public void onRestoreInstanceState(Bundle bundle) {
        // The small window's position lives in the touch holder, so saving and restoring are
        // delegated there alone.
        mTouchHolder.layoutRestore(bundle);
    }

    @Override
    public void onSaveInstence(Bundle bundle) {
        mTouchHolder.onSaveInstence(bundle);
    }

    @Override
    public void onRoomJoinSuccess() {
    }

    @Override
    public void onRoomReconnect() {
        docViewGx.resetDocPage();
    }

    @Override
    public void setOrientation(int orientation) {
        // The touch holder learns the orientation before the document is refit. Landscape fits the
        // height and aligns left; any other value fits the width and aligns top.
        mTouchHolder.setOrientation(orientation);
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandScapeDocFullScreen();
        } else {
            showPortraitDocNorScreen();
        }
    }

    // ------------------------------------------------------------------ the room's documents

    @Override
    public void onPageSize(int docId, int pageId, int pagesize) {
        post(new Runnable() {
            @Override
            public void run() {
                // The placeholder is hidden once a page size arrives, not on document switch, and
                // the change is posted rather than made inside the room callback.
                relDef.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Document id 0 means no document is open.
     */
    @Override
    public void onDocSwitch(final int docId, String docName) {
        // curDocId is set at once. Only id 0 shows the placeholder; a non-zero id leaves it to
        // onPageSize to hide.
        curDocId = docId;
        if (docId == 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    relDef.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    // ------------------------------------------------------------------ layout

    @Override
    public void showNormalScreen() {
        mSmallHolder.setImgOpenVisibility(false);
        mSmallHolder.setRlScreenRightVisibility(false);
        // The normal screen hides every small-window control, including the touch cover.
        mSmallHolder.getScreenFullView().setVisibility(View.GONE);
        showPortraitDocNorScreen();
    }

    @Override
    public void showFullScreen() {
        // Full screen replaces the layout params outright, which also drops any margins left from
        // the small window.
        rootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        mSmallHolder.setRlScreenRightVisibility(false);
        mSmallHolder.getScreenFullView().setVisibility(View.GONE);
        mSmallHolder.setImgOpenVisibility(true);
        showLandScapeDocFullScreen();
    }

    /**
     * The video is the full-screen content: the document shows as the small window when that
     * window is on.
     */
    public void showFullScreenSmallView() {
        // Nothing happens unless bit 8 of the UI mode is set; with no listener the call is
        // ignored.
        if (listener != null && (listener.getUIMode() & 8) == 8) {
            onFullScreenSmallView(true);
        }
    }

    /**
     * Shows (true) the document as a small window at its last place, or hides it (false).
     */
    public void onFullScreenSmallView(boolean isShow) {
        if (isShow) {
            int width = GenseeUtils.getWidth3to10Rate(getContext());
            // The height keeps a 16:9 ratio with integer division: a width of 324 gives 324 * 9 /
            // 16 = 182.25, so 182.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width * 9 / 16);
            // The margins come from the position the touch holder stored, so the window reopens
            // where it was last placed.
            params.leftMargin = mTouchHolder.getPortraitLeft();
            params.topMargin = mTouchHolder.getPortraitTop();
            layout(params);
            show(true);
            setInFrontOfAll();
            mVdBarHolder.dismissOwnBtn();
            mSmallHolder.setImgOpenVisibility(false);
            mSmallHolder.setRlScreenRightVisibility(true);
            docViewGx.showAdaptView();
        } else {
            // Hiding only clears visibility and the right-side controls; the layout params stay as
            // they were.
            show(false);
            mSmallHolder.setRlScreenRightVisibility(false);
        }
    }

    public void setImgOpenSmallVisible(boolean visible) {
        mSmallHolder.setImgOpenVisibility(visible);
    }

    public void initSmallPosition() {
        mTouchHolder.initPosition();
    }

    public int getPortraitLeft() {
        return mTouchHolder.getPortraitLeft();
    }

    public int getPortraitTop() {
        return mTouchHolder.getPortraitTop();
    }

    public void setPortraitLeftAndTop(int left, int top) {
        mTouchHolder.setPortraitLeftAndTop(left, top);
    }

    @Override
    public void showPortraitDocFullScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showPortraitDocNorScreen() {
        docViewGx.showAdaptViewWidthAlignTop();
    }

    @Override
    public void showLandScapeDocFullScreen() {
        docViewGx.showAdaptViewHeightAlignLeft();
    }

    // ------------------------------------------------------------------ float bars

    @Override
    public void showDocFloatBtn(int state) {
        mVdBarHolder.showDocFloatBtn(state);
    }

    @Override
    public void updateHand(String handTime, boolean isHand) {
        mVdBarHolder.updateHand(handTime, isHand);
    }

    @Override
    public void setImageHandVisible(boolean visible) {
        mVdBarHolder.setImageHandVisible(visible);
    }

    public void showRewardBtn(boolean show) {
        mVdBarHolder.showRewardBtn(show);
    }

    public void setFloatRightBtnsVisible(boolean visible) {
        mVdBarHolder.setFloatRightBtnsVisible(visible);
    }

    public void removeDelayRunnable() {
        mVdBarHolder.removeRunnable();
    }

    @Override
    public void continueShowBtn() {
        mVdBarHolder.continueShowBtn();
    }

    @Override
    public void delayDismissFloatBtns() {
        mVdBarHolder.delayDismissFloatBtns();
    }

    @Override
    public void dismisssFloatBtns() {
        mVdBarHolder.dismisssFloatBtns();
    }

    @Override
    public void dismissOwnBtn() {
        // Both the bar's own buttons and the small window's open button are dismissed together.
        mVdBarHolder.dismissOwnBtn();
        mSmallHolder.dismissOpenSmallOwnBtn();
    }

    @Override
    public void dismissVideoFloatButtons() {
        ((LiveActivity) getContext()).dismissVideoFloatButtons();
    }

    // ------------------------------------------------------------------ touches

    @Override
    public boolean onSingleClicked(IGSDocView curView) {
        mVdBarHolder.showFloatBtns();
        // The open-small buttons appear only when bit 1 is set and bit 8 is clear: with UI mode 1
        // they show, with 9 they do not.
        if (listener != null && (listener.getUIMode() & 1) == 1 && (listener.getUIMode() & 8) != 8) {
            mSmallHolder.showOpenSmallFloatBtns();
        }
        // The float bars are shown first; the superclass then decides the return value.
        return super.onSingleClicked(curView);
    }

    @Override
    public void onSwitchToFullScreen() {
        if (listener != null) {
            listener.onSwitchToFull(2);
        }
    }

    @Override
    public void onVideoViewSingleClick() {
        mSmallHolder.showFloatBtns();
    }

    @Override
    public void onVideoViewDoubleClick() {
        // A double tap on the video view, a double tap on the small view and the switch-small
        // button all lead to the same content switch.
        onContentSwitchClick();
    }

    @Override
    public boolean isTouch() {
        return false;
    }

    /**
     * The document can be dragged while it is the small window over the full-screen video.
     */
    @Override
    public boolean isMove() {
        if (listener == null) {
            return false;
        }
        int uiMode = listener.getUIMode();
        // Dragging needs bits 1 and 8 both set and listener.isTop(2) false. For example, UI mode 9
        // with isTop(2) false allows it, while UI mode 8 does not.
        return (uiMode & 1) == 1 && (uiMode & 8) == 8 && !listener.isTop(2);
    }

    @Override
    public void onSmallViewDoubleClick() {
        onContentSwitchClick();
    }

    @Override
    public void onFullScreenSmallMoveTo(int left, int top) {
        // Moves are dropped whenever isMove() is false, even though the touch holder still reports
        // them.
        if (!isMove()) {
            return;
        }
        // The cast assumes rootView sits in a RelativeLayout. Width and height are carried over,
        // and only the margins change.
        RelativeLayout.LayoutParams old = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(old.width, old.height);
        params.leftMargin = left;
        params.topMargin = top;
        rootView.setLayoutParams(params);
    }

    // ------------------------------------------------------------------ bar and small window buttons

    @Override
    public void onHandClick() {
    }

    @Override
    public void onRewardClick() {
    }

    @Override
    public void onShowFloatTitle(int visibility) {
        if (listener != null) {
            listener.onFloatBtnShow(2, visibility);
        }
    }

    @Override
    public void onVideoSwitchClick(View view) {
    }

    @Override
    public void onShowInputDialog() {
        ((LiveActivity) getContext()).showInputDialog();
    }

    @Override
    public void onContentSwitchClick() {
        if (listener != null) {
            listener.onFullContentSwitch(2);
        }
    }

    /**
     * Opens the video as a small window over the full-screen document.
     */
    @Override
    public void onOpenSmall() {
        if (listener != null) {
            // Opening passes 1 with true, while closing passes 2 with false.
            listener.onFullScreenVDClick(1, true);
        }
    }

    @Override
    public void onCloseSamll() {
        if (listener != null) {
            listener.onFullScreenVDClick(2, false);
        }
    }

    @Override
    public void onSwitchSmall() {
        onContentSwitchClick();
    }
}
