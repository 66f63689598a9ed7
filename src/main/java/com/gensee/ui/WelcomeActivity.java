/*
 * Shows a full-screen splash with the app version, then moves the user into the app once the
 * privacy policy has been accepted. Acceptance is stored in preferences: if it is already stored,
 * a 500 ms timer calls enter(); otherwise a policy dialog calls enter() after saving it. The
 * permission callbacks also call enter() whether permissions are granted or denied. enter() picks
 * the next screen from the stored school code, finishes this activity and then starts a version
 * check.
 */
package com.gensee.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gensee.app.APPAplication;
import com.gensee.core.GSAppUpgrade;
import com.gensee.eschool.R;
import com.gensee.permission.PermissionFail;
import com.gensee.permission.PermissionSucceed;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.view.dialog.PrivacyPolicyDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

public class WelcomeActivity extends BaseActivity {
    private static final String TAG = "WelcomeActivity";
    private static final String KEY_POLICY_AGREE = "KEY_POLICY_AGREE";

    private CountDownTimer cdt;
    private EditText etTest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        APPAplication.appStatus = 0;

        super.onCreate(savedInstanceState);
        GenseeLog.i(TAG, "onCreate ," + GenseeUtils.getVersionAndBuildTime(this));

        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this line has to stay above the next one.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_welcome);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView tvVersionName = findViewById(R.id.tvVersionName);
        tvVersionName.setText("v" + GenseeUtils.getVersionName(this));

        if (isPrivacyPolicyAgreed()) {
            // Only onFinish matters here: the timer simply delays entry by 500 ms, and onTick does
            // nothing.
            cdt = new CountDownTimer(500, 400) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    enter();
                }
            };
            cdt.start();
        } else {
            // On first launch entry waits for the dialog; agreement is saved before enter() so the
            // next launch takes the timer branch instead. If the user never agrees, nothing here
            // calls enter().
            PrivacyPolicyDialog.show(this, new PrivacyPolicyDialog.OnPolicyAgreeListener() {
                @Override
                public void onAgreed() {
                    privacyPolicyAgreed();
                    enter();
                }
            });
        }
    }

    /**
     * 处理运行时权限
     */
    private void processRuntimePermission() {
        // Request code 1000 ties this request to the two annotated handlers below.
        PermissionsHelper
                .with(this)
                .requestCode(1000)
                .requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
                .request();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only requestCode and permissions are handed to the helper, which dispatches to the
        // methods annotated with the matching code.
        PermissionsHelper.requestPermissionResult(this, requestCode, permissions);
    }

    @PermissionSucceed(requestCode = 1000)
    protected void permissionStorageSucceed() {
        enter();
    }

    @PermissionFail(requestCode = 1000)
    protected void permissionStorageFail() {
        // A denial still enters the app, so refused permissions never block startup.
        enter();
        GenseeLog.i(TAG, "permissionFail requestCode = 1000");
    }

    private boolean isPrivacyPolicyAgreed() {
        return PreferUtil.getIns().getBoolean(KEY_POLICY_AGREE);
    }

    private void privacyPolicyAgreed() {
        PreferUtil.getIns().putBoolean(KEY_POLICY_AGREE, true);
    }

    private void enter() {
        //正常流程
        Intent intent = new Intent();
        // An empty or absent school code sends the user to school selection; any stored value goes
        // to PagesActivity.
        String schoolUrl = PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");
        if (TextUtils.isEmpty(schoolUrl)) {
            intent.setClass(this, JoinSelectActivity.class);
        } else {
            // When this activity is not the task root but was started by the launcher MAIN intent,
            // an existing task is being brought forward, so it finishes at once and returns before
            // the upgrade check, leaving the screen already on top.
            if (!isTaskRoot()) {
                Intent mainIntent = getIntent();
                if (mainIntent != null) {
                    String action = mainIntent.getAction();
                    if (mainIntent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                        finish();
                        return;
                    }
                }
            }
            intent.setClass(this, PagesActivity.class);
        }
        startActivity(intent);
        // Finishes first, so a quick answer can't pick this screen for its offer; hence the
        // application context.
        finish();
        GSAppUpgrade appUpgrade = new GSAppUpgrade(getApplication());
        // The check runs on every path that reaches startActivity, including the school-selection
        // path.
        appUpgrade.checkVersion();
    }
}
