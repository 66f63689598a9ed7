/*
 * Adds live-room hooks to the document page: a current document id starting at 0, empty defaults
 * for reconnect, orientation and hand-raise updates, and a helper that puts the document view
 * below the video layout in their shared RelativeLayout.
 */
package com.gensee.ui.holder.doc;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.eschool.R;

public abstract class AbstractLiveDocHolder extends AbstractDocHolder {
    protected int curDocId;

    public AbstractLiveDocHolder(View view, Object param) {
        super(view, param);
        curDocId = 0;
    }

    public abstract void onRoomJoinSuccess();

    public void onRoomReconnect() {
    }

    public void setOrientation(int flag) {
    }

    /**
     * 将文档视图移到视频布局之下
     */
    protected void processSmallAndEffectPosition() {
        // If the document view is at or above the video layout's index, it is moved to the video's
        // index. For example, with video at 1 and document at 2, the document is reinserted at 1
        // and video shifts to 2, so the video draws over the document.
        if (rootView.getParent() != null) {
            RelativeLayout frameLayout = (RelativeLayout) rootView.getParent();
            int videoLayIndex = frameLayout.indexOfChild(frameLayout.findViewById(R.id.videoLayout));
            if (videoLayIndex <= frameLayout.indexOfChild(rootView)) {
                frameLayout.removeView(rootView);
                frameLayout.addView(rootView, videoLayIndex);
            }
        }
    }


    @Override
    public void onClick(View v) {
    }

    public void updateHand(String op, boolean isHand) {
    }

    /**
     * 大小屏可能需要区分
     *
     * @param visible
     */
    public void setImageHandVisible(boolean visible) {
    }

}
