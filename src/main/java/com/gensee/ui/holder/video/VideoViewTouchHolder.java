/*
 * Turns touches on the video area into brightness and volume changes, and into single- and
 * double-tap callbacks. onTouch copies the down event, then classifies the gesture once the finger
 * has travelled at least 10 px: mostly vertical, or otherwise horizontal. That choice holds until
 * up or cancel, which hide the overlay and reset state. Vertical travel is accumulated in
 * vertricalScroll and, every 50 px, handed to GSListener.compute, which changes window brightness
 * on the left third of the root view or music volume on the right third, but only while the
 * OnVideoViewTouchListener reports isTouch(). Horizontal moves call the overridable
 * horizonralScroll hook on each 60 px change in distance from the down point, and every event also
 * feeds a GestureDetector that reports taps.
 */
package com.gensee.ui.holder.video;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.ResManager;

/**
 * 视频点击事件焦点
 * 
 */
public class VideoViewTouchHolder extends BaseHolder implements View.OnTouchListener {
    /** 滑动量 */
    private final int VOLUME_SCROLL_PER = 50;
    /** 亮度滑动 */
    private final int BRIGHT_SCROLL_PER = 600;
    /** 最小滑动距离 */
    private final int MIN_SCROLL_LENGTH = 10;
    /** 未滑动 */
    public static final int UNKNOWN_SCROLL = 0;
    /** 垂直滑动 */
    public static final int VERTRICAL_SCROLL = 1;
    /** 水平滑动 */
    public static final int HORIZONTAL_SCROLL = 2;
    /** 滑动状态 */
    protected int nScrollState = UNKNOWN_SCROLL;

    /**
     * Overlay container shown while brightness or volume changes; onTouch hides it together with
     * both inner layouts on up or cancel.
     */
    private LinearLayout lyBrightVolume;
    private LinearLayout lyVolume;
    private ImageView ivVolume;
    private TextView tvVolume;
    private LinearLayout lyBright;
    private TextView tvBright;

    /**
     * Last touch position. While the gesture is unclassified it stays at the down point, so the 10
     * px test measures total travel; vertricalScroll updates it on each move.
     */
    private float lastMotionX = 0;
    private float lastMotinoY = 0;
    /**
     * Vertical travel accumulated since the last adjustment; it is positive when the finger moves
     * up, because it adds lastMotinoY minus the new y.
     */
    private float scrolY = 0;

    /** 监听器 */
    protected GestureDetector detector;
    /**
     * Kept as a field as well as inside the detector so that vertricalScroll can call compute
     * directly.
     */
    private GSListener gsListener;

    protected OnVideoViewTouchListener mOnVideoViewTouchListener;

    /** 屏幕触摸事件 */
    protected MotionEvent downEvent;

    /**
     * Horizontal offset from the down point at the last horizonralScroll call; reset to 0 on up or
     * cancel.
     */
    private int nLastHorizontalDis = 0;

    public VideoViewTouchHolder(View rootView, Object tag) {
        super(rootView, tag);
    }

    public void setOnVideoViewTouchListener(OnVideoViewTouchListener l) {
        mOnVideoViewTouchListener = l;
    }

    @Override
    protected void initData(Object tag) {
    }

    @Override
    protected void initComp(Object tag) {
        lyBrightVolume = (LinearLayout) findViewById(ResManager
                .getId("volume_bright_ly"));
        lyVolume = (LinearLayout) findViewById(ResManager.getId("volume_ly"));
        ivVolume = (ImageView) findViewById(ResManager.getId("volume_iv"));
        tvVolume = (TextView) findViewById(ResManager.getId("volume_tv"));
        lyBright = (LinearLayout) findViewById(ResManager.getId("bright_ly"));
        tvBright = (TextView) findViewById(ResManager.getId("bright_tv"));

        // The guard makes a repeated initComp keep the existing detector and listener.
        if (null == detector) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // The copy is taken with obtain because the framework may reuse the event it passes
            // in; its raw coordinates serve as the gesture's start point.
            downEvent = MotionEvent.obtain(event);
            lastMotionX = event.getX();
            lastMotinoY = event.getY();
            nScrollState = VideoViewTouchHolder.UNKNOWN_SCROLL;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (lyBrightVolume != null)
                lyBrightVolume.setVisibility(View.GONE);
            if (lyBright != null)
                lyBright.setVisibility(View.GONE);
            if (lyVolume != null)
                lyVolume.setVisibility(View.GONE);
            nScrollState = VideoViewTouchHolder.UNKNOWN_SCROLL;
            nLastHorizontalDis = 0;
            lastMotionX = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            // Example: disX 6 and disY 8 give a distance of 10, so the gesture is vertical; disX 8
            // and disY 6 make it horizontal, and ties also go horizontal. Below 10 it stays
            // unknown and is tested again on the next move.
            if (nScrollState == VideoViewTouchHolder.UNKNOWN_SCROLL) {
                float motionX = event.getX();
                float disY = Math.abs(event.getY()
                        - lastMotinoY);
                float disX = Math.abs(motionX - lastMotionX);
                Double distance = Math.sqrt(Math.pow(disY, 2.0)
                        + Math.pow(disX, 2.0));
                if (distance >= MIN_SCROLL_LENGTH) {
                    if (disY > disX) {
                        nScrollState = VideoViewTouchHolder.VERTRICAL_SCROLL;
                    } else {
                        nScrollState = VideoViewTouchHolder.HORIZONTAL_SCROLL;
                    }
                }
                detector.onTouchEvent(event);
                // Every branch returns true, consuming the event so this view keeps receiving the
                // rest of the gesture.
                return true;
            } else if (nScrollState == VideoViewTouchHolder.VERTRICAL_SCROLL) {
                vertricalScroll(event);
                detector.onTouchEvent(event);
                return true;
            } else {
                if (null != downEvent) {
                    // Example: down at raw x 100 and a move to 170 give 70, which is 70 from the
                    // last value of 0, so the hook fires and 70 is stored; the next call needs x
                    // 230 or 110.
                    int nCurHorizontalDis = (int) (event.getRawX() - downEvent.getRawX());
                    int nDisVal = nCurHorizontalDis - nLastHorizontalDis;
                    // 相差大于 60个像素 滑动
                    if (Math.abs(nDisVal) >= 60) {

                        horizonralScroll(event);

                        nLastHorizontalDis = nCurHorizontalDis;
                    }
                }
                detector.onTouchEvent(event);
                return true;
            }
        }
        // Down, up, cancel and other actions also reach the detector, so tap detection sees the
        // whole sequence.
        detector.onTouchEvent(event);
        return true;
    }

    private void vertricalScroll(MotionEvent event) {
        float motinoX = event.getX();
        float y = event.getY();
        // Example: three moves of 20 px upward add up to 60, which reaches 50, so compute receives
        // 60 and the sum restarts at 0.
        scrolY += lastMotinoY - y;
        // gsListener is set in initComp; the sum is cleared even when no down event exists, so
        // travel never carries over.
        if (null != gsListener && Math.abs(scrolY) >= VOLUME_SCROLL_PER) {
            if (null != downEvent)
                gsListener.compute(downEvent, event, motinoX - lastMotionX,
                        scrolY);
            scrolY = 0;
        }
        // Updated on every move so each delta is measured from the previous event, not from the
        // down point.
        lastMotionX = motinoX;
        lastMotinoY = y;

    }

    /**
     * 水平滑动
     * 
     * @param event
     */
    protected void horizonralScroll(MotionEvent event) {

    }

    /**
     * Handles taps for the detector and applies the brightness and volume changes that
     * vertricalScroll passes to compute.
     */
    private class GSListener extends GestureDetector.SimpleOnGestureListener {
        /** 硬件音量控制 */
        private AudioManager mAudioManager = null;

        /**
         * 最大音量
         */
        private int maxVolume = -1;

        private AudioManager getAuidoManager() {
            // maxVolume is filled only here, so setVolume calls getCurVolume first to make sure
            // both are set before it uses them.
            if (mAudioManager == null) {

                mAudioManager = (AudioManager) getContext().getSystemService(
                        Context.AUDIO_SERVICE);
                // 最大音量
                maxVolume = mAudioManager
                        .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            }
            return mAudioManager;
        }

        /**
         * 获得当前音量
         * 
         * @return
         */
        private int getCurVolume() {
            return getAuidoManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        /**
         * 显示亮度
         */
        private void showBrightView() {
            lyBrightVolume.setVisibility(View.VISIBLE);
            lyVolume.setVisibility(View.GONE);
            lyBright.setVisibility(View.VISIBLE);
        }

        /**
         * 显示音量
         */
        private void showVolumeView() {
            lyBrightVolume.setVisibility(View.VISIBLE);
            lyVolume.setVisibility(View.VISIBLE);
            lyBright.setVisibility(View.GONE);
        }

        /**
         * 静音
         */
        private void muteVolume() {
            tvVolume.setText(ResManager.getStringId("mute_volume"));
            ivVolume.setSelected(true);
        }

        /**
         * 音量
         * 
         * @param per
         */
        private void onVolume(int per) {
            tvVolume.setText(per + "%");
            ivVolume.setSelected(false);
        }

        /**
         * 亮度
         * 
         * @param per
         */
        private void onBright(int per) {
            tvBright.setText(per + "%");
        }

        private void setVolume(int per) {
            int curVolume = getCurVolume();

            // The percentage shown is the level before this step's change. Example: volume 5 of 15
            // gives 33%; a result of 0 shows the mute text and selects the icon instead.
            int ans = (curVolume * 100) / maxVolume;
            if (ans <= 0) {
                muteVolume();
            } else {
                onVolume(ans);
            }

            // per counts volume steps. Example: at 14 of 15 with per 3 the sum 17 is clamped to
            // 15; at 15 already the method returns without setting anything.
            int newVolume = curVolume + per;
            if (newVolume < 0) {
                if (curVolume == 0) {
                    return;
                }
                newVolume = 0;
            } else if (newVolume > maxVolume) {
                if (curVolume == maxVolume) {
                    return;
                }
                newVolume = maxVolume;
            }

            // Flags of 0 change the music stream without showing the system volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume,
                    0);
        }

        public void compute(MotionEvent e1, MotionEvent e2, float disX,
                float disY) {
            if (null == mOnVideoViewTouchListener
                    || false == mOnVideoViewTouchListener.isTouch()) {
                return;
            }

            float firstX = e1.getRawX();
            float sencodX = e2.getRawX();
            // Both the start and current points must lie in the same outer third. Example: width
            // 900 means left below 300 and right above 600; touches in the middle band change
            // nothing.
            int width = rootView.getWidth();
            float third = width / 3.0f;
            if (firstX < third && sencodX < third) {// 屏幕左侧， 亮度触摸

                showBrightView();
                setBrightness(disY / BRIGHT_SCROLL_PER);
            } else if (firstX > (width - third) && sencodX > (width - third)) { // 屏幕右侧，
                                                                                // 音量触摸

                showVolumeView();
                // The cast binds before the division, so 60 px gives 60 / 50 = 1 step, and less
                // than 50 px gives 0.
                setVolume((int) disY / VOLUME_SCROLL_PER);
            }
        }

        private void setBrightness(float per) {
            float appScreenBrightness = getAppScreenBrightness();
            // A window value of -1 means no override is set, so the system setting, which runs 0
            // to 255, is scaled to the 0 to 1 range.
            if (appScreenBrightness == -1) {
                appScreenBrightness = getScreenBrightness() / 255.0f;
            }
            // Like the volume, the percentage shown is the level before this change.
            int temp = (int) (appScreenBrightness * 100.0f);
            onBright(temp);
            float addAns = appScreenBrightness + per;

            // Clamped to 0 to 1. Example: 0.95 plus 0.1 becomes 1.0; at 1.0 already the method
            // returns without writing.
            if (addAns < 0.0f) {
                if (appScreenBrightness == 0.0f) {
                    return;
                }
                addAns = 0.0f;
            } else if (addAns > 1.0f) {
                if (appScreenBrightness == 1.0f) {
                    return;
                }
                addAns = 1.0f;
            }

            setScreenBrightness(addAns);
        }

        /**
         * 获取当前界面亮度
         * 
         * @return 获取失败返回-1
         */
        private float getAppScreenBrightness() {
            try {
                // A context that is not an Activity throws here and is caught, returning -1, the
                // same as an unset window value.
                Window window = ((Activity) getContext()).getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                float screenBrightness = attributes.screenBrightness;

                return screenBrightness;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return -1;
        }

        /**
         * 获取系统亮度
         * 
         * @return 未设置时返回-1
         */
        private int getScreenBrightness() {
            ContentResolver resolver = getContext().getContentResolver();
            // -1 is returned when the setting is absent.
            return Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS, -1);
        }

        private void setScreenBrightness(float brightness) {
            Window window = ((Activity) getContext()).getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Changes only this window's brightness, not the system setting.
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mOnVideoViewTouchListener != null)
                mOnVideoViewTouchListener.onVideoViewSingleClick();
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (mOnVideoViewTouchListener != null)
                mOnVideoViewTouchListener.onVideoViewDoubleClick();
            return true;
        }

    }

    /**
     * isTouch gates compute, so returning false turns brightness and volume gestures off while
     * taps are still reported.
     */
    public interface OnVideoViewTouchListener {
        public void onVideoViewDoubleClick();

        public void onVideoViewSingleClick();

        public boolean isTouch();
    }

}
