/*
 * Adds an open-document button to the video receiver bar. initComp finds the button and registers
 * this holder as its click handler. onClick hides the button and forwards the click to the bar
 * listener. The overrides of showAttendeeButtons and showNorBtn hide the hand image after the base
 * class has set up its buttons.
 */
package com.gensee.ui.holder.pad;

import android.view.View;
import android.widget.ImageView;

import com.gensee.eschool.R;
import com.gensee.ui.holder.video.VideoReceiverVdBarHolder;
import com.gensee.utils.ResManager;

public class PadVideoReceiverVdBarHolder extends VideoReceiverVdBarHolder {

    private ImageView imgOpenDoc;

    public PadVideoReceiverVdBarHolder(View root, Object data) {
        super(root, data);
    }

    @Override
    protected void initComp(Object obj) {
        super.initComp(obj);
        imgOpenDoc = (ImageView) findViewById(ResManager.getId("imgOpenDoc"));
        imgOpenDoc.setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        int viewId = v.getId();
        if (viewId == R.id.imgOpenDoc) {
            v.setVisibility(View.GONE);
            // The cast requires the listener set on this bar to implement
            // OnPadReceiverVideoBarListener; any other listener type would throw
            // ClassCastException here.
            if (onVdBarListener != null) {
                ((OnPadReceiverVideoBarListener) onVdBarListener).onOpenDocClick(v);
            }
        }
    }

    @Override
    public void showAttendeeButtons() {
        super.showAttendeeButtons();
        // Runs after the base call, so the hand image stays hidden whatever the base class made
        // visible.
        setImageHandVisible(false);
    }

    /**
     * 是否显示打开文档按钮
     *
     * @param isShow true：显示；false：隐藏
     */
    public void setImgOpenDocVisibility(boolean isShow) {
        imgOpenDoc.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Has the same effect as setImgOpenDocVisibility.
     */
    public void setImgOpenDocVisible(boolean isShow) {
        imgOpenDoc.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void showNorBtn(boolean isPlaying, boolean enable) {
        super.showNorBtn(isPlaying, enable);
        setImageHandVisible(false);
    }

    public interface OnPadReceiverVideoBarListener extends OnReceiverVideoBarListener {

        void onOpenDocClick(View view);
    }
}
