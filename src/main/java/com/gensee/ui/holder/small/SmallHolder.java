/*
 * Controls the small video window's buttons and their floating panels, and reports open, close and
 * switch requests to an OnSmallHolderListener. Only the open button gets a click listener here.
 * The close and switch images reach onClick through the OnSmallViewEventListener callbacks, after
 * SmallVideoViewTouchHolder has hit-tested a tap against their screen bounds. The right panel is
 * installed as the inherited rightBar, so the VDBarHolder show and dismiss logic acts on it. A
 * nested OpenSmallViewHolder runs the same bar logic for the separate open-small panel, with its
 * own rules for when it may show.
 */
package com.gensee.ui.holder.small;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gensee.eschool.R;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.holder.vdbar.VDBarHolder;
import com.gensee.utils.AnimationUtils;

/**
 * 小窗口的打开、关闭、切换按钮及其浮动栏的显示与隐藏
 */

public class SmallHolder extends VDBarHolder implements SmallVideoViewTouchHolder.OnSmallViewEventListener{
    private ImageView ivOpenSamll;
    private ImageView ivCloseSmall;
    private ImageView ivSwicthSamll;
    private RelativeLayout rlScreenRight;
    private RelativeLayout rlScreenFull;
    /**
     * Receives the open, close and switch requests; while it is null, each request is silently
     * dropped.
     */
    private OnSmallHolderListener onSmallHolderListener;
    /**
     * Separate bar holder over the rlopenSmall view; the OpenSmall methods below just forward to
     * it.
     */
    private OpenSmallViewHolder openSmallViewHolder;


    public void setOnSmallHolderListener(OnSmallHolderListener onSmallHolderListener) {
        this.onSmallHolderListener = onSmallHolderListener;
    }

    public SmallHolder(View root, Object downloadData) {
        super(root, downloadData);
    }

    @Override
    protected void initComp(Object downloadData) {
        super.initComp(downloadData);
        ivOpenSamll = (ImageView) findViewById(R.id.openSmall);
        ivOpenSamll.setOnClickListener(this);
        ivCloseSmall = (ImageView) findViewById(R.id.fullscreen_small_close);
        ivSwicthSamll = (ImageView) findViewById(R.id.fullscreen_small_switch);
        rlScreenRight = (RelativeLayout) findViewById(R.id.full_screen_small_rl);
        rlScreenFull = (RelativeLayout) findViewById(R.id.doc_full_screen_small_rl);
        // Makes the inherited float-bar calls (showFloatBtns, continueShowBtn,
        // delayDismissFloatBtns) act on the right panel that holds the close and switch images.
        rightBar = rlScreenRight;
        openSmallViewHolder = new OpenSmallViewHolder(findViewById(R.id.rlopenSmall), null);
    }

    @Override
    protected void initData(Object downloadData) {

    }

    /**
     * Close and switch ids arrive here only through onSmallViewEventClose and
     * onSmallViewEventSwitch, because initComp registers this listener on the open button alone.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fullscreen_small_close:
                closeSmall();
                break;
            case R.id.fullscreen_small_switch:
                switchSamll();
                break;
            case R.id.openSmall:
                openSmall();
                break;
        }
    }

    private void openSmall() {
        // The open button is hidden before the listener runs; setImgOpenVisibility is what brings
        // it back.
        ivOpenSamll.setVisibility(View.GONE);
        if (null != onSmallHolderListener) {
            onSmallHolderListener.onOpenSmall();
        }
    }

    private void closeSmall() {
        if (null != onSmallHolderListener) {
            onSmallHolderListener.onCloseSamll();
        }

    }
    private void switchSamll() {
        if (null != onSmallHolderListener) {
            onSmallHolderListener.onSwitchSmall();
        }
    }

    public interface OnSmallHolderListener{
        void onOpenSmall();
        void onCloseSamll();
        void onSwitchSmall();
    }

    public void setImgOpenVisibility(boolean bVisible){
        ivOpenSamll.setVisibility(bVisible?View.VISIBLE:View.GONE);
    }
    public void setRlScreenRightVisibility(boolean bVisible){
        rlScreenRight.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        // rlScreenFull may not exist in the layout, so it is toggled only when it was found.
        if(null!=rlScreenFull)
            rlScreenFull.setVisibility(bVisible ? View.VISIBLE : View.GONE);
        // Showing the panel restarts the inherited show-then-delayed-dismiss cycle; hiding it does
        // nothing more.
        if(bVisible){
            continueShowBtn();
            delayDismissFloatBtns();
        }
    }
    public RelativeLayout getScreenFullView(){
        return rlScreenFull;
    }
    @Override
    public void onSmallViewEventClick() {
        showFloatBtns();
    }

    @Override
    public ImageView onSmallViewEventGetCloseImg() {
        return ivCloseSmall;
    }

    @Override
    public ImageView onSmallViewEventGetSwitchImg() {
        return ivSwicthSamll;
    }

    @Override
    public void onSmallViewEventClose() {
        onClick(ivCloseSmall);
    }

    @Override
    public void onSmallViewEventSwitch() {
        onClick(ivSwicthSamll);
    }

    @Override
    public boolean isSmallRightVisible() {
        // This result also gates SmallVideoViewTouchHolder's close and switch hit tests: a tap is
        // only checked against those images while this returns true.
        if (null != rlScreenRight && rlScreenRight.getVisibility() == View.VISIBLE)
            return true;
        else
            return false;
    }

    @Override
    protected void onShowFloatTitle(int visibility) {

    }

    @Override
    protected void onShowFloatBottom(int visibility) {

    }

    public void showOpenSmallFloatBtns() {
        openSmallViewHolder.showFloatBtns();
    }

    public void dismisssOpenSmallFloatBtns() {
        openSmallViewHolder.dismisssFloatBtns();
    }

    public void continueOpenSmallShowBtn() {
        openSmallViewHolder.continueShowBtn();
    }

    public void delayOpenSmallDismissFloatBtns() {
        openSmallViewHolder.delayDismissFloatBtns();
    }

    public void dismissOpenSmallOwnBtn() {
        openSmallViewHolder.dismissOwnBtn();
    }

    /**
     * Bar holder for the open-small panel; it passes its own root as rightBar, so the inherited
     * float logic targets that view.
     */
    private class OpenSmallViewHolder extends VDBarHolder {

        public OpenSmallViewHolder(View rightBar, Object down) {
            super(rightBar, down);
            this.rightBar = rightBar;
        }

        @Override
        protected void initData(Object downloadData) {

        }

        @Override
        public void onClick(View v) {

        }

        @Override
        protected void showFloat() {
            int uiMode = ((LiveActivity)getContext()).getUIMode();

            // The bar shows only when the activity's UI mode has bit value 1 set and bit value 8
            // clear; for example, mode 1 shows it, while 8 and 9 return early. The context must be
            // a LiveActivity, or the cast throws.
            if ((uiMode & 1) != 1 || (uiMode & 8) == 8) {
                return;
            }

            if (rightBar.getVisibility() != 0) {
                rightBar.setVisibility(View.VISIBLE);
                // The slide-in animation runs only once the bar has a laid-out width; before
                // layout the bar is simply made visible.
                if (rightBar.getWidth() > 0) {
                    AnimationUtils.enterRight2LeftVisible(rightBar);
                }
            }
            onShowFloatTitle(View.VISIBLE);
        }

        @Override
        public void dismisssFloatBtns() {
            if (rightBar.getVisibility() != View.GONE) {
                // Same width test: a bar that has not been measured cannot animate out, so it is
                // hidden at once.
                if (rightBar.getWidth() > 0) {
                    AnimationUtils.enterLeft2RightGone(rightBar);
                } else {
                    rightBar.setVisibility(View.GONE);
                }
                onShowFloatTitle(View.GONE);
            }
        }

        @Override
        protected void onShowFloatTitle(int visibility) {

        }

        @Override
        protected void onShowFloatBottom(int visibility) {

        }
    }
}
