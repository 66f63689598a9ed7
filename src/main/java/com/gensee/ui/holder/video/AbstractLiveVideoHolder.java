package com.gensee.ui.holder.video;

import android.view.View;
import android.widget.RelativeLayout;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.ui.holder.IVDClickListener;

/**
 * Base for the live video area: the layout calls the screen makes on it and the room events it
 * follows. Subclasses own the video view and its float bars.
 */
public abstract class AbstractLiveVideoHolder extends BaseHolder {

    public AbstractLiveVideoHolder(View rootView, Object obj) {
        super(rootView, obj);
    }

    @Override
    protected void initComp(Object obj) {
    }

    /**
     * Moves the video area to the given place.
     */
    public void layout(RelativeLayout.LayoutParams params) {
        rootView.setLayoutParams(params);
    }

    /**
     * 3 shows the full-screen buttons, 1 and 2 the normal ones (1 with the hand button usable).
     */
    public void showVideoFloatBtn(int state) {
    }

    public void updateHand(String handTime, boolean isHand) {
    }

    public void setImageHandVisible(boolean visible) {
    }

    public void onMicOpen() {
    }

    public abstract void setVDListener(IVDClickListener listener);

    public abstract void onRoomJoinSuccess();

    public abstract void onRoomReconnect();

    public abstract void onStop();

    public abstract void onResume();

    public abstract void onDestroy();

    public abstract void setOrientation(int orientation);

    public abstract void showNormalScreen();

    public abstract void showFullScreen();

    public abstract void continueShowBtn();

    public abstract void delayDismissFloatBtns();

    public abstract void continueShowBottomBtns();

    public abstract void delayDismissFloatBottomBtns();

    public abstract void dismissOwnBtn();

    public abstract void dismisssFloatBtns();
}
