/*
 * Keeps a floating preview of the local camera inside a parent RelativeLayout, together with a
 * microphone level meter and the camera and microphone invite dialogs. The window's position lives
 * in the left/top margin pair portraitLeft and portraitTop, which drag handling, default
 * placement, centering and re-attachment all read and write. Touches move the window within the
 * parent's bounds, a short tap on the close icon is routed to onClick directly, and a gesture
 * detector toggles a border that hides itself after 3 s. Invite answers go to the PlayerLive
 * singleton, and removeView/restoreView detach and re-attach the window, with bRemoveFlag blocking
 * layout work in between.
 */
package com.gensee.ui.holder.pad;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.R;
import com.gensee.permission.PermissionUtils;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PadReceiverActivity;
import com.gensee.ui.holder.BaseHolder;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;
import com.gensee.view.ILocalVideoView;
import com.gensee.view.LocalTextureVideoView;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The holder's rootView is the movable preview window; the data object passed in must be the
 * RelativeLayout that holds it, because it is cast to that type.
 */
public class PadReceiverLocalVideoHolder extends BaseHolder implements ILocalVideoView.OnCameraPermissionListener, View.OnTouchListener  {
    private String TAG = "PadReceiverLocalVideoHolder";
    
    private LocalTextureVideoView       localTextureVideoView;
    private ImageView                   ivClose;
    private Timer timer;
    private RelativeLayout.LayoutParams portraitLayoutParams;
    /**
     * Built once, on the first landscape layout, and reused after that, so later changes to the
     * screen width do not resize the preview.
     */
    private RelativeLayout.LayoutParams landScapeLayoutParams;
    
    private GestureDetector detector;
    private GSListener gsListener;
    private PadMyMicholder mPadMicHolder;
    private RelativeLayout rlBorder;
    private RelativeLayout parentRootView;    
    
    /**
     * Current left and top margins of rootView in the parent, used in both orientations despite
     * the name; they start at -1 and change only through default placement, dragging or centering.
     */
    private int portraitLeft = -1;
    private int portraitTop = -1;
    /**
     * Largest movement in pixels, on each axis, between down and up for the touch to still count
     * as a tap on the close icon.
     */
    private static int SINGLE_CLICK_DISTANCE = 10;
    private int nDownx;
    private int nDowny;
    private long nDownTimeStamp;
     private static int SINGLE_CLICK_TIME_INTERVER = 300; // 单位：毫秒
    
    /*
     * 隐藏边框的Runnable
     */
    private Runnable dismissRunnable = new Runnable() {

        @Override
        public void run() {
            showBorder(false);
        }
    };
    public PadMyMicholder getPadMyMicholder(){
        return mPadMicHolder;
    }

    public PadReceiverLocalVideoHolder(View rootView, Object data) {
        super(rootView, data);
        // initComp assigns the same parent again from its own argument; a data object that is not
        // a RelativeLayout fails here with a cast error.
        parentRootView = (RelativeLayout)data;
    }
    
    /*
     * 延时隐藏边框
     */
    private void delayDismissRunnable() {
        // Removing before posting leaves at most one pending hide, so each call restarts the 3000
        // ms countdown instead of stacking hides.
        removeCallbacks(dismissRunnable);
        postDelayed(dismissRunnable, 3000);
    }
    
    /**
     * Showing schedules a hide after 3 s; a repeated show restarts the delay. Hiding removes the
     * pending hide.
     */
    private void showBorder(boolean flag) {
        rlBorder.setVisibility(flag ? View.VISIBLE : View.GONE);
        if (flag) {
            delayDismissRunnable();
        } else {
            removeCallbacks(dismissRunnable);
        }

    }

    @Override
    protected void initData(Object data) {

    }
    
    @Override
    public void onCameraPermission() {
        // The check is posted to the holder's queue; a dialog appears only when the CAMERA
        // permission is missing, and otherwise nothing happens.
        post(new Runnable() {
            
            @Override
            public void run() {
                if (!GenseeUtils.checkPackagePermission(getContext(), "android.permission.CAMERA")) {
                    ((BaseActivity)getContext()).showCancelErrMsg(getString(R.string.package_no_camera_perssmion), getString(R.string.sure));
                    return;
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Stops accepting the camera and hides the whole window; onTouch also calls this directly
        // when it detects a tap on the close icon.
        if (v.getId() == R.id.receiverLocalVideoCloseIv) {
            PlayerLive.getIns().acceptOpenCamera(false);
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initComp(Object data) {
        localTextureVideoView = (LocalTextureVideoView)findViewById(ResManager.getId("receiverlocalvideoview"));
        localTextureVideoView.setOnCameraPermissionListener(this);
        ivClose = (ImageView)findViewById(ResManager.getId("receiverLocalVideoCloseIv"));
        ivClose.setOnClickListener(this);
        // The detector is created only once, so calling initComp again keeps the existing
        // listener.
        if (detector == null) {
            gsListener = new GSListener();
            detector = new GestureDetector(getContext(), gsListener);
        }
        // The listener sits on the whole rootView, so a drag starting anywhere on the preview
        // moves it.
        rootView.setOnTouchListener(this);
        rlBorder = (RelativeLayout) findViewById(R.id.border_rl);
       
        parentRootView = (RelativeLayout)data;
        // The mic holder wraps a view from the parent layout, not from rootView, and is given the
        // same video view so the two stay linked.
        mPadMicHolder = new PadMyMicholder(parentRootView.findViewById(R.id.pad_mic_rel), false);
        mPadMicHolder.setLocalTextureVideoView(localTextureVideoView);
        
    }

    public void setLocalTextureVideoView() {
        PlayerLive.getIns().setLocalTextureVideoView(localTextureVideoView);
    }
    
    public void setOrientation(int orientation) {        
        // The capture orientation is updated even when the camera is closed or the window is
        // detached; only the layout work below is skipped in those cases.
        localTextureVideoView.setOrientation(GenseeUtils.getVideoCaptureOrientation(orientation));
        if (!PlayerLive.getIns().isVideoCameraOpen() || bRemoveFlag) {
            return;
        }
        
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setPotraitLayoutParams();
        } else {
            setLandScapeParams();
        }
        initDefaultPosition();
    }

    /**
     * Sizes the preview for portrait. With width 300: the 4:3 height is 400, the 16:9 height is
     * 168, and the margin is (400-168)/2 = 116, so the view is 168 tall with -116 top and bottom
     * margins. The border gets 168/2.3 = 73.
     */
    private void setPotraitLayoutParams() {
        if (portraitLayoutParams == null) {
            portraitLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            portraitLayoutParams.width = GenseeUtils.getWidth3to10Rate(getContext());
            int height = portraitLayoutParams.width * 4 / 3;
            int newheight = portraitLayoutParams.width * 9 / 16;
            int hmargin = (height - newheight) / 2;
            
            portraitLayoutParams.height = newheight;
            portraitLayoutParams.topMargin = - hmargin;
            portraitLayoutParams.bottomMargin = - hmargin;
            // Anchors the preview to the bottom of the window's layout; these params are cached,
            // so this rule is added only once.
            portraitLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
        }
        
        localTextureVideoView.setLayoutParams(portraitLayoutParams);        
        RelativeLayout.LayoutParams relparamsBoader = (RelativeLayout.LayoutParams)rlBorder.getLayoutParams();
        // The border is kept at a fixed fraction of the preview height; integer truncation drops
        // the fraction.
        relparamsBoader.height = (int)(portraitLayoutParams.height / 2.3);
        rlBorder.setLayoutParams(relparamsBoader);        
    }
    
    /**
     * Sizes the preview for landscape: 20% of the screen width at 4:3. On a 1000 px wide screen
     * that gives width 200 and height 150, and the border gets 150/2.3 = 65.
     */
    private void setLandScapeParams() {
        if (landScapeLayoutParams == null) {
            landScapeLayoutParams = new RelativeLayout.LayoutParams(localTextureVideoView.getLayoutParams());
            landScapeLayoutParams.width = (int)(0.2 * getContext().getResources().getDisplayMetrics().widthPixels);
            int height = landScapeLayoutParams.width * 3 / 4;
            int newheight = landScapeLayoutParams.width * 9 / 16;
            int hmargin = (height - newheight) / 2;
            landScapeLayoutParams.height = height;

        }
        localTextureVideoView.setLayoutParams(landScapeLayoutParams);                
        RelativeLayout.LayoutParams relparamsBoader = (RelativeLayout.LayoutParams)rlBorder.getLayoutParams();
        relparamsBoader.height = (int)(landScapeLayoutParams.height / 2.3);
        rlBorder.setLayoutParams(relparamsBoader);          
    }
    
    /**
     * In portrait the window moves to left 0 and keeps its current top. In landscape, localheight
     * is the 16:9 height for getWidth3to10Rate's width. Example: width 300 gives localheight 168;
     * with a 1920 px screen width, left is (1920-168)/2 = 876. With screen height 1080 and the
     * bottom dimension 40, top is 1080-168-40-40 = 832.
     */
    public void initDefaultPosition() {
        if (((Activity) getContext()).getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
            portraitLeft =  0;
        }
        else{
            //FIXME,适配不同手机的尺寸？
            int parentWidth = ((PadReceiverActivity)getContext()).getScreenWidth();
            int localWidth = GenseeUtils.getWidth3to10Rate(getContext());
            int localheight = localWidth * 9 / 16;
            
            portraitLeft = (parentWidth - localheight)/2;
            portraitTop = getContext().getResources().getDisplayMetrics().heightPixels - localheight - getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_small_show_bottom)
                                          - getContext().getResources().getDimensionPixelSize(R.dimen.fullscreen_small_show_bottom);
        }
        // Writing the margins also resets the width and height to WRAP_CONTENT, which undoes the
        // 1x1 size set by show(false).
        setPosition();
    }
    
   
    /**
     * Runs on the holder's queue and does nothing while the window is detached. It sizes and
     * places the window, then shows the border and the window; the last call only restarts the 3 s
     * hide that showBorder already scheduled.
     */
    public void onVideoOpen() {
        post(new Runnable() {
            
            @Override
            public void run() {
                if (bRemoveFlag) {
                    return;
                }
                if (((Activity) getContext()).getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                    setPotraitLayoutParams();
                } else {
                    setLandScapeParams();
                }                
                initDefaultPosition();
                showBorder(true);
                show(true);
                delayDismissRunnable();
            }
        }); 
    }

    @Override
    public void show(boolean isshow) {
        if (!isshow) {
            if (rootView.getParent() != null) {
                RelativeLayout.LayoutParams params = (LayoutParams)rootView.getLayoutParams();
                params.width = 1;
                params.height = 1;
                rootView.setLayoutParams(params);
            }
        }
        else
            super.show(isshow);
    }
    
    private void setPosition() {
        setMovePosition();
    }
    
    /**
     * rootView must have RelativeLayout params, because they are cast; only the margins place the
     * window, and no alignment rules are set here.
     */
    private void setMovePosition() {
        RelativeLayout.LayoutParams params = (LayoutParams)rootView.getLayoutParams();
        params.leftMargin = portraitLeft;
        params.topMargin = portraitTop;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;
        rootView.setLayoutParams(params);
    }

    /**
     * Raw screen coordinates of the previous touch point; each move adds the difference to the
     * margins.
     */
    private int lastLeft = 0;
    private int lastTop = 0;
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Raw coordinates are used because the view moves under the finger, which would make
            // view-local coordinates drift.
            lastLeft = (int)event.getRawX();
            lastTop = (int)event.getRawY();
            //当返回值为false时，消息事件会继续向父View传递，没机会记录单击操作的起始点
            nDownx = lastLeft;
            nDowny = lastTop;
            nDownTimeStamp = Calendar.getInstance().getTimeInMillis();     
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            break;
        case MotionEvent.ACTION_MOVE:
            int dx = (int)event.getRawX();
            int dy = (int)event.getRawY();
            // Example: lastLeft 500 and a move to 520 add 20 to portraitLeft.
            int lefDt = dx - lastLeft;
            int topDt = dy - lastTop;
            portraitLeft += lefDt;
            // Clamped to the parent's right and bottom edges. Example: parent right 1000, window
            // width 200 and a new left of 850 give a left of 800.
            if (portraitLeft < 0)
                portraitLeft = 0;
            
            if(portraitLeft + rootView.getWidth() > parentRootView.getRight())
                portraitLeft = parentRootView.getRight() - rootView.getWidth();
            
            portraitTop += topDt;
            if (portraitTop < 0)
                portraitTop = 0;
            
            if(portraitTop + rootView.getHeight() > parentRootView.getBottom())
                portraitTop = parentRootView.getBottom() - rootView.getHeight();
            
            lastLeft = dx;
            lastTop = dy;
            setMovePosition();
            break;
        case MotionEvent.ACTION_POINTER_UP:
            break;
        case MotionEvent.ACTION_CANCEL: 
        case MotionEvent.ACTION_UP:
            // The close check runs only while the border, and with it the icon, is visible. A
            // release within 10 px and 300 ms of the down counts as a tap. Example: down at
            // (100,100) and up at (106,95) after 200 ms qualifies, while up at (115,100) does not.
            // The down point must also lie inside the icon's screen rectangle.
            if(rlBorder.getVisibility() == View.VISIBLE){
                /**
                 * 在隐藏摄像头边框的状态下，点击屏幕，边框就靠事件传递显示出来了
                 * 当在显示摄像头边框的状态下，点击关闭按钮，被画布上消息监听器优先级抢占了，先显示出边框再隐藏掉了
                 * 所以修改成了：当面控件获取用户触摸事件时，如果判断成是点击事件，直接把消息给关闭按钮，当次消息不再让父View获取
                 */
                int dx2 = (int) event.getRawX();
                int dy2 = (int) event.getRawY();
                long nPreTimeStamp = Calendar.getInstance().getTimeInMillis();
                if(Math.abs(dx2-nDownx)<=SINGLE_CLICK_DISTANCE && Math.abs(dy2-nDowny)<=SINGLE_CLICK_DISTANCE && nPreTimeStamp-nDownTimeStamp<=SINGLE_CLICK_TIME_INTERVER){
                    int[] location = new int[2];  
                    ivClose.getLocationOnScreen(location);
                    if(nDownx >= location[0] && nDownx <=location[0]+ivClose.getWidth())
                       if(nDowny>= location[1] && nDowny<=location[1]+ivClose.getHeight()){
                         onClick(ivClose);
                       }
                }
            }
            break;
        }
        // The detector sees every event after the manual handling, so a tap also toggles the
        // border through GSListener.
        detector.onTouchEvent(event);
        return true;
    }
    
    public LocalTextureVideoView getlocalTextureVideoView(){
        return localTextureVideoView;
    }
    
    /**
     * A single tap flips the border: a visible border hides at once, and a hidden one shows and
     * schedules its own 3 s hide. The false return does not matter, because onTouch always returns
     * true.
     */
    private class GSListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapUp(MotionEvent e) {
        	showBorder(rlBorder.getVisibility() != View.VISIBLE ? true : false);
            return false;
        }
    }

    /**
     * True between removeView and restoreView; setOrientation and onVideoOpen skip layout while it
     * is set, and restoreView does nothing unless it is set.
     */
    private boolean bRemoveFlag = false;
    /**
     * Hides the border, which also cancels the pending hide, and removes the listener before
     * detaching the window from the parent.
     */
    public void removeView() {
        showBorder(false);
        rootView.setOnTouchListener(null);

        parentRootView.removeView(rootView);
        bRemoveFlag = true;
    }
    
    /**
     * Re-attaches the window with fresh WRAP_CONTENT params at the remembered margins. The preview
     * is resized for the requested orientation, and the border is shown and hides again after 3 s.
     */
    public void restoreView() {
        if (bRemoveFlag) {
            showBorder(true);
            rootView.setOnTouchListener(this);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (((Activity) getContext()).getRequestedOrientation() == Configuration.ORIENTATION_PORTRAIT) {
                setPotraitLayoutParams();
            } else {
                setLandScapeParams();
            } 
            params.topMargin = portraitTop;
            params.leftMargin = portraitLeft;

            parentRootView.addView(rootView, params);
            bRemoveFlag = false;
        }

    }

    public void doCameraSwitch(){
        if(localTextureVideoView!=null){
           localTextureVideoView.doCameraSwitch(); 
        }
    }
    
    /**
     * Always returns null, so callers must handle a null result.
     */
    public RelativeLayout getTmpTop(){
        return null;
    }
    
    public void showLocalVideoScreen(boolean isshow){
        localTextureVideoView.setVisibility(isshow?View.VISIBLE:View.GONE);
    }
    
    public void setMicVisible(boolean isshow){
        mPadMicHolder.setMicVisible(isshow);
    }
    
    public void onLevel(int level){
        mPadMicHolder.onLevel(level);
    }
    
    /**
     * Both camera callbacks post to the holder's queue and only change visibility through show.
     */
    public void onVideoCameraOpen() {
        post(new Runnable() {
            public void run() {
                show(true);
            }
        });
    }
    
    public void onVideoCameraClose() {
        post(new Runnable() {
            public void run() {
                show(false);
            }
        });
    }       
    
    /**
     * true shows the dialog. Refusing turns the mic off. Accepting with permission turns it on.
     * Accepting when permission was denied and already requested shows an error, with no
     * PlayerLive call. Accepting when permission was never requested starts a request. Every other
     * branch, including false, ends with restoreVideoCameraInvite.
     */
    public void onAudioMicInvite(final boolean yesOrNO) {
        post(new Runnable() {
            @Override
            public void run() {
                if(yesOrNO){
                    ((BaseActivity) getContext()).showDialog("",
                            getString(R.string.gs_pad_reminder_open_mic_normal),
                            getString(ResManager.getStringId( "gs_accept_mic_refuse")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().micControl(false);
                                    PlayerLive.getIns().restoreVideoCameraInvite();
                                }
                            }, getString(ResManager.getStringId("gs_pad_accept_mic_open")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if(PermissionUtils.isRecordAudioPermissionDenied(getContext())){
                                        if(PermissionUtils.isRecordPermissionRequested()){
                                            ((BaseActivity)getActivity()).showCancelErrMsg(getString(R.string.package_no_record_perssmion), getString(R.string.gs_i_known));
                                        }else{
                                            requestRecordPermission();
                                        }
                                    }else{
                                        PlayerLive.getIns().micControl(true);
                                        PlayerLive.getIns().restoreVideoCameraInvite();
                                    }
                                }
                            }, null);
                }else{
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreVideoCameraInvite();
                }
            }
        });
    }
    
    /**
     * The callback is registered before the request so the result reaches it; both outcomes
     * restore the camera invite, but only success turns the mic on.
     */
    private void requestRecordPermission() {
        ((BaseActivity)getActivity()).setRecordPermissionCallback(new BaseActivity.RecordPermissionCallback() {
            @Override
            public void onSuccess() {
                GenseeLog.i(TAG, "requestRecordPermission onSuccess");
                PlayerLive.getIns().micControl(true);
                PlayerLive.getIns().restoreVideoCameraInvite();
            }
            
            @Override
            public void onFail() {
                GenseeLog.w(TAG, "requestRecordPermission onFail");
                PlayerLive.getIns().restoreVideoCameraInvite();
            }
        });
        PermissionsHelper.requestRecordAudioPermission(getActivity());
    }
    
    /**
     * Mirrors the mic invite: cameraControl replaces micControl, and each branch that finishes the
     * invite calls restoreAudioMicInvite instead.
     */
    public void onVideoCameraInvite(final boolean yesOrNO) {
        post(new Runnable() {
            @Override
            public void run() {
                if(yesOrNO){
                    ((BaseActivity) getContext()).showDialog("",
                            getString(R.string.gs_pad_reminder_open_camera_normal),
                            getString(ResManager.getStringId( "gs_accept_mic_refuse")),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    PlayerLive.getIns().cameraControl(false);
                                    PlayerLive.getIns().restoreAudioMicInvite();
                                }
                            }, getString(ResManager.getStringId("gs_pad_accept_mic_open")), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                   
                                    if(PermissionUtils.isCameraPermissionDenied(getContext())){
                                        if(PermissionUtils.isCameraPermissionRequested()){
                                            ((BaseActivity)getActivity()).showCancelErrMsg(getString(R.string.package_no_camera_perssmion), getString(R.string.gs_i_known));
                                        }else{
                                            requestCameraPermission();
                                        }
                                    }else{
                                        PlayerLive.getIns().cameraControl(true);
                                        PlayerLive.getIns().restoreAudioMicInvite();
                                    }
                                }
                            }, null);
                    
                }else{
                    ((BaseActivity) getContext()).cancelCustomDialog();
                    PlayerLive.getIns().restoreAudioMicInvite();
                }
            }
        });
    }
    
    /**
     * Same pattern as the record request: the callback is set first, success turns the camera on,
     * and both outcomes restore the mic invite.
     */
    private void requestCameraPermission() {
        ((BaseActivity)getActivity()).setCameraPermissionCallback(new BaseActivity.CameraPermissionCallback() {

            @Override
            public void onSuccess() {
                GenseeLog.i(TAG, "requestCameraPermission onSuccess");
                PlayerLive.getIns().cameraControl(true);
                PlayerLive.getIns().restoreAudioMicInvite();
            }

            @Override
            public void onFail() {
                GenseeLog.w(TAG, "requestCameraPermission onFail");
                PlayerLive.getIns().restoreAudioMicInvite();
            }

        });
        PermissionsHelper.requestCameraPermission(getActivity());
    }
    
    /**
     * Hides the meter and stops polling, in that order.
     */
    private void closeMicLevel(){
        mPadMicHolder.setMicVisible(false);
        releaseMicAudioLevel();
    }
    
    public void showMicLevel(){
        mPadMicHolder.setMicVisible(true);
        getMicAudioLevel();
    }
    
    /**
     * Can be called repeatedly: the field is cleared after cancelling, so a second call finds no
     * timer.
     */
    public void releaseMicAudioLevel(){
        GenseeLog.d(TAG,"releaseMicAudioLevel");
        if(timer != null){
            timer.cancel();
            timer = null;
        }
        
    }
    
    /**
     * Cancels any earlier timer first, so only one poll runs. The task runs on the Timer's own
     * thread, at once and then every 400 ms, and skips polling while no player exists. The level
     * is scaled by 10 before it is passed on, so 7 becomes 70.
     */
    public void getMicAudioLevel(){
        releaseMicAudioLevel();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            
            @Override
            public void run() {
                if(PlayerLive.getIns().getmPlayer()!=null){
                    int audioLevel = PlayerLive.getIns().getmPlayer().getAudioLevel();
                    GenseeLog.d(TAG,"acceptOpenMic audio level "+ audioLevel);
                    mPadMicHolder.onLevel(audioLevel*10);
                }
                
            }
        };
        timer.schedule(task, 0, 400);
    }
    
    /**
     * Posted, so the toast and the meter start from the holder's queue; opening the mic starts
     * polling.
     */
    public void onAudioMicOpen() {
        post(new Runnable() {
            public void run() {
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_opened")), true, ResManager.getDrawableId("gs_warming_bg"), 0);
                showMicLevel();
            }
        });
        
    }
    
    /**
     * Stops the meter and polling before the toast is shown.
     */
    public void onAudioMicClose() {
        post(new Runnable() {
            public void run() {
                closeMicLevel();
                GenseeToast.showToast(getContext(), getString(ResManager.getStringId("gs_audio_closed")), true, ResManager.getDrawableId("gs_warming_bg"), 0);
            }
        });
    }


    /**
     * Each part is checked for null, so this works before initComp has run; the polling timer is
     * stopped last.
     */
    public void release() {
        if (localTextureVideoView != null) {
            localTextureVideoView.release();
        }
        if (mPadMicHolder != null) {
            mPadMicHolder.onDestroy();
        }   
        releaseMicAudioLevel();
    }

    public int getLocalViewWidth() {
        return localTextureVideoView.getWidth();
    }
    
    /**
     * Centers horizontally using the window's current measured width and keeps the top margin.
     * Example: screen width 1920 and window width 300 give a left of 810. The mic holder is
     * centered as well.
     */
    public void setCtenter(){
        int parentWidth = ((PadReceiverActivity)getContext()).getScreenWidth();
        int localWidth = rootView.getWidth();
        portraitLeft = (parentWidth - localWidth)/2;
        setMovePosition();
        mPadMicHolder.setCenter();
    }

    public boolean isMicShow() {
        return mPadMicHolder.isMicShow();
    }

    /**
     * Always returns 0 without checking anything.
     */
    @Override
    public int onCameraPermissionCheck(Context context, String requestCameraPermissionString) {
        return 0;
    }

}
