// Stand-in for the replay (VOD) player engine and its replay server, which can't be had. It opens
// the replay that the PlayParams name through the site login of the live player (net.RtmpReq ->
// SiteHandler on LocalServer), then keeps the play state and the speed in memory. No media is
// fetched, decoded or shown.
package com.gensee.player;

import android.content.Context;

import com.gensee.entity.InitParam;
import com.gensee.entity.LoginResEntity;
import com.gensee.net.RtmpReq;

public class VodPlayer {
    public static final int STATE_IDLE = 0;
    public static final int STATE_OPENING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_STOPPED = 3;

    /** Called on the login's thread, as the engine's callbacks are. */
    public interface OnVodPlayListener {
        void onInit(String subject);

        void onErr(int errCode);
    }

    private static volatile VodPlayer current;

    private volatile int state = STATE_IDLE;
    private volatile float speed = 1.0f;
    private RtmpReq req;

    public VodPlayer() {
        current = this;
    }

    /** The last created player. */
    public static VodPlayer current() {
        return current;
    }

    public void play(Context context, InitParam param, final OnVodPlayListener listener) {
        state = STATE_OPENING;
        req = new RtmpReq(context, new RtmpReq.Callback() {
            @Override
            public void onResult(LoginResEntity entity) {
                state = STATE_PLAYING;
                listener.onInit(entity.getWebcastSubject());
            }

            @Override
            public void onErr(int errCode) {
                state = STATE_IDLE;
                listener.onErr(errCode);
            }
        });
        req.setbAttendeeOnly(true);
        req.initWithGensee(param);
    }

    public int getState() {
        return state;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public void stop() {
        if (req != null) {
            req.setCallback(null);
        }
        state = STATE_STOPPED;
    }
}
