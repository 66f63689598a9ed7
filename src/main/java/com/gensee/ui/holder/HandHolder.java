/*
 * Drives the raise-hand button of a live session. A click asks PlayerLive to raise or lower the
 * hand, based on whether the icon is currently selected, then notifies the listener given as
 * constructor data. updateHand is what actually changes the icon, time text and background to
 * match the reported state. The button is shown only when asked, when the live session has
 * started, and when PlayerLive allows hands.
 */
package com.gensee.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gensee.core.PlayerLive;
import com.gensee.ui.BaseWatchActivity;
import com.gensee.utils.ResManager;

public class HandHolder extends BaseHolder {

    private View linHand;
    private ImageView imgHand;
    private TextView txtHandTime;
    private OnHandHolderListener onHandHolderListener;
    /**
     * When false, updateHand leaves the button's background alone.
     */
    private boolean bBg = true;

    public HandHolder(View rootView, Object data) {
        super(rootView, data);
    }
    public void  setIsBg(boolean bBg) {
        this.bBg = bBg;
    }

    @Override
    protected void initData(Object data) {

    }

    @Override
    protected void initComp(Object data) {
        // data must implement OnHandHolderListener; null is allowed because the click handler
        // checks it.
        onHandHolderListener = (OnHandHolderListener) data;
        linHand = findViewById(ResManager.getId("linHand"));
        linHand.setOnClickListener(this);
        imgHand = linHand.findViewById(ResManager.getId("imgHand"));
        txtHandTime = linHand.findViewById(ResManager.getId("txtHandTime"));
    }

    public void setImageHandVisible(boolean visible) {
        linHand.setVisibility(visible && ((BaseWatchActivity) getContext()).isLiveStart() && PlayerLive.getIns().isShowHand() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResManager.getId("linHand")) {
            // The selected state is the current raised flag, so the click requests the opposite;
            // the icon itself changes only when updateHand is called.
            if (imgHand.isSelected()) {
                PlayerLive.getIns().roomHandlUp(false);
            } else {
                PlayerLive.getIns().roomHandlUp(true);
            }
            if (onHandHolderListener != null) {
                onHandHolderListener.onImageHandSelect();
            }
        }
    }

    public void updateHand(String handTimeStr, boolean isOpenHand) {
        txtHandTime.setText(handTimeStr);
        if (isOpenHand) {//判断是否在举手
            imgHand.setSelected(true);
            // The background is swapped only when the time text goes from hidden to visible, so
            // repeated updates while raised only refresh the text.
            if (txtHandTime.getVisibility() != View.VISIBLE) {
                txtHandTime.setVisibility(View.VISIBLE);
                if(bBg) {
                    linHand.setBackgroundResource(ResManager.getDrawableId("icon_hand_bg"));
                }
            }
        } else {//取消举手状态
            txtHandTime.setVisibility(View.GONE);
            if(bBg) {
                linHand.setBackgroundResource(ResManager.getDrawableId("gs_cycle_gray_bg"));
            }
            imgHand.setSelected(false);
        }
    }

    public interface OnHandHolderListener {
        void onImageHandSelect();
    }
}
