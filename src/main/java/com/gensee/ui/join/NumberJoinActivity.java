/*
 * Lets the user enter a school code, prefilled from the saved KEY_SCHOOL_CODE, with the join
 * button enabled only while the field is non-empty. Joining hides the keyboard, shows loading and
 * asks NetManager for the server's school info for that code. Both network callbacks move to the
 * UI thread: on success PagesActivity opens with the code as "school_domain" and this screen
 * finishes; on a connection error loading stops and an error message is shown.
 */
package com.gensee.ui.join;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.gensee.entity.BaseEntity;
import com.gensee.eschool.R;
import com.gensee.net.NetManager;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;

/**
 * 获取到schoolDomain
 */
public class NumberJoinActivity extends BaseActivity implements View.OnClickListener {
    private EditText editText;
    private View btnJoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_join);
        // Read before the watcher exists but applied only after it is registered, so setText fires
        // the watcher and enables the button.
        String savedSchoolCode = PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");
        findViewById(R.id.tv_num_join).setOnClickListener(this);
        btnJoin = findViewById(R.id.tv_num_join);
        btnJoin.setOnClickListener(this);
        // Starts disabled so an empty field cannot be submitted before any text change.
        btnJoin.setEnabled(false);
        findViewById(R.id.iv_back).setOnClickListener(this);
        editText = (EditText) findViewById(R.id.et_school_code);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables the button at half alpha; any text enables it fully opaque.
                if (TextUtils.isEmpty(s)) {
                    btnJoin.setAlpha(0.5f);
                    btnJoin.setEnabled(false);
                } else {
                    btnJoin.setAlpha(1);
                    btnJoin.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if (!TextUtils.isEmpty(savedSchoolCode)) {
            editText.setText(savedSchoolCode);
            editText.setSelection(savedSchoolCode.length());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                GenseeUtils.hideSoftInputmethodFinal(editText);
                finish();
                break;
            case R.id.tv_num_join:
                GenseeUtils.hideSoftInputmethodFinal(editText);
                startLoading();
                NetManager.getIns().getServerSchoolInfo(editText.getText().toString(), new NetManager.IHttpCallback() {
                    @Override
                    public void onHttpCallback(final BaseEntity baseEntity) {
                        // A 404 reply is relabelled as an invalid school before checkResp shows or
                        // judges it; the message is set on the callback thread, before posting to
                        // the UI thread.
                        if (baseEntity.getCode() == 404){
                            baseEntity.setMessage(getString(R.string.gs_invalide_school));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // checkResp from BaseActivity decides success; only then is the
                                // next screen opened.
                                boolean isSuccess = checkResp(baseEntity);
                                if (isSuccess) {
                                    Intent intent = new Intent(NumberJoinActivity.this, PagesActivity.class);
                                    // The code passed on is read from the field at this moment,
                                    // not captured when the request was sent.
                                    intent.putExtra("school_domain", editText.getText().toString());
                                    startActivity(intent);
                                    finish();
                                }
                            }
                        });

                    }

                    @Override
                    public void onConnectErr(final int errResId) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stopLoading();
                                showCancelErrMsg(getString(errResId), getString(R.string.gs_sure_1));
                            }
                        });
                    }
                });

                break;
        }
    }
}
