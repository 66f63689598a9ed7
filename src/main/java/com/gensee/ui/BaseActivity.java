/*
 * Base activity that the app's screens extend. In onCreate it either calls the restart helper and
 * returns when the application's static status is -1, or pushes itself onto the ActivityManager
 * stack, which finish() later pops. Resume, pause and destroy are forwarded to the GSGuardUtils
 * singleton. It keeps one field for each kind of dialog it owns: progress, custom, close-button
 * and pad network. Each show call reuses or replaces the dialog in that field instead of adding
 * another. It also turns error codes into strings through a map it builds on first use, checks
 * response entities by HTTP code, and holds three permission callbacks that subclasses read when
 * permission results arrive.
 */
package com.gensee.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.app.ActivityManager;
import com.gensee.entity.BaseEntity;
import com.gensee.eschool.R;
import com.gensee.service.LogCatService;
import com.gensee.ui.holder.LoadingViewHolder;
import com.gensee.ui.holder.chat.AbsChatImpl;
import com.gensee.ui.view.CustomCloseBtnDialog;
import com.gensee.ui.view.CustomDialog;
import com.gensee.ui.view.CustomProgressDialog;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.ui.view.PadCustomByNetDialog;
import com.gensee.ui.view.PadDiagnoseDialog;
import com.gensee.utils.GSGuardUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.ResManager;

import java.util.HashMap;

/**
 * Activity基类
 */
public class BaseActivity extends Activity {
    /**
     * Built from the runtime class, so log lines name the concrete subclass rather than
     * BaseActivity.
     */
    protected String TAG = getClass().getSimpleName();
    protected CustomDialog.Builder builder;
    protected CustomDialog customDialog;
    protected CustomCloseBtnDialog.Builder builder2;
    protected CustomCloseBtnDialog customCloseBtnDialog;
    protected PadCustomByNetDialog padCustomByNetDialog;
    private CustomProgressDialog progressDialog;
    /**
     * Starts at 4. getNetTip has no case for 4, so this value would map to its default string.
     */
    protected int netStatus = 4;
    /**
     * Set only by startLogService. stopLogService does nothing while this is null.
     */
    private Intent serviceIntent;
    protected View lyLoadText;
    protected TextView loadText;
    protected LoadingViewHolder mLoadingViewHolder;
    /**
     * Null until the first getErrStr call, when initErrMap fills it once. Keys are error codes and
     * values are string resource ids.
     */
    private HashMap<Integer, Integer> errMap;
    protected AbsChatImpl chatImpl;
    protected View linLoadView;
    protected View linLoadNetDisconnected;
    protected View relExit;
    protected View linloadPb;
    /**
     * These three slots are filled by the setters below.
     * BaseLiveActivity.onRequestPermissionsResult picks one of them according to the permission
     * name.
     */
    private PermissionResultCallback permissionResultCallback;
    private CameraPermissionCallback cameraPermissionCallback;
    private RecordPermissionCallback recordPermissionCallback;

    public PermissionResultCallback getPermissionResultCallback() {
        return permissionResultCallback;
    }

    public void setPermissionResultCallback(PermissionResultCallback permissionResultCallback) {
        this.permissionResultCallback = permissionResultCallback;
    }

    public CameraPermissionCallback getCameraPermissionCallback() {
        return cameraPermissionCallback;
    }

    public void setCameraPermissionCallback(CameraPermissionCallback cameraPermissionCallback) {
        this.cameraPermissionCallback = cameraPermissionCallback;
    }

    public RecordPermissionCallback getRecordPermissionCallback() {
        return recordPermissionCallback;
    }

    public void setRecordPermissionCallback(RecordPermissionCallback recordPermissionCallback) {
        this.recordPermissionCallback = recordPermissionCallback;
    }

    /**
     * Returns the builder from the most recent showDialog or showErrMsg call, or null if neither
     * has run yet.
     */
    public CustomDialog.Builder getCustomDialogBuilder() {
        return builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both log lines run before the status check, so they are written even when the app is
        // restarted.
        super.onCreate(savedInstanceState);
        GenseeLog.i("eschool activity:" + getClass().getName() + "---> onCreate");
        GenseeLog.i("---> onCreate, isAllInOnePC=" + GenseeUtils.isAllInOnePC(this));
        // On -1 the activity is never pushed onto the ActivityManager stack. onCreate returns
        // right after the restart call.
        if (-1 == APPAplication.appStatus) {
            GenseeLog.e(TAG, "app force killed ,restart app");
            GenseeUtils.restartApp(this);
            return;
        } else {
            // finish() pops this entry, and showErrDialogWithCode reads the top of this stack to
            // choose a diagnose dialog.
            ActivityManager.getIns().push(this);
        }
    }

    @Override
    protected void onResume() {
        // The guard is notified before super.onResume. onPause passes the activity itself to the
        // guard.
        GSGuardUtils.getinstance().onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        GSGuardUtils.getinstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy, then the destruction is logged.
        GSGuardUtils.getinstance().onDestroy();
        super.onDestroy();
        GenseeLog.i(TAG, "onDestroy: ");
    }

    @Override
    public void finish() {
        // Popped before super.finish, so the stack stops reporting this activity as soon as finish
        // is requested.
        ActivityManager.getIns().pop(this);
        super.finish();
    }

    public void startLoading() {
        // Shows the shared progress dialog with an empty message.
        showProgressDialog("");
    }

    public void stopLoading() {
        dismissProgressDialog();
    }

    public void showProgressDialog(int resId) {
        // A resource id of 0 or below shows nothing and reports no error.
        if (resId > 0) {
            showProgressDialog(getString(resId));
        }
    }

    public void showProgressDialog(String msg) {
        // Only one progress dialog exists. An existing one is dismissed and shown again with the
        // new message, so repeated calls never stack dialogs. The first call creates it with a
        // style looked up by name.
        if (null != progressDialog) {
            progressDialog.dismiss();
        } else {
            progressDialog = new CustomProgressDialog(this, ResManager.getStyleId("Custom_Progress"));
        }
        progressDialog.show(msg, false, null);
    }

    public void dismissProgressDialog() {
        // Only dismisses when the dialog exists, is showing and the activity is not finishing.
        // Otherwise it does nothing.
        if (progressDialog != null && progressDialog.isShowing() && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示提示弹出框，点击确定 结束该activity
     */
    public void showDialog(String title, String msg) {
        // Both the confirm button and the cancel listener dismiss the dialog and finish this
        // activity.
        String sure = getString(ResManager.getStringId("gs_sure"));
        showDialog(title, msg, sure, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                finish();
            }
        });
    }

    public void showDialog(String title, String msg, String positive,
                           OnClickListener listener) {
        // Passes no cancel listener.
        showDialog(title, msg, positive, listener, null);
    }

    public void showDialog(String title, String msg, String positive,
                           OnClickListener listener, OnCancelListener onCancelListener) {
        // Passes no negative button. The 7-argument overload then adds style 1, and the 8-argument
        // overload adds a hidden close button.
        showDialog(title, msg, null, null, positive, listener, onCancelListener);
    }

    public void cancelCustomDialog() {
        // The dismissed dialog stays in the field until the next showDialog or showErrMsg replaces
        // it.
        if (null != customDialog && customDialog.isShowing()) {
            customDialog.dismiss();
        }
    }

    public void cancelCustomBtnDialog() {
        if (null != customCloseBtnDialog && customCloseBtnDialog.isShowing()) {
            customCloseBtnDialog.dismiss();
        }
    }

    /**
     * 显示提示弹出框
     *
     * @param positiveTextAppearanceId 弹出框按钮颜色参数 1 left 黑色 right 红色； 2 left 红色 right
     *                                 黑色；其余 left 黑色 right 黑色
     */
    public void showDialog(String title, String msg, String positive,
                           OnClickListener listener, String negative, OnClickListener negativeListener,
                           OnCancelListener onCancelListener, int positiveTextAppearanceId) {
        // Keeps the close button hidden.
        showDialog(title, msg, positive, listener, negative, negativeListener, onCancelListener, positiveTextAppearanceId, false);
    }

    /**
     * 显示提示弹出框
     *
     * @param positiveTextAppearanceId 弹出框按钮颜色参数 1 left 黑色 right 红色； 2 left 红色 right
     *                                 黑色；其余 left 黑色 right 黑色
     */
    public void showDialog(String title, String msg, String positive, OnClickListener listener, String negative,
                           OnClickListener negativeListener, OnCancelListener onCancelListener, int positiveTextAppearanceId, boolean isShowClose) {
        // Does nothing once the activity is finishing.
        if (isFinishing()) {
            return;
        }

        // Any dialog already showing is closed first, so at most one customDialog is visible. A
        // fresh builder means no settings carry over from the previous dialog.
        cancelCustomDialog();
        builder = new CustomDialog.Builder(this);
        // A null or empty title leaves the builder's title unset.
        if (!"".equals(title) && null != title) {
            builder.setTitle(title);
        }
        builder.setIsShowCloseBtn(isShowClose);
        builder.setMessage(msg);
        // The positive text is cleared first; setPositiveButton on the next line then sets the
        // label and listener.
        builder.setPositiveButtonText("");
        builder.setPositiveButton(positive, listener);

        // With a null or empty negative label the dialog has one button, and negativeListener is
        // not used.
        if (negative != null && !"".equals(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        customDialog = builder.create();
        int positiveColorId;
        int negativeColorId;
        // Style 1, used by the 7-argument overload, gives a black positive label and a red
        // negative label. Style 2 swaps them. Any other value, for example 0 or 3, makes both
        // labels black.
        if (positiveTextAppearanceId == 1) {// 样式1 确认为黑色
            positiveColorId = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
            negativeColorId = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_red"));
        } else if (positiveTextAppearanceId == 2) {// 样式2 确认为红色
            positiveColorId = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_red"));
            negativeColorId = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
        } else {
            positiveColorId = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
            negativeColorId = getResources().getColor(ResManager.getColorId("gs_dialog_btn_text_black"));
        }
        builder.setPositiveButtonTextColor(positiveColorId);
        builder.setNegativeButtonTextColor(negativeColorId);
        // The dialog is marked not cancelable, and the cancel listener is attached only when one
        // is given.
        customDialog.setCancelable(false);
        if (null != onCancelListener) {
            customDialog.setOnCancelListener(onCancelListener);
        }
        customDialog.show();
        // After show(), the dialog window's width is set to the default display's width in pixels.
        Display d = getWindowManager().getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams lp = customDialog.getWindow()
                .getAttributes();
        lp.width = d.getWidth();// 宽度与屏幕相同
        customDialog.getWindow().setAttributes(lp);
    }

    /**
     * Unlike showDialog, this passes both ints straight to the builder's text colour setters, so
     * they are colour values rather than the 1/2 style codes. The negative colour is set only when
     * a negative button is added, and the close-button option is left at the builder's default.
     */
    public void showErrMsg(String title, String msg, String positive, int positiveTextAppearanceId, OnClickListener listener, String negative,
                           int negativeTextAppearanceId,
                           OnClickListener negativeListener, OnCancelListener onCancelListener) {
        if (isFinishing()) {
            return;
        }

        cancelCustomDialog();
        builder = new CustomDialog.Builder(this);
        if (!"".equals(title) && null != title) {
            builder.setTitle(title);
        }
        builder.setMessage(msg);
        builder.setPositiveButtonText("");
        builder.setPositiveButtonTextColor(positiveTextAppearanceId);
        builder.setPositiveButton(positive, listener);

        if (negative != null && !"".equals(negative)) {
            builder.setNegativeButtonTextColor(negativeTextAppearanceId);
            builder.setNegativeButton(negative, negativeListener);
        }
        customDialog = builder.create();
        customDialog.setCancelable(false);
        if (null != onCancelListener) {
            customDialog.setOnCancelListener(onCancelListener);
        }
        customDialog.show();
        Display d = getWindowManager().getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams lp = customDialog.getWindow()
                .getAttributes();
        lp.width = d.getWidth();// 宽度与屏幕相同
        customDialog.getWindow().setAttributes(lp);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the custom dialog is told about the configuration change, and only while it is
        // showing. The close-button and pad dialogs are not notified.
        if (null != customDialog && customDialog.isShowing()) {
            customDialog.onConfigChanged(BaseActivity.this);
        }
    }

    /**
     * 显示带两段信息的提示弹出框
     *
     * @param style 弹出框按钮颜色参数 1 left 黑色 right 红色； 2 left 红色 right
     *              黑色；其余 left 黑色 right 黑色
     */
    public void showDialogWithTwoMsg(String title, String msg, String positive, OnClickListener listener, String negative,
                                     OnClickListener negativeListener, OnCancelListener onCancelListener, int style,
                                     boolean isShowClose) {
        if (isFinishing()) {
            return;
        }

        // This dialog is kept apart from customDialog. Showing it closes only an earlier
        // close-button dialog, not a custom dialog that is already up.
        cancelCustomBtnDialog();
        builder2 = new CustomCloseBtnDialog.Builder(this);
        builder2.setIsShowCloseBtn(isShowClose);
        builder2.setMessage(msg);
        // The title is passed as the second message, while msg is the first.
        builder2.setMessage2(title);
        builder2.setPositiveButtonText("");
        builder2.setPositiveButton(positive, listener);

        if (negative != null && !"".equals(negative)) {
            builder2.setNegativeButton(negative, negativeListener);
        }
        customCloseBtnDialog = builder2.create();
        int positiveColorId;
        int negativeColorId;
        // Uses the same colour mapping as showDialog: 1 gives a black positive and red negative, 2
        // swaps them, and anything else makes both black.
        if (style == 1) {// 样式1 确认为黑色
            positiveColorId = getResources().getColor(ResManager
                    .getColorId("gs_dialog_btn_text_black"));
            negativeColorId = getResources().getColor(ResManager
                    .getColorId("gs_dialog_btn_text_red"));

        } else if (style == 2) {// 样式2 确认为红色
            positiveColorId = getResources().getColor(ResManager
                    .getColorId("gs_dialog_btn_text_red"));
            negativeColorId = getResources().getColor(ResManager
                    .getColorId("gs_dialog_btn_text_black"));

        } else {
            positiveColorId = getResources().getColor(ResManager
                    .getColorId("gs_dialog_btn_text_black"));
            negativeColorId = getResources().getColor(ResManager
                    .getColorId("gs_dialog_btn_text_black"));
        }
        builder2.setPositiveButtonTextColor(positiveColorId);
        builder2.setNegativeButtonTextColor(negativeColorId);
        customCloseBtnDialog.setCancelable(false);
        if (null != onCancelListener) {
            customCloseBtnDialog.setOnCancelListener(onCancelListener);
        }
        customCloseBtnDialog.show();
        Display d = getWindowManager().getDefaultDisplay();// 获取屏幕宽、高用
        WindowManager.LayoutParams lp = customCloseBtnDialog.getWindow()
                .getAttributes();
        lp.width = d.getWidth();// 宽度与屏幕相同
        customCloseBtnDialog.getWindow().setAttributes(lp);
    }

    /**
     * 显示提示弹出框
     */
    public void showDialog(String title, String msg, String positive,
                           OnClickListener listener, String negative,
                           OnClickListener negativeListener, OnCancelListener onCancelListener) {
        // Defaults to style 1, which is a black positive label and a red negative label.
        showDialog(title, msg, positive, listener, negative, negativeListener, onCancelListener, 1);
    }

    /**
     * 显示提示弹出框，点击确定 结束该activity
     */
    public void showDialog(String msg) {
        // With an empty title no title is set, and confirming still finishes the activity.
        String title = "";
        showDialog(title, msg);
    }

    /**
     * 只显示提示弹出框，点击确定关闭弹出框
     */
    public void showCancelErrMsg(String title, String msg) {
        // The arguments shift by one. The dialog title is empty, the title parameter becomes the
        // message, and the msg parameter becomes the button label. For example, checkResp calls
        // showCancelErrMsg(serverMessage, sureText). The button only dismisses the dialog and does
        // not finish the activity.
        showDialog("", title, msg, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    /**
     * key 错误码，value errMsgResId
     */
    private void initErrMap() {
        // Runs its body only once, because any later call returns as soon as the map exists.
        // Several codes share a string: -1, -100, -102 and -109 all map to connect_req_failure.
        if (null == errMap) {
            errMap = new HashMap<Integer, Integer>();
        } else {
            return;
        }
        errMap.put(-100, ResManager.getStringId("connect_req_failure"));
        errMap.put(-101, ResManager.getStringId("connect_req_timeout_failure"));
        errMap.put(-102, ResManager.getStringId("connect_req_failure"));
        errMap.put(-103, ResManager.getStringId("vod_err_site_unused"));
        errMap.put(-109, ResManager.getStringId("connect_req_failure"));

        errMap.put(-1, ResManager.getStringId("connect_req_failure"));
        errMap.put(-104,
                ResManager.getStringId("gs_net_disconnect"));
        errMap.put(-105,
                ResManager.getStringId("gs_error_data_timeout"));
        errMap.put(-106,
                ResManager.getStringId("gs_error_service"));
        errMap.put(-107, ResManager.getStringId("gs_error_param"));

        errMap.put(0, ResManager.getStringId("gs_error_number_unexist"));
        errMap.put(4, ResManager.getStringId("gs_error_token"));
        errMap.put(5, ResManager.getStringId("gs_error_login"));
        errMap.put(2, ResManager.getStringId("gs_error_role"));
        errMap.put(3, ResManager.getStringId("gs_error_fail_webcast"));
        errMap.put(6, ResManager.getStringId("gs_error_webcast_unstart"));
        errMap.put(7, ResManager.getStringId("gs_error_isonly_web"));
        errMap.put(8, ResManager.getStringId("gs_error_room_unenable"));
        errMap.put(9, ResManager.getStringId("gs_error_owner_error"));
        errMap.put(10, ResManager.getStringId("gs_error_invalid_address"));
        errMap.put(11, ResManager.getStringId("gs_error_room_overdue"));
        errMap.put(12,
                ResManager.getStringId("gs_error_authourization_not_enough"));
        errMap.put(13, ResManager.getStringId("gs_error_untimely"));
        errMap.put(18, ResManager.getStringId("gs_error_unsupport_mobile"));
        errMap.put(30, ResManager.getStringId("gs_error_group_code"));
    }

    /**
     * Returns "" in three cases: the code is unmapped, the resource id is 0 or below, or getString
     * returns null. For example, getErrStr(-102) gives the connect_req_failure text, while
     * getErrStr(1) gives "" because 1 has no entry.
     */
    public String getErrStr(int errCode) {
        initErrMap();
        String errMsg = "";
        if (null != errMap.get(errCode)) {
            // Unboxing here cannot fail, because the null check above has already seen a value for
            // this key.
            int errResId = errMap.get(errCode);
            if (errResId <= 0) {
                return errMsg;
            }
            String msg = getString(errResId);
            if (null != msg) {
                errMsg = msg;
            }
        }
        return errMsg;
    }

    /**
     * 弹出错误信息 带出错误码
     */
    protected void showErrDialogWithCode(final int errCode, final String msg) {
        // The message is built as "msg[code]", so "Login failed" with code 5 shows "Login
        // failed[5]". The positive button finishes the activity. The negative button opens a
        // diagnose dialog, and dismissing that dialog finishes the activity.
        showDialog("", String.format("%s[%d]", msg, errCode),
                getString(ResManager.getStringId("gs_i_known")),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }, getString(ResManager.getStringId("diagnose_report")),
                new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The check uses the top activity on the ActivityManager stack, not
                        // necessarily this one. Only a local class name equal to this exact string
                        // selects the pad dialog.
                        Activity activity = ActivityManager.getIns().getTopActivity();
                        if (null != activity && activity.getLocalClassName().equals("com.gensee.ui.PadReceiverActivity")) {
                            PadDiagnoseDialog.Builder dpBuilder = new PadDiagnoseDialog.Builder(BaseActivity.this);
                            PadDiagnoseDialog diagnoseDialog = dpBuilder.create();
                            diagnoseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            diagnoseDialog.show();
                        } else {
                            DiagnoseDialog.Builder dpBuilder = new DiagnoseDialog.Builder(BaseActivity.this);
                            DiagnoseDialog diagnoseDialog = dpBuilder.create();
                            diagnoseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            diagnoseDialog.show();
                        }
                    }
                }, null);
    }

    /**
     * 状态页面错误提示信息
     */
    protected void showErrDialog(String desc, String okBtn) {
        // Has no cancel listener; the single button finishes the activity.
        showDialog("", desc, okBtn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    protected void startLogService() {
        // The intent is stored so stopLogService stops the same service. A stop call made before
        // any start does nothing.
        Intent i = new Intent(this, LogCatService.class);
        serviceIntent = i;
        this.startService(i);
    }

    protected void stopLogService() {
        if (null != serviceIntent) {
            this.stopService(serviceIntent);
        }
    }

    protected void showDialogByNet(String msg, OnClickListener onClickListener) {
        // A null title leaves the dialog untitled. Through the 7-argument overload it uses style
        // 1, so "exit" is black and finishes the activity, while "continue" is red and runs the
        // caller's listener.
        String title = null;
        String exitStr = getString(ResManager.getStringId("gs_exit"));
        String continueStr = getString(ResManager.getStringId("gs_continues"));
        showDialog(title, msg, exitStr, new OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }, continueStr, onClickListener, null);
    }

    protected String getNetTip(int netStatus) {
        // Cases 1, 2, 3 and 5 have their own strings. Every other value, including the field's
        // starting value 4, returns the 2G string. The parameter shadows the netStatus field.
        switch (netStatus) {
            case 1:
                return getString(ResManager.getStringId("gs_net_2g"));
            case 2:
                return getString(ResManager.getStringId("gs_net_3g"));
            case 3:
                return getString(ResManager.getStringId("gs_net_4g"));
            case 5:
                return getString(ResManager.getStringId("gs_net_disconnect"));
            default:
                return getString(ResManager.getStringId("gs_net_2g"));
        }

    }

    public boolean checkResp(BaseEntity baseEntity) {
        // Shows an error dialog when the check fails.
        return checkResp(baseEntity, true);
    }

    /**
     * 校验返回
     *
     * @param showError 是否直接在界面上弹出，不弹出的话就需要自己处理提示
     * @return
     */
    public boolean checkResp(final BaseEntity baseEntity, boolean showError) {
        // baseEntity is dereferenced here, so it must not be null. Only an HTTP result code of
        // exactly 200 counts as success. For example, a code of 500 with showError true shows the
        // server message and returns false.
        boolean isSucc = true;
        if (baseEntity.getHttpResultcode() == 200) {

        } else {
            isSucc = false;
            if (showError)
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showCancelErrMsg(baseEntity.getMessage(), getString(R.string.gs_sure_1));
                    }
                });
            else {
                GenseeLog.e(TAG, "chechResp error,server message:" + baseEntity.getMessage());
            }
        }

        // Runs on both the success and failure paths, so a pending startLoading dialog is always
        // dismissed.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                stopLoading();
            }
        });
        return isSucc;
    }

    /**
     * 退出程序
     */
    public void exitApp() {
        // Clears the activity stack's singleton state after killProcess. It then starts
        // TmpActivity with NEW_TASK and CLEAR_TASK, which replaces the current task's activities.
        ActivityManager.getIns().killProcess();
        // 退出程序时，销毁单例的ActivityManager相关内容
        ActivityManager.release();

        Intent intent = new Intent(this, TmpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * pad网络状态弹窗
     */
    public void showPadByNetDialog(int netStatus) {
        // Uses the same reuse pattern as the progress dialog: one instance, dismissed and shown
        // again with the new status.
        if (null != padCustomByNetDialog) {
            padCustomByNetDialog.dismiss();
        } else {
            padCustomByNetDialog = new PadCustomByNetDialog(this);
        }
        padCustomByNetDialog.show(netStatus);
    }

    /**
     * pad网络状态隐藏弹窗
     */
    public void dismissPadByNetDialog() {
        if (null != padCustomByNetDialog && padCustomByNetDialog.isShowing()) {
            padCustomByNetDialog.dismiss();
        }
    }

    /**
     * 获取pad网络状态是否显示弹窗
     */
    public boolean padByNetDialogIsShowing() {
        // Returns false when the dialog has never been created.
        if (null != padCustomByNetDialog && padCustomByNetDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * The success and failure hooks for a permission request. The camera and record sub-interfaces
     * add no methods and only give types to their separate slots.
     */
    public interface PermissionResultCallback {
        void onSuccess();

        void onFail();
    }

    public interface CameraPermissionCallback extends PermissionResultCallback {

    }

    public interface RecordPermissionCallback extends PermissionResultCallback {

    }

}
