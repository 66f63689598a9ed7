/*
 * Adds an open-video button to the document receiver's video bar. Clicking the button hides it and
 * forwards the click to the bar's listener, which must implement the nested
 * OnPadReceiverDocVdBarListener. After each showNorBtn call the hand image is hidden.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.ImageView;

import com.gensee.eschool.R;
import com.gensee.ui.holder.vdbar.DocReceiverVdBarHolder;
import com.gensee.ui.holder.vdbar.ReceiverVDBarHolder;
import com.gensee.utils.ResManager;

public class PadDocReceiverVdBarHolder extends DocReceiverVdBarHolder {

    private ImageView imgOpenVideo;

    public PadDocReceiverVdBarHolder(View rootView, Object data) {
        super(rootView, data);
    }

    @Override
    protected void initComp(Object data) {
        super.initComp(data);
        imgOpenVideo = (ImageView) findViewById(ResManager.getId("imgOpenVideo"));
        imgOpenVideo.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.imgOpenVideo) {
            v.setVisibility(View.GONE);
            // The cast requires any listener set on this bar to implement
            // OnPadReceiverDocVdBarListener, or the click throws ClassCastException.
            if (onVdBarListener != null) {
                ((OnPadReceiverDocVdBarListener) onVdBarListener).onOpenVideoClick(v);
            }
        }
    }

    @Override
    protected void showNorBtn(boolean bStart, boolean bShowNor) {
        super.showNorBtn(bStart, bShowNor);
        // Runs after the parent's logic, so the hand image stays hidden whatever showNorBtn
        // decided.
        setImageHandVisible(false);
    }

    public void setImgOpenVideoVisibility(boolean show) {
        imgOpenVideo.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setImgOpenVideoVisible(boolean isShow) {
        imgOpenVideo.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Listeners for this bar implement this interface to get the open-video click as well as the
     * base bar callbacks.
     */
    public static interface OnPadReceiverDocVdBarListener extends ReceiverVDBarHolder.OnVdBarListener {

        public void onOpenVideoClick(View view);
    }
}
