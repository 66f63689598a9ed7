/*
 * A FrameLayout that holds one preview child: a LocalVideoView drawing to a surface, or a
 * LocalTextureVideoView drawing to a texture, with the texture one as the default. Every camera
 * call goes to whichever child is current. The layout registers itself as the child's camera-info
 * listener, which is how it learns the preview size, and it passes each event on to the listener
 * the app set. When its own size or the preview size changes, it posts updateParam. That method
 * enlarges the child to cover the whole frame at the preview's aspect ratio and centres it with
 * margins, which are negative where the child overflows. switchPreview builds a new child, which
 * gets only this class as its listener.
 */
package com.gensee.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.utils.GenseeLog;
import com.gensee.videoparam.IVideoCoreInterface;
import com.gensee.videoparam.OnVideoHardEncodeDataCallback;
import com.gensee.view.beauty.IGSLocalVideoView;

/**
 * 支持切换预览，预览有两种方式Surface 和TextureView，这两个预览方式功能一致
 */
public class LocalVideoViewEx extends FrameLayout implements IGSLocalVideoView, ILocalVideoView.OnCameraInfoListener{
    private static final String TAG = "LocalVideoViewEx";
    /**
     * These are the values switchPreview accepts. addPreviewView treats 1 as the surface preview
     * and any other value as the texture preview.
     */
    public static final int PREVIEW_SURFACE = 1;
    public static final int PREVIEW_TEXTURE = 2;

    /**
     * This is the current child. The constructor sets it, so it is not null once construction is
     * done.
     */
    private IGSLocalVideoView mVideoView;
    /**
     * The last size of this layout seen by onSizeChanged, used as the area the preview must cover.
     */
    private int mW, mH;
    /**
     * The last preview size reported through onPreviewSize. Until the first report both are 0, and
     * updateParam then changes nothing.
     */
    private int mVideoW, mVideoH;

    public LocalVideoViewEx(Context context) {
        this(context, null);
    }

    public LocalVideoViewEx(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LocalVideoViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addPreviewView(PREVIEW_TEXTURE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        GenseeLog.d(TAG, "onSizeChanged w = " + w + " h = " + h + " mW = " + mW + " mH = " + mH);
        // Only a real change does anything. The update is posted so the child's layout params
        // change after the current layout pass rather than in the middle of it.
        if (mW != w || mH != h) {
            mW = w;
            mH = h;
            post(new Runnable() {
                @Override
                public void run() {
                    updateParam();
                }
            });
        }
    }
    /**
     * One params object is shared by addView and updateParam. It starts as MATCH_PARENT, so the
     * child fills the frame until both sizes are known.
     */
    private FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);

    // scale the preview to cover the whole view, keeping it centered
    private  void updateParam(){
        GenseeLog.d("LocalVideoViewEx", "updateParam "+" mVideoW="+mVideoW+" mVideoH="+mVideoH+" mW="
                +mW+" mH="+mH+" videoView="+mVideoView);
        // Worked example with a 1080x1920 view and a 1280x720 preview: scaleW is 0.84375 and
        // scaleH is about 2.667, so c is 2.667. The child becomes 3413x1920 with left and right
        // margins of (1080-3413)/2 = -1166 and top and bottom margins of 0, so the frame crops the
        // sides.
        if(mW > 0 && mH > 0 && mVideoH>0 && mVideoW>0){
            float scaleW = mW*1.0f / mVideoW;
            float scaleH = mH*1.0f / mVideoH;
            // Choosing the larger scale fills the frame and crops the preview, rather than fitting
            // it with empty bars.
            float c = scaleW>scaleH?scaleW : scaleH;
            params.width = (int)(mVideoW*c);
            params.height= (int)(mVideoH*c);
            params.leftMargin = params.rightMargin = (mW - params.width)/2;
            params.bottomMargin = params.topMargin = (mH - params.height)/2;
            if(null != mVideoView){
                updateViewLayout((View)mVideoView, params);
            }
        }
    }



    public void switchPreview(int pre) {
        GenseeLog.d(TAG, "switchPreview type" + pre);
        // Asking for the type already in use does nothing, and any value other than the two
        // constants is ignored.
        if (pre == PREVIEW_SURFACE && !(mVideoView instanceof LocalVideoView)) {
            addPreviewView(PREVIEW_SURFACE);
        } else if (pre == PREVIEW_TEXTURE && !(mVideoView instanceof LocalTextureVideoView)) {
            addPreviewView(PREVIEW_TEXTURE);
        }
    }

    private void addPreviewView(int pre) {
        // The old child is detached here, and only the new child receives later forwarded calls.
        if (getChildCount() > 0) {
            removeAllViews();
        }
        Context context = getContext();
        mVideoView = pre == 1 ? new LocalVideoView(context) : new LocalTextureVideoView(context);
        mVideoView.setOnCameraInfoListener(this);
        // The new child is added with the shared params, so it takes the size last worked out by
        // updateParam.
        addView((View) mVideoView, params);
    }

    @Override
    public void setVideoCore(IVideoCoreInterface videoCore) {
        mVideoView.setVideoCore(videoCore);
    }

    @Override
    public void setHardEncodeDataCallback(OnVideoHardEncodeDataCallback hardEncodeDataCallback) {
        mVideoView.setHardEncodeDataCallback(hardEncodeDataCallback);
    }

    @Override
    public void setFps(int fps) {
        mVideoView.setFps(fps);
    }

    @Override
    public void setBitRate(int bitRate) {
        mVideoView.setBitRate(bitRate);
    }

    @Override
    public void switchFlashOnOrOff(boolean isOpen) {
        mVideoView.switchFlashOnOrOff(isOpen);
    }

    @Override
    public boolean isSupportFlashOnOrOff() {
        return mVideoView.isSupportFlashOnOrOff();
    }

    @Override
    public void focusOnTouch(double x, double y, int areaWidth, int areaHeight, int canvasWidth, int canvasHeight) {
        mVideoView.focusOnTouch(x, y, areaWidth, areaHeight, canvasWidth, canvasHeight);
    }

    @Override
    public boolean isSupportFocusAuto() {
        return mVideoView.isSupportFocusAuto();
    }

    @Override
    public void reOpenCamera(){
        if(null != mVideoView){
            mVideoView.reOpenCamera();
        }

    }
    @Override
    public boolean isCameraSwitchEnable() {
        return mVideoView.isCameraSwitchEnable();
    }

    @Override
    public void doCameraSwitch() {
        mVideoView.doCameraSwitch();
    }

    @Override
    public int getOrientation() {
        return mVideoView.getOrientation();
    }

    @Override
    public void setOrientation(int s) {
        mVideoView.setOrientation(s);
    }

    @Override
    public boolean isHolderCreated() {
        return mVideoView.isHolderCreated();
    }


    @Override
    public boolean close() {
        return mVideoView.close();
    }

    @Override
    public boolean open(Object object, IVideoCoreInterface videoCore) {
        return mVideoView.open(object, videoCore);
    }

    @Override
    public Camera getCamera() {
        return mVideoView.getCamera();
    }

    @Override
    public void setHardEncode(boolean hardEncode) {
        mVideoView.setHardEncode(hardEncode);
    }

    @Override
    public boolean isVideoHardEncode() {
        return mVideoView.isVideoHardEncode();
    }

    @Override
    public void setVideoSize(int w, int h) {
        mVideoView.setVideoSize(w, h);
    }

    @Override
    public void setOnCameraPermissionListener(ILocalVideoView.OnCameraPermissionListener l) {
        mVideoView.setOnCameraPermissionListener(l);
    }

    /**
     * The app's listener receives every event the child reports. When it is null the events are
     * dropped, but onPreviewSize still updates the layout.
     */
    private ILocalVideoView.OnCameraInfoListener onAppCameraInfoListener;

    /**
     * This is not passed to the child, because the child's listener has to stay this object so
     * preview sizes reach updateParam.
     */
    @Override
    public void setOnCameraInfoListener(ILocalVideoView.OnCameraInfoListener l) {
        onAppCameraInfoListener = l;
    }

    @Override
    public void onCameraInfo(Camera camera, Camera.CameraInfo camInfo, int orientation) {
        if (null != onAppCameraInfoListener) {
            onAppCameraInfoListener.onCameraInfo(camera, camInfo, orientation);
        }
    }

    @Override
    public void onCameraOpen(boolean open) {
        if (null != onAppCameraInfoListener) {
            onAppCameraInfoListener.onCameraOpen(open);
        }
    }

    @Override
    public void onManualFocus(boolean isFocus) {
        if (null != onAppCameraInfoListener) {
            onAppCameraInfoListener.onManualFocus(isFocus);
        }
    }

    @Override
    public void onPreviewSize(int w, int h) {
        GenseeLog.d("LocalVideoViewEx", "onPreviewSize w="+w+" mVideoW="+mVideoW+" h="+h+" mVideoH="+mVideoH);
        // A repeated, identical size is ignored, and the app is not told about it. The app hears
        // of a change at once, on the caller's thread, while the layout update is posted.
        if(w != mVideoW || h != mVideoH){
            mVideoW = w;
            mVideoH = h;
            post(new Runnable() {
                @Override
                public void run() {
                    GenseeLog.d("LocalVideoViewEx","onPreviewSize "+" mVideoW="+mVideoW+" mVideoH="+mVideoH);
                    updateParam();
                }
            });

            if (null != onAppCameraInfoListener) {
                onAppCameraInfoListener.onPreviewSize(w, h);
            }
        }


    }

    @Override
    public void release() {
        mVideoView.release();
    }

    /**
     * 设置显示在最顶层，仅对Surface预览有效
     *
     * @param onTop
     */
    public void setZOrderOnTop(boolean onTop) {
        // Z-order only applies to the surface child. With the texture child the call does nothing.
        if (mVideoView instanceof LocalVideoView) {
            ((LocalVideoView) mVideoView).setZOrderOnTop(onTop);
        }
    }

    /**
     * 仅对Surface预览有效
     *
     * @param isMediaOverlay
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        if (mVideoView instanceof LocalVideoView) {
            ((LocalVideoView) mVideoView).setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    @Override
    public void forceKeyFrame() {
        mVideoView.forceKeyFrame();
    }
}
