package com.gensee.ui.holder.chat;

import android.view.View;
import android.widget.TextView;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.ResManager;

/**
 * "N new messages" badge over a list (root new_msg_ly, text new_msg_tv). A tap hides it and asks
 * the list to jump to the newest messages.
 */
public class NewMsgHolder extends BaseHolder {

    private TextView tvNewMsg;
    private OnNewMsgListener onNewMsgListener;

    public NewMsgHolder(View rootView, Object data) {
        super(rootView, data);
    }

    public void setOnNewMsgListener(OnNewMsgListener onNewMsgListener) {
        this.onNewMsgListener = onNewMsgListener;
    }

    @Override
    protected void initComp(Object data) {
        tvNewMsg = (TextView) findViewById(ResManager.getId("new_msg_tv"));
        rootView.setOnClickListener(this);
        rootView.setVisibility(View.GONE);
    }

    @Override
    protected void initData(Object data) {
    }

    /**
     * Shown only with a positive count.
     */
    public void setNewMsg(final boolean isShow, final int count) {
        post(new Runnable() {
            @Override
            public void run() {
                if (isShow && count > 0) {
                    tvNewMsg.setText(String.format(getString(ResManager.getStringId("gs_new_msg_count")), count));
                    rootView.setVisibility(View.VISIBLE);
                } else {
                    rootView.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        rootView.setVisibility(View.GONE);
        if (onNewMsgListener != null) {
            onNewMsgListener.onNewMsgClick();
        }
    }

    public interface OnNewMsgListener {
        void onNewMsgClick();
    }
}
