package com.gensee.net;

import android.content.Context;

import com.gensee.entity.LoginResEntity;

/**
 * Room login of the live player: runs AbsRoomSite's access and login steps and reports the login
 * result or the error code to its callback. A cleared callback (setCallback(null)) drops any
 * result still on its way.
 */
public class RtmpReq extends AbsRoomSite {

    public interface Callback {
        void onResult(LoginResEntity entity);

        void onErr(int errCode);
    }

    private volatile Callback callback;

    public RtmpReq(Context context, Callback callback) {
        super(context);
        this.callback = callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onLoginEnd(LoginResEntity entity) {
        Callback cb = callback;
        if (cb != null) {
            cb.onResult(entity);
        }
    }

    @Override
    protected void onErr(int errCode) {
        Callback cb = callback;
        if (cb != null) {
            cb.onErr(errCode);
        }
    }
}
