/*
 * Floating control bar for the live receiver screen, built on VDBarHolder. initComp finds the
 * buttons on the right bar and the optional bottom bar, creates a HandHolder for each, and
 * registers itself as their click listener. onClick routes each button to OnVdBarListener or
 * directly to the activity, and the show methods switch between portrait and full-screen button
 * sets. Behaviour splits on the context: PadReceiverActivity gets the full-screen and danmaku
 * buttons and mode-based bottom-bar handling, while any other context is cast to LiveActivity.
 * Most methods dereference views found in initComp, so it must run first.
 */
package com.gensee.ui.holder.vdbar;

import android.view.View;
import android.widget.ImageView;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.ui.LiveActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.HandHolder;
import com.gensee.utils.AnimationUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.ResManager;

public class ReceiverVDBarHolder extends VDBarHolder implements HandHolder.OnHandHolderListener {

    /**
     * The right-bar and bottom-bar hand holders are kept in step by setImageHandVisible and
     * updateHand; the bottom one exists only if the layout has a bottom bar.
     */
    private HandHolder mRightHandHolder;
    private HandHolder mBottomHandHolder;

    protected OnVdBarListener onVdBarListener;
    private View audioDefView;
    private View defView;
    private ImageView imgContentSwitch;
    private ImageView imgReward;
    private ImageView imgStartChat;
    private View imgVideoSwitch;
    private View imgSwitchFull;
    protected ImageView imgSwitchDanmaku; //弹幕开关
    private ImageView imgFullScreen;
    // 是否横屏
    private boolean isFullScreen;
    private View bottomReward;


    /**
     * Button callbacks set through setOnVdBarListener; several click branches check it for null,
     * but the imgSwitchFull and imgVideoSwitch branches call it directly, so it must be set before
     * those buttons can be clicked.
     */
    public interface OnVdBarListener {
        void onHandClick();

        void onRewardClick();

        void onSwitchToFullScreen();

        void onShowFloatTitle(int visivity);

        void onVideoSwitchClick(View view);

        void onShowInputDialog();

        void onContentSwitchClick();
    }

    public void setOnVdBarListener(OnVdBarListener onVdBarListener) {
        this.onVdBarListener = onVdBarListener;
    }

    public ReceiverVDBarHolder(View convertView, Object data) {
        super(convertView, data);

    }

    @Override
    protected void initData(Object data) {

    }

    public void setImgVideoSwitchVisible(final boolean bVisible) {
        // Does nothing without a bottom bar; otherwise the change is posted, so this can be called
        // from any thread.
        if (imgVideoSwitch != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    imgVideoSwitch.setVisibility(bVisible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    public void setImageHandVisible(boolean isShow) {
        if (mRightHandHolder != null) {
            mRightHandHolder.setImageHandVisible(isShow);
        }
        if (mBottomHandHolder != null) {
            mBottomHandHolder.setImageHandVisible(isShow);
        }
    }

    public void showRewardBtn(boolean isShow) {
        // imgReward must exist; the bottom copy is only touched when a bottom bar was found.
        imgReward.setVisibility(isShow ? View.VISIBLE : View.GONE);
        if (bottomBar != null) {
            bottomReward.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onImageHandSelect() {
        delayDismissFloatBtns();
    }

    public boolean isVideoSwitchSelected() {
        // imgVideoSwitch is only set when a bottom bar exists, so this requires one.
        return imgVideoSwitch.isSelected();
    }

    @Override
    protected void onShowFloatTitle(int visivity) {
        if (onVdBarListener != null) {
            onVdBarListener.onShowFloatTitle(visivity);
        }

        // Mode bits: 1 is doc, 2 video and 8 h5. On a pad, mode 8 sets mShowTitle and keeps the
        // bottom bar hidden when the title shows, while mode 10 (2|8) sets neither flag, so the
        // bottom bar appears.
        boolean mShowDocTitle = false;
        boolean mShowTitle = false;
        if (getContext() instanceof PadReceiverActivity) {
            int mode = ((PadReceiverActivity) getContext()).getUIMode();
            if ((mode & 1) == 1) {
                mShowDocTitle = true;
            }
            if ((mode & 2) != 2 && (mode & 8) == 8) {
                mShowTitle = true;
            }
            // the bottom bar is only shown when no doc/h5 title takes its place
            if (visivity == View.VISIBLE) {
                if (!(mShowDocTitle || mShowTitle)) {
                    onShowFloatBottom(visivity);
                }
            } else {
                onShowFloatBottom(visivity);
            }
        } else {
            // Any context that is not a PadReceiverActivity must be a LiveActivity, or this cast
            // throws.
            int mode = ((LiveActivity) getContext()).getUIMode();
            if ((mode & 1) == 1) {
                mShowDocTitle = true;
            }
            if (visivity == View.VISIBLE) {
                if (!mShowDocTitle) {
                    onShowFloatBottom(visivity);
                }
            } else {
                onShowFloatBottom(visivity);
            }
        }
    }

    @Override
    protected void onShowFloatBottom(int visivity) {
        // VISIBLE shows the bar; any other value slides it down, but only if it is not already
        // GONE, so the hide animation is not replayed.
        if (visivity == View.VISIBLE) {
            onBottomBarShow();
        } else {
            if (bottomBar == null) {
                return;
            }
            if (bottomBar.getVisibility() != View.GONE) {
                AnimationUtils.fromUpToBottom(bottomBar);
            }
        }
    }

    public void onBottomBarShow() {
        // Animates only when the bar is not yet visible, so repeated calls don't restart the
        // slide-up.
        if (bottomBar != null && bottomBar.getVisibility() != View.VISIBLE) {
            bottomBar.setVisibility(View.VISIBLE);
            AnimationUtils.fromBottomToUp(bottomBar);
        }
    }

    @Override
    public void onClick(View v) {
        // The right-bar and bottom-bar reward buttons share this branch; on a pad the floating
        // buttons are also dismissed after the callback.
        if (v.getId() == ResManager.getId("imgReward") || v.getId() == ResManager.getId("btm_imgReward")) {
            if (onVdBarListener != null) {
                onVdBarListener.onRewardClick();
            }
            if (getContext() instanceof PadReceiverActivity) {
                dismisssFloatBtns();
            }
        } else if (v.getId() == ResManager.getId("imgStartChat")) {
            // On a pad the input dialog is opened through the listener; otherwise the context is
            // cast to LiveActivity and opened directly.
            if (getContext() instanceof PadReceiverActivity) {
                if (onVdBarListener != null) {
                    onVdBarListener.onShowInputDialog();
                }
                dismisssFloatBtns();
            } else {
                ((LiveActivity) getContext()).showInputDialog();
            }
        } else if (v.getId() == ResManager.getId("imgSwitchFull")) {
            onVdBarListener.onSwitchToFullScreen();
        } else if (v.getId() == R.id.imgVideoSwitch) {
            onVdBarListener.onVideoSwitchClick(v);
        } else if (v.getId() == R.id.imgSwitchContent) {
            // The bar's own buttons are dismissed before the listener switches content.
            dismissOwnBtn();
            if (onVdBarListener != null) {
                onVdBarListener.onContentSwitchClick();
            }
        } else if(v.getId()==R.id.imgSwitchScreen){
            if (onVdBarListener != null) {
                onVdBarListener.onSwitchToFullScreen();
            }
            delayDismissFloatBtns();
        } else if(v.getId()==R.id.imgSwitchDanmaku){
            // The danmaku button only toggles its selected state here; no listener is told.
            boolean isSelect = imgSwitchDanmaku.isSelected();
            imgSwitchDanmaku.setSelected(!isSelect);
        }
    }

    @Override
    protected void initComp(Object comp) {
        // rightBar and the base views come from the parent's initComp, so it must run before the
        // lookups below.
        super.initComp(comp);
        mRightHandHolder = new HandHolder(rightBar, null);
        imgStartChat = rightBar.findViewById(ResManager.getId("imgStartChat"));
        imgStartChat.setOnClickListener(this);
        imgStartChat.setVisibility(View.GONE);
        imgReward = (ImageView) rightBar.findViewById(ResManager.getId("imgReward"));
        imgReward.setOnClickListener(this);
        // The bottom bar is optional; its children are only looked up when it exists, so the
        // bottom-only fields stay null otherwise.
        bottomBar = findViewById(ResManager.getId("ll_float_bottom_bar"));
        if (bottomBar != null) {
            mBottomHandHolder = new HandHolder(bottomBar, null);
            bottomReward = findViewById(ResManager.getId("btm_imgReward"));
            bottomReward.setOnClickListener(this);
            imgSwitchFull = findViewById(ResManager.getId("imgSwitchFull"));
            imgSwitchFull.setOnClickListener(this);
            imgVideoSwitch = bottomBar.findViewById(R.id.imgVideoSwitch);
            imgVideoSwitch.setOnClickListener(this);
            delayDismissFloatBtns();
        }
        defView = findViewById(ResManager.getId("relDef"));
        audioDefView = findViewById(ResManager.getId("relAudioDef"));


        imgContentSwitch = rightBar.findViewById(R.id.imgSwitchContent);
        if (imgContentSwitch != null) {
            imgContentSwitch.setOnClickListener(this);
        }
        // The full-screen and danmaku buttons exist only for a pad context; elsewhere they stay
        // null, which is why the methods using them check for PadReceiverActivity.
        if (getContext() instanceof PadReceiverActivity) {
            imgFullScreen = rightBar.findViewById(R.id.imgSwitchScreen);
            imgFullScreen.setOnClickListener(this);
            imgSwitchDanmaku = rightBar.findViewById(R.id.imgSwitchDanmaku);
            imgSwitchDanmaku.setOnClickListener(this);
        }

        delayDismissFloatBtns();
    }

    public void showVideoFloatBtn(int type) {
        // Codes 1 and 2 both use the portrait set, which hides the right bar; 3 shows the
        // full-screen set.
        switch (type) {
            case 3:
                showFullBtn();
                break;
            case 2:
            case 1:
                showNorBtn();
                break;
            default:
                break;
        }
    }

    /**
     * 竖屏
     */
    protected void showNorBtn() {
        rightBar.setVisibility(View.GONE);
        isFullScreen = false;
    }

    /**
     * 竖屏show各个按钮的显示 *
     *
     * @param hasImageHandBtn 有无举手
     * @param hasReward       有无打赏按钮
     */
    protected void showNorBtn(boolean hasImageHandBtn, boolean hasReward) {
        // On a pad the hand button shows only when the live has started and the caller asks for
        // it, and an unselected full-screen button marks the portrait state.
        if (getContext() instanceof PadReceiverActivity) {
            setImageHandVisible(((PadReceiverActivity) this.getContext()).isLiveStart() && hasImageHandBtn);
            if (imgContentSwitch != null) {
                imgContentSwitch.setVisibility(View.GONE);
            }
            showImgRewardBtn(false);
            imgFullScreen.setVisibility(View.VISIBLE);
            imgFullScreen.setSelected(false);
            imgStartChat.setVisibility(View.GONE);
            setDanmakuBtnVisibility(false);
        }
        isFullScreen = false;
    }

    public void setDanmakuBtnVisibility(boolean isVisible) {
        // The button appears only when the caller asks for it and PlayerLive allows the danmaku
        // button; imgSwitchDanmaku is only found for a pad context.
        if (isVisible && PlayerLive.getIns().isShowDanmuBtn()) {
            imgSwitchDanmaku.setVisibility(View.VISIBLE);
        } else {
            imgSwitchDanmaku.setVisibility(View.GONE);
        }
    }

    /**
     * 全屏show各个按钮的显示 *
     */
    protected void showFullBtn() {
        rightBar.setVisibility(View.VISIBLE);
        // The context must be a BaseWatchActivity; the hand button follows whether the live has
        // started.
        setImageHandVisible(((BaseWatchActivity) getContext()).isLiveStart());
        isFullScreen = true;
        if (getContext() instanceof PadReceiverActivity) {
            if (imgContentSwitch != null) {
                imgContentSwitch.setVisibility(View.VISIBLE);
            }
            showImgRewardBtn(true);
            imgFullScreen.setVisibility(View.VISIBLE);
            imgFullScreen.setSelected(true);
            imgStartChat.setVisibility(View.VISIBLE);
            setDanmakuBtnVisibility(true);
            // On a pad the right bar hides itself again 3 * 1000 = 3000 ms after entering full
            // screen.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    rightBar.setVisibility(View.GONE);
                }
            }, 3 * 1000);
        }
    }


    public void showImageFullScreen(boolean bshow) {
        // Guarded because imgFullScreen is only found when the context is a PadReceiverActivity.
        if (getContext() instanceof PadReceiverActivity) {
            imgFullScreen.setVisibility(bshow ? View.VISIBLE : View.GONE);
        }
    }

    public void selectImgFullScreen(boolean bselect) {
        if (getContext() instanceof PadReceiverActivity) {
            imgFullScreen.setSelected(bselect);
        }
    }

    public void updateHand(String url, boolean isRaiseHand) {
        // Both holders receive the same url and raise state so the two bars match.
        if (mRightHandHolder != null) {
            mRightHandHolder.updateHand(url, isRaiseHand);
        }
        if (mBottomHandHolder != null) {
            mBottomHandHolder.updateHand(url, isRaiseHand);
        }
    }


    public void showDefView(boolean b) {
        GenseeLog.d("ReceiverVDBarHolder showDefView isShow = " + b);
        if (defView != null) {
            if (b) {
                // Visibility is compared first so it is only set when it actually changes.
                if (defView.getVisibility() != View.VISIBLE) {
                    defView.setVisibility(View.VISIBLE);
                }
            } else {
                if (defView.getVisibility() != View.GONE) {
                    defView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void showImgContentSwitchBtn(boolean isShow) {
        // Unlike initComp, this does not check imgContentSwitch for null, so the layout must
        // contain that button.
        imgContentSwitch.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public void showAudioDefView(boolean b) {
        if (audioDefView != null) {
            audioDefView.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    private void showImgRewardBtn(boolean isShow) {
    }

}
