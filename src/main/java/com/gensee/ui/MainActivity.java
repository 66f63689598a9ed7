/*
 * Collects connection settings for a live or recorded session through text fields and spinners,
 * remembers them in activity-private preferences, and hands them to GSLive to start playback.
 * onCreate builds the layout, then initWidget wires each spinner to a field or a global flag,
 * attaches the join handler and finally restores saved values. The restore step runs after the
 * listeners are attached, so the selections it sets flow through the same listeners that user
 * picks do. The join click validates input, saves every field back to preferences, then fills a
 * PlayParams and calls startLive.
 */
package com.gensee.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gensee.common.GenseeConfig;
import com.gensee.common.ServiceType;
import com.gensee.core.GSLive;
import com.gensee.entity.PlayParams;
import com.gensee.eschool.R;
import com.gensee.utils.Base64;
import com.gensee.utils.GenseeLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
    private static final String TAG = "MainActivity";

    private Button mBtnJoin;
    private EditText mEditDomain;
    private EditText mEditNumber;
    private EditText mEidtAccount;
    private EditText mEidtAccountPwd;
    private EditText mEditNickName;
    private EditText mEditJoinPwd;
    private EditText mEditK;
    private long lastTime;

    private Spinner mSpinner;
    private Spinner spinnerDecode;
    private Spinner mPlayerTypeSpinner;
    private EditText mEditUserId;

    /**
     * Per-activity preference file from getPreferences; the join handler writes the PARAMS_ keys
     * and initWidget reads them back, with defaults, on the next start.
     */
    private SharedPreferences preferences;
    private boolean isFirst;
    private TextView tvVersion;
    /**
     * Mirrors the service spinner: "webcast" for position 0, "training" for 1; saved under
     * PARAMS_SERVICE_TYPE on join and read back to choose the spinner position.
     */
    private String serviceType = "webcast";
    /**
     * Set to "live" or "vod" by the player type spinner; copied into PlayParams as the play type
     * and saved for the next launch.
     */
    private String playerType = "live";
    private Spinner vodMediaTypeSpinner;
    /**
     * Set from the media spinner: true only when position 1 is picked, false for 0 or any other
     * position.
     */
    private boolean isVodPlayOnlyAudio = false;
    private CheckBox cbHardEncode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Must be assigned before initWidget, which reads saved values from it at its end.
        preferences = getPreferences(Activity.MODE_PRIVATE);
        initWidget();
    }

    private void initWidget() {
        tvVersion = (TextView) findViewById(R.id.version_tv);
        // Shows the package versionName, or an empty string when the package lookup fails.
        tvVersion.setText(getVersion());

        mSpinner = (Spinner) findViewById(R.id.Spinner01);


        List<String> serviceList = new ArrayList<String>();
        serviceList.add(getString(R.string.webcast_type));
        serviceList.add(getString(R.string.training_type));
        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                R.layout.spinner_layout, serviceList);
        //绑定 Adapter到控件
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(adapter);
        mSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Positions follow the order of serviceList: 0 is the webcast entry, 1 the
                        // training entry; any other position leaves serviceType unchanged.
                        switch (position) {
                            case 0:
                                serviceType = "webcast";
                                break;
                            case 1:
                                serviceType = "training";
                                break;
                            default:
                                break;
                        }

                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        vodMediaTypeSpinner = (Spinner) findViewById(R.id.SpinnerMedia);
        ArrayAdapter<String> mediaAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_layout, getResources().getStringArray(R.array.vod_media_type));
        mediaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        vodMediaTypeSpinner.setAdapter(mediaAdapter);

        vodMediaTypeSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        switch (position) {
                            case 0:
                                isVodPlayOnlyAudio = false;
                                break;
                            case 1:
                                isVodPlayOnlyAudio = true;
                                break;
                            default:
                                isVodPlayOnlyAudio = false;
                                break;
                        }

                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        //播放类型选择
        mPlayerTypeSpinner = (Spinner) findViewById(R.id.player_type_spinner);
        List<String> dataList = new ArrayList<String>();
        dataList.add(getString(R.string.live_player_type));
        dataList.add(getString(R.string.vod_player_type));
        // 建立Adapter并且绑定数据源
        ArrayAdapter<String> playerTypeAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_layout, dataList);
        //绑定 Adapter到控件
        playerTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPlayerTypeSpinner.setAdapter(playerTypeAdapter);
        mPlayerTypeSpinner
                .setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        // Positions match the order of dataList; besides setting playerType, this
                        // shows the media-type spinner for vod and hides it for live.
                        switch (position) {
                            case 0:
                                playerType = "live";
                                vodMediaTypeSpinner.setVisibility(View.GONE);
                                break;
                            case 1:
                                vodMediaTypeSpinner.setVisibility(View.VISIBLE);
                                playerType = "vod";
                                break;
                            default:
                                break;
                        }

                    }

                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        spinnerDecode = (Spinner) findViewById(R.id.SpinnerDecode);
        // Hidden from the user, but its selection still drives the decode flag, because initWidget
        // sets its position from preferences at the end.
        spinnerDecode.setVisibility(View.GONE);

        ArrayAdapter<String> adapterDecode = new ArrayAdapter<String>(this,
                R.layout.spinner_layout, getResources().getStringArray(R.array.pvdecode));
        adapterDecode.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerDecode.setAdapter(adapterDecode);

        spinnerDecode.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 1 of the pvdecode array means hard decoding and any other position
                // turns it off; the value is kept in a static field of GenseeConfig rather than in
                // this activity.
                GenseeConfig.isPVHardDecode = position == 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        mEditDomain = (EditText) findViewById(R.id.gs_domin);
        mEditNumber = (EditText) findViewById(R.id.gs_numble);
        mEidtAccount = (EditText) findViewById(R.id.gs_account);
        mEidtAccountPwd = (EditText) findViewById(R.id.gs_account_psw);
        mEditNickName = (EditText) findViewById(R.id.gs_nickroom);
        mEditJoinPwd = (EditText) findViewById(R.id.gs_nickname_psw);
        mEditK = (EditText) findViewById(R.id.gs_k);
        mEditUserId = (EditText) findViewById(R.id.gs_userId);
        cbHardEncode = (CheckBox) findViewById(R.id.cbHardEncode);

        mBtnJoin = (Button) findViewById(R.id.gs_bnt_room_join);
        mBtnJoin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String domain = mEditDomain.getText().toString();
                String number = mEditNumber.getText().toString();
                String accountName = mEidtAccount.getText().toString();
                String accountPwd = mEidtAccountPwd.getText().toString();
                String nickName = mEditNickName.getText().toString();
                String joinPwd = mEditJoinPwd.getText().toString();
                // Only k and userId are trimmed; domain and number keep their spaces, so a value
                // of only spaces passes the empty check below.
                String k = mEditK.getText().toString().trim();
                String userId = mEditUserId.getText().toString().trim();

                if ("".equals(domain) || "".equals(number)) {
                    Toast.makeText(MainActivity.this, "域名和编号都不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // An empty userId is allowed and skipped. Otherwise it must parse as a long:
                // "12345" passes, while "12a" or a value past Long.MAX_VALUE throws
                // NumberFormatException and stops the join before anything is saved.
                if (!TextUtils.isEmpty(userId)) {
                    try {
                        Long.parseLong(userId);
                    } catch (NumberFormatException e) {
                        Toast.makeText(MainActivity.this, "用户ID必须为数字", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Saved only after validation passes; commit writes synchronously, so the values
                // are stored before startLive runs. Hard decode is saved from the static flag
                // rather than from a widget, since the decode spinner is hidden.
                preferences.edit().putString("PARAMS_DOMAIN", domain)
                        .putString("PARAMS_NUMBER", number)
                        .putString("PARAMS_ACCOUNT", accountName)
                        .putString("PARAMS_PWD", accountPwd)
                        .putString("PARAMS_NICKNAME", nickName)
                        .putString("PARAMS_JOINPWD", joinPwd)
                        .putString("PARAMS_SERVICE_TYPE", serviceType)
                        .putString("PARAMS_PLAYER_TYPE", playerType)
                        .putString("PARAMS_USERID", userId)
                        .putBoolean("PARAMS_HARD_ENCODE", cbHardEncode.isChecked())
                        .putBoolean("PARAMS_HARD_DECODE", GenseeConfig.isPVHardDecode)
                        .commit();

                PlayParams params = new PlayParams();
                params.setDomain(domain);
                params.setNumber(number);
                params.setPlay_type(playerType);
                ServiceType type = ServiceType.TRAINING;
                // The enum is taken from the spinner position directly, not from the serviceType
                // string, though both follow the same spinner: 0 gives WEBCAST, anything else
                // TRAINING.
                type = (mSpinner.getSelectedItemPosition() == 0 ? ServiceType.WEBCAST : ServiceType.TRAINING);
                params.setServiceType(type);
                params.setLoginAccount(accountName);
                params.setLoginPwd(accountPwd);
                params.setNickName(nickName);
                params.setJoinPwd(joinPwd);
                params.setK(k);
                // setUserId is called only for a non-empty id, and the earlier check guarantees
                // this parse succeeds.
                if (!TextUtils.isEmpty(userId)) {
                    params.setUserId(Long.parseLong(userId));
                }

                // 参数转为JSON后做Base64编码（结果未使用）
                Gson gson = new GsonBuilder().create();
                String json = gson.toJson(params);
                byte[] binarydata = json.getBytes();

                Base64.encode(binarydata);

                // Runs last, after the preferences are saved and every PlayParams field is filled,
                // with this activity as the context.
                GSLive.getIns().startLive(MainActivity.this, params);

            }
        });
        // Restoring happens after all listeners are attached, so the setSelection calls below
        // update serviceType, playerType and the decode flag through them. Each default applies
        // only when its key was never saved.
        cbHardEncode.setChecked(preferences.getBoolean("PARAMS_HARD_ENCODE", false));
        mEditDomain.setText(preferences.getString("PARAMS_DOMAIN",
                "demo.example"));
        mEditNumber.setText(preferences.getString("PARAMS_NUMBER",
                "13265388"));
        mEidtAccount.setText(preferences.getString("PARAMS_ACCOUNT",
                "admin@demo.example"));
        mEidtAccountPwd.setText(preferences.getString("PARAMS_PWD",
                "PASSWORD_PLACEHOLDER"));
        mEditNickName.setText(preferences.getString(
                "PARAMS_NICKNAME", "androidTester"));
        mEditJoinPwd.setText(preferences.getString("PARAMS_JOINPWD",
                "JOIN_PASSWORD_PLACEHOLDER"));
        mEditUserId.setText(preferences.getString("PARAMS_USERID", ""));

        String serviceTypeDefault = preferences.getString("PARAMS_SERVICE_TYPE",
                "webcast");
        // A stored value other than webcast or training leaves the spinner at its current
        // position.
        if ("webcast".equals(serviceTypeDefault)) {
            mSpinner.setSelection(0);
        } else if ("training".equals(serviceTypeDefault)) {
            mSpinner.setSelection(1);
        }
        //先默认为硬解码
        boolean isHardDecode = preferences.getBoolean("PARAMS_HARD_DECODE", true);
        // The default of true means a first launch selects position 1, so the decode listener
        // turns hard decoding on.
        spinnerDecode.setSelection(isHardDecode ? 1 : 0);

        String strPlayerType = preferences.getString("PARAMS_PLAYER_TYPE",
                "live");
        if ("live".equals(strPlayerType)) {
            mPlayerTypeSpinner.setSelection(0);
        } else if ("vod".equals(strPlayerType)) {
            mPlayerTypeSpinner.setSelection(1);
            // The hard-encode box is hidden only when the saved player type is vod; picking vod
            // later in the spinner does not hide it.
            cbHardEncode.setVisibility(View.GONE);
        }

    }

    /**
     * Looks up this app's own package info with no flags and returns its versionName; if
     * NameNotFoundException is thrown, the stack trace is printed and an empty string is returned.
     */
    private String getVersion() {
        PackageInfo packageInfo = null;
        PackageManager packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Logs each key code and then keeps the default key handling by returning the superclass
        // result.
        GenseeLog.d(TAG, "onKeyDown keyCode = " + keyCode);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyShortcut(int keyCode, KeyEvent event) {
        // Same as onKeyDown: logs the key code for shortcut events and defers to the superclass.
        GenseeLog.d(TAG, "onKeyShortcut keyCode = " + keyCode);
        return super.onKeyShortcut(keyCode, event);
    }

    /**
     * Posts the toast to the UI thread, so callers on other threads can use it; msg is final so
     * the inner Runnable can read it.
     */
    private void toastOnUi(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }
}
