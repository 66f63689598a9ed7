/*
 * Login screen that enables the login button only when both account and password are non-empty,
 * prefilling them from the "username" and "password" intent extras. On creation it reads saved
 * school info and shows the loading state when that info is expired. The change-school-code link
 * returns to JoinSelectActivity and closes this screen.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.entity.SchoolInfoEntity;
import com.gensee.eschool.R;
import com.gensee.ui.BaseActivity;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.PreferUtil;

import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText etAccount;
    private EditText etPsw;
    private View btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initViews();

        // The saved object is cast to SchoolInfoEntity, so it must be stored as that type under
        // this key; nothing happens when it is absent.
        Object obj = PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");
        if (null != obj) {
            SchoolInfoEntity schoolInfo = (SchoolInfoEntity) obj;
            GenseeLog.i(TAG, "saved schoolInfo:" + schoolInfo);
            if (schoolInfo.isExpire()){
                startLoading();
            }
        }


    }


    /**
     * Views are bound before the intent extras are applied, because setText fires the watchers and
     * checkCommitStatus needs btnLogin and both fields assigned. With neither extra present the
     * button keeps its layout state until the user types.
     */
    private void initViews() {
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);
        findViewById(R.id.tv_forget_psw).setOnClickListener(this);
        findViewById(R.id.tv_change_school_code).setOnClickListener(this);
        etAccount = (EditText) findViewById(R.id.et_login_account);
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCommitStatus();

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        etPsw = (EditText) findViewById(R.id.et_login_psw);
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                checkCommitStatus();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Prefilled text puts the cursor at its end; an empty or missing extra leaves the field
        // untouched.
        String account = getIntent().getStringExtra("username");
        if (!TextUtils.isEmpty(account)) {
            etAccount.setText(account);
            etAccount.setSelection(account.length());
        }

        String pwd = getIntent().getStringExtra("password");
        if (!TextUtils.isEmpty(pwd)) {
            etPsw.setText(pwd);
            etPsw.setSelection(pwd.length());
        }
    }

    /**
     * Enabled and fully opaque only when both fields hold text; otherwise disabled at half alpha.
     * Example: account "a" and empty password gives disabled, alpha 0.5.
     */
    private void checkCommitStatus() {
        boolean canCommit = !TextUtils.isEmpty(etAccount.getText().toString()) && !TextUtils.isEmpty(etPsw.getText().toString());
        if (canCommit) {
            btnLogin.setEnabled(true);
            btnLogin.setAlpha(1);
        } else {
            btnLogin.setEnabled(false);
            btnLogin.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                HashMap<String, String> params = new HashMap<>();
                params.put("username", etAccount.getText().toString());
                params.put("password", etPsw.getText().toString());
                startLoading();
                break;
            case R.id.tv_change_school_code:
                Intent intent = new Intent(this, JoinSelectActivity.class);
                startActivity(intent);
                // Finishing here means back from the join screen does not return to this login.
                finish();
                break;
            default:
        }
    }

}
