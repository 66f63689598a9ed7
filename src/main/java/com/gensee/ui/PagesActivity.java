/*
 * Hosts a school portal web page inside a web view and connects it to native login, payment,
 * logout and tab features. On create, the activity reads the cached school and login data from
 * preferences. About 10 ms later, a handler builds the web view and then loads the school's home
 * link, fetching the school info from the network first when the cached copy is missing or
 * expired. Every load adds the stored token, userId and extra to the URL. The page drives the
 * activity through a JavaScript bridge registered as "GSEClassApi". Load failures are tracked
 * through isLoadErr, a 15-second timeout runnable, and a retry counter kept in preferences that
 * can switch the engine between the X5 view and the GS view on the next build.
 */
package com.gensee.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gensee.entity.BaseEntity;
import com.gensee.entity.LoginInfoEntity;
import com.gensee.entity.SchoolInfoEntity;
import com.gensee.entity.TabItem;
import com.gensee.eschool.R;
import com.gensee.eschool.api.GSEClassApi;
import com.gensee.eschool.api.IGSEClassApi;
import com.gensee.net.NetManager;
import com.gensee.ui.holder.ChangeSchoolHolder;
import com.gensee.ui.join.JoinSelectActivity;
import com.gensee.ui.join.NumberJoinActivity;
import com.gensee.ui.view.DiagnoseDialog;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.PreferUtil;
import com.gensee.widget.GSWebView;
import com.gensee.widget.WebViewBaseInterface;
import com.gensee.widget.x5webview.X5WebView;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PagesActivity extends BaseActivity implements View.OnClickListener {

    protected static final String TAG = "PagesActivity";
    /**
     * Once the stored retry count reaches this value (3 or more), the next initWebView builds the
     * other engine type instead of the X5 default.
     */
    private static final int WEB_VIEW_ERROR_TRY_MAX_TIMES = 3;
    /**
     * JavaScript bridge object, created anew on every initWebView and exposed to the page as
     * "GSEClassApi".
     */
    private IGSEClassApi api;

    public LoginInfoEntity getLoginInfoEntity() {
        return loginInfoEntity;
    }

    /**
     * 主页地址，或学校企业码对应的链接地址
     */
    private String homeUrl = "";
    /**
     * True until the first onLoginSuccess after create or logout, so only that first login reloads
     * the stored login info.
     */
    private boolean isFirstLoginSuccess = true;
    private LoginInfoEntity loginInfoEntity;

    /**
     * WebView的父容器
     */
    private ViewGroup mViewParent;
    /**
     * Common wrapper over whichever engine initWebView built, X5WebView or GSWebView. It stays
     * null until the delayed MSG_INIT_UI runs.
     */
    private WebViewBaseInterface webViewBase;
    private View loadErrView;
    private boolean isLoaded;

    private View mainLoadingView;

    private static final int LOAD_TIMEOUT = 15 * 1000;// 超时15s
    /**
     * Mirrors the main loading overlay. Tab clicks are ignored while it is true, so no page loads
     * before homeUrl is known.
     */
    private boolean isLoading;
    private ProgressBar progressBar;
    private boolean isLogined;

    /**
     * Posted by setUpErrLoad with LOAD_TIMEOUT delay and cancelled in _onPageFinished and
     * onDestroy. If it fires, the page has not finished within 15 s, so loading is stopped and the
     * tappable error view is shown.
     */
    private Runnable showErrView = new Runnable() {
        public void run() {
            isLoadErr = true;
            webViewBase._stopLoading();
            showLoadErrView(true);
            setLoadErrViewEnabled(true);
            GenseeLog.i(TAG, "showErrView run load timeout " + webViewBase._getUrl());
        }
    };
    /**
     * Set when the timeout fires. It is cleared by setUpErrLoad and by each navigation in
     * _shouldOverrideUrlLoading, and _onPageFinished hides the error view only while it is false.
     */
    private boolean isLoadErr = false;

    private LinearLayout floatBtnsLy;
    private String schoolCode;
    private View ivRedPoint;
    private DiagnoseDialog diagnoseDialog;
    private ChangeSchoolHolder changeSchoolHolder;
    private TextView tvVersionName;
    private String version = null;
    private View bottomLy;
    private SchoolInfoEntity schoolInfoEntity;
    /**
     * Defers web view creation to a later main-thread message, so onCreate returns before the view
     * is built. initWebView must run before initData, because initData loads a URL through
     * webViewBase.
     */
    private Handler mTestHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT_UI:
                    initWebView();
                    initData();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static final int MSG_INIT_UI = 1;
    private static final int X5_WEB_VIEW = 0;
    private static final int GS_WEB_VIEW = 1;
    /**
     * Engine type chosen by the latest initWebView (0 = X5, 1 = GS). syncCookies reads it to
     * decide whether to use the platform CookieSyncManager.
     */
    private int mWebViewType = X5_WEB_VIEW;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Build.VERSION.SDK is a string, so it is parsed. Any parse or window failure is swallowed
        // and only skips the hardware-acceleration flag.
        try {
            int currentVersion = Integer.parseInt(Build.VERSION.SDK);
            if (currentVersion >= Build.VERSION_CODES.HONEYCOMB) {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {

        }

        setContentView(R.layout.activity_pages);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mainLoadingView = findViewById(R.id.ll_main_loading);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        mViewParent = (ViewGroup) findViewById(R.id.webView1);
        floatBtnsLy = (LinearLayout) findViewById(R.id.float_btns_ly);
        bottomLy = findViewById(R.id.bottom_ly);
        // A stored school info object is only used later by initData, which refetches it when it
        // is absent or expired.
        if (PreferUtil.getIns().getObject("KEY_SCHOOL_INFO") != null) {
            schoolInfoEntity = (SchoolInfoEntity) PreferUtil.getIns().getObject("KEY_SCHOOL_INFO");
        }
        loadErrView = findViewById(R.id.loadErrView);
        loadErrView.setOnClickListener(this);
        // Fills loginInfoEntity before the delayed init, so the log line below and the first load
        // see the stored login.
        getLoginInfo();
        GenseeLog.i(TAG, "onCreate getLoginInfo :" + (loginInfoEntity == null ? "null" : loginInfoEntity.toString()));
        // The 10 ms delay lets the layout set up here finish before MSG_INIT_UI builds and
        // attaches the web view into mViewParent.
        mTestHandler.sendEmptyMessageDelayed(MSG_INIT_UI, 10);
        // schoolCode is read after the init message is posted but before it runs, because the
        // handler only fires once onCreate returns.
        schoolCode = PreferUtil.getIns().getString("KEY_SCHOOL_CODE", "");
        changeSchoolHolder = new ChangeSchoolHolder(findViewById(R.id.btn_change_school), findViewById(R.id.rl_webview));
        changeSchoolHolder.show(false);
        tvVersionName = (TextView) findViewById(R.id.tvVersionName);
        tvVersionName.setText("v" + GenseeUtils.getVersionName(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        GenseeLog.i(TAG, "onNewIntent() called with: intent = [" + intent + "]");
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one. The page is not
        // reloaded here.
        setIntent(intent);
    }

    /**
     * 获取登录信息
     *
     * @return
     */
    private LoginInfoEntity getLoginInfo() {
        // The instanceof test also rejects null, so a missing or differently typed preference
        // leaves the field null. Every caller reads the preference again, which picks up a login
        // stored or cleared since.
        Object object = PreferUtil.getIns().getObject("KEY_LOGIN_INFO");
        if (object != null && object instanceof LoginInfoEntity) {
            loginInfoEntity = (LoginInfoEntity) object;
            return loginInfoEntity;
        }
        loginInfoEntity = null;

        return null;
    }

    /**
     * 初始化数据, 加载默认页面
     */
    private void initData() {
        // A cached, unexpired school info loads immediately with no overlay. Otherwise the overlay
        // is shown and the info is fetched by schoolCode.
        if (schoolInfoEntity != null
                && !schoolInfoEntity.isExpire()) {
            homeUrl = schoolInfoEntity.getLink();
            GenseeLog.i(TAG, "initData...already have school info, load homeUrl:" + homeUrl);
            showMainLoading(false);
            loadUrlWithCookie(homeUrl + "?appversion=" + GenseeUtils.getVersionName(PagesActivity.this), false);
        } else {
            showMainLoading(true);
            NetManager.getIns().getServerSchoolInfo(schoolCode, new NetManager.IHttpCallback() {
                @Override
                public void onHttpCallback(BaseEntity baseEntity) {
                    // The HTTP callback is not assumed to run on the main thread, so every branch
                    // posts its view work through runOnUiThread.
                    if (checkResp(baseEntity, false)) {
                        schoolInfoEntity = NetManager.getIns().getSchoolInfoEntity();
                        PagesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showMainLoading(false);
                                // The overlay is hidden even when the parsed school info is null,
                                // and in that case nothing is loaded.
                                if (schoolInfoEntity != null) {
                                    homeUrl = schoolInfoEntity.getLink();
                                    loadUrlWithCookie(homeUrl + "?appversion=" + GenseeUtils.getVersionName(PagesActivity.this), false);
                                }
                            }
                        });
                    } else {
                        PagesActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Any rejected response, and any connection error below, ends in a
                                // one-button dialog whose confirm returns to NumberJoinActivity
                                // and finishes this screen.
                                showDialog("", baseEntity.getMessage(), getString(R.string.gs_sure_1), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        backToNumberJoinAct();
                                    }
                                });
                            }
                        });

                    }
                }

                @Override
                public void onConnectErr(final int errResId) {
                    PagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showDialog("", PagesActivity.this.getString(errResId), getString(R.string.gs_sure_1), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    backToNumberJoinAct();
                                }
                            });
                        }
                    });
                }
            });

        }
    }

    /**
     * Only place where isLoading changes, which keeps the flag and the overlay visibility in step.
     */
    private void showMainLoading(boolean show) {
        isLoading = show;
        mainLoadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 加载某个页面
     *
     * @param url     加载地址
     * @param isAdmin 当前未使用
     */
    private void loadUrlWithCookie(String url, boolean isAdmin) {

        // Refreshes loginInfoEntity from preferences before the URL suffix is built, so a login or
        // logout done by the page since the last load is reflected.
        getLoginInfo();
        String loadUrl = addUrlSuffix(url);
        // 只记录不带token的地址
        GenseeLog.i(TAG, "start loadUrlWithCookie url:" + url);
        webViewBase._loadUrl(loadUrl);
    }

    /**
     * 添加token,userId,extra等数据到url后面
     *
     * @param url
     * @return
     */
    private String addUrlSuffix(String url) {
        // Appends token, userId and extra, URL-encoded, after "&" when the URL already has a query.
        // For example, a token "a&b" becomes "token=a%26b". With no stored login, the URL is
        // returned unchanged.
        LoginInfoEntity info = getLoginInfo();
        if (info != null) {
            return url += (url.contains("?") ? "&" : "?") + "token=" + URLEncoder.encode(checkString(info.getToken())) + "&userId=" + URLEncoder.encode
                    (checkString(info.getUserId())) + "&extra=" + URLEncoder.encode(checkString(info.getExtra()));
        } else {
            GenseeLog.i(TAG, "addUrlSuffix info is null");
        }
        return url;

    }

    /**
     * Null and empty both map to "", so URLEncoder.encode never receives null, and a missing field
     * is still sent as an empty parameter.
     */
    private String checkString(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }


    /**
     * Opens the school-number entry screen and finishes this one, so back does not return here.
     */
    public void backToNumberJoinAct() {
        Intent intent = new Intent(PagesActivity.this, NumberJoinActivity.class);
        startActivity(intent);
        PagesActivity.this.finish();
    }

    protected void initWebView() {
        // Choice of engine: default X5. Once the stored retry count reaches 3, it is the opposite
        // of the last saved type. For example, saved X5 with count 3 gives GS, and saved GS with
        // count 3 gives X5.
        int savedWebViewType = getSavedWebViewType();
        int newMWebViewType = X5_WEB_VIEW;
        if (isOverErrorTryTimes()) {
            newMWebViewType = (savedWebViewType == X5_WEB_VIEW) ? GS_WEB_VIEW : X5_WEB_VIEW;
            GenseeLog.i(TAG, "initWebView isOverErrorTryTimes = true");
        }

        GenseeLog.i(TAG, "initWebView newWebViewType:" + (newMWebViewType == X5_WEB_VIEW ? "X5_WEB_VIEW" : "GS_WEB_VIEW"));
        this.mWebViewType = newMWebViewType;
        if (newMWebViewType == X5_WEB_VIEW) {
            // If the X5 constructor throws, it falls back to the platform-based GSWebView in the
            // same call.
            if (!initX5WebView()) {
                initGSWebView();
            }
        } else if (newMWebViewType == GS_WEB_VIEW) {
            initGSWebView();
        }
        api = new GSEClassApi(this);
        // The bridge must be added before the first load so the page can call native methods.
        // initData runs only after this method.
        webViewBase._addJavascriptInterface(api, "GSEClassApi");
        // Resetting the count and saving the chosen type means the swap happens once per 3
        // recorded failures, not on every build.
        clearErrorTryTimes();
        PreferUtil.getIns().putInt("KEY_SAVED_WEBVIEW_TYPE", newMWebViewType);
        webViewBase._syncCookies();
    }

    private void initGSWebView() {

        try {

            // A failure here is only logged, and the code continues with whatever webViewBase
            // already holds.
            webViewBase = new GSWebView(this);
        } catch (Exception e) {
            GenseeLog.e(TAG, "init GSWebView Exception:" + e);
            e.printStackTrace();
        }
        // Added at full size inside the WebView parent container from the layout.
        mViewParent.addView((GSWebView) webViewBase, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));


        ((GSWebView) webViewBase).setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                _onPageFinished(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return _shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                GenseeLog.e(TAG, "_onReceivedError() called with: errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
                _onReceivedError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The newer overload forwards only main-frame failures into the legacy overload,
                // so a failing image or script does not reach the page-error path.
                if (request != null && request.isForMainFrame()) {
                    onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP error statuses count as a page error only for the main document.
                if (request != null && request.isForMainFrame()) {
                    _onReceivedError();

                }
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                GenseeLog.e(TAG, "onReceivedSslError handler = [" + handler + "], error = [" + error.getPrimaryError() + "]");
                _onReceivedError();
                // cancel() stops the load instead of proceeding past the certificate error.
                handler.cancel();
            }
        });

        ((GSWebView) webViewBase).setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Both engines report progress through updateProgress, so the bar behaves the same
                // whichever view is active.
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                GenseeLog.i(TAG, "onReceivedTitle:" + title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                GenseeLog.i(TAG, "onConsoleMessage:" + consoleMessage.message() + ",sourceId:" + consoleMessage.sourceId());
                return super.onConsoleMessage(consoleMessage);
            }
        });

    }

    private boolean initX5WebView() {
        try {
            // Creating the X5 view can throw, for example when its runtime fails to initialise.
            // Returning false lets initWebView fall back to GSWebView.
            webViewBase = new X5WebView(this, null);
        } catch (Exception e) {
            GenseeLog.e(TAG, "init X5WebView Exception:" + e);
            e.printStackTrace();
            return false;
        }
        mViewParent.addView((X5WebView) webViewBase, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((X5WebView) webViewBase).setWebViewClient(new com.tencent.smtt.sdk.WebViewClient() {

            @Override
            public void onPageFinished(com.tencent.smtt.sdk.WebView webView, String s) {
                _onPageFinished(s);
            }


            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String url) {
                return _shouldOverrideUrlLoading(url);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
                GenseeLog.e(TAG, "_onReceivedError() called with: errorCode = [" + errorCode + "], description = [" + description + "], failingUrl = [" + failingUrl + "]");
                _onReceivedError();
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView,
                    com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest,
                    com.tencent.smtt.export.external.interfaces.WebResourceError webResourceError) {
                // As in the GS client, only main-frame failures are forwarded into the
                // four-argument overload.
                if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
                    onReceivedError(webView, webResourceError.getErrorCode(), webResourceError.getDescription().toString(), webResourceRequest.getUrl().toString());
                }
            }

            @Override
            public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView,
                    com.tencent.smtt.export.external.interfaces.WebResourceRequest webResourceRequest,
                    com.tencent.smtt.export.external.interfaces.WebResourceResponse webResourceResponse) {
                if (webResourceRequest != null && webResourceRequest.isForMainFrame()) {
                    _onReceivedError();
                }
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onReceivedSslError(com.tencent.smtt.sdk.WebView webView,
                    com.tencent.smtt.export.external.interfaces.SslErrorHandler sslErrorHandler,
                    com.tencent.smtt.export.external.interfaces.SslError sslError) {
                GenseeLog.e(TAG, "onReceivedSslError sslErrorHandler = [" + sslErrorHandler + "], sslError = [" + sslError.getPrimaryError() + "]");
                _onReceivedError();
                // Cancels the request so the page does not load past the SSL error.
                sslErrorHandler.cancel();
            }

            @Override
            public void onDetectedBlankScreen(String s, int i) {
                GenseeLog.i(TAG, "onDetectedBlankScreen " + s + " " + i);
                super.onDetectedBlankScreen(s, i);
            }
        });

        ((X5WebView) webViewBase).setWebChromeClient(new com.tencent.smtt.sdk.WebChromeClient() {

            @Override
            public void onProgressChanged(com.tencent.smtt.sdk.WebView view, int newProgress) {
                updateProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(com.tencent.smtt.sdk.WebView view, String title) {
                GenseeLog.i(TAG, "onReceivedTitle:" + title);
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onConsoleMessage(com.tencent.smtt.export.external.interfaces.ConsoleMessage consoleMessage) {
                GenseeLog.i(TAG, "onConsoleMessage:" + consoleMessage.message() + ",sourceId:" + consoleMessage.sourceId());
                // The message is only logged. Returning false leaves it unhandled by this client.
                return false;
            }
        });
        return true;
    }


    private void updateProgress(int progress) {
        // 100 means the load is complete and hides the bar. Any other value shows it with that
        // progress, so a new load makes it visible again.
        if (progress == 100) {
            GenseeLog.i(TAG, "load web page progress = " + progress);
            progressBar.setVisibility(View.GONE);
        } else {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    /**
     * 页面加载完后，同步cookie
     *
     * @param url
     */
    private void _onPageFinished(String url) {
        GenseeLog.i(TAG, "onPageFinished url:" + url + " haveErr = " + isLoadErr);
        // Cookies set by the page during load are synced after each finished page.
        webViewBase._syncCookies();
        // Cancels the pending 15-second timeout armed by setUpErrLoad, so a page that finishes in
        // time never shows the error view.
        loadErrView.removeCallbacks(showErrView);
        // If the timeout already fired, the error view stays up even though a page later finished.
        // Only a new navigation or retry clears isLoadErr.
        if (!isLoadErr) {
            showLoadErrView(false);
            setLoadErrViewEnabled(true);
        }
    }

    private void syncCookies() {
        // Only the GS engine uses the platform CookieSyncManager. The X5 engine keeps its own
        // cookie store.
        if (mWebViewType == GS_WEB_VIEW) {
            CookieSyncManager.createInstance(this);
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * 处理自定义scheme的跳转，如微信支付
     *
     * @param url
     * @return
     */
    private boolean _shouldOverrideUrlLoading(String url) {
        GenseeLog.i(TAG, "shouldOverrideUrlLoading url:" + url);
        // Each navigation starts with a clean error state.
        isLoadErr = false;
        try {
            // http and https (both start with "http") return false, so the web view loads them
            // itself. Any other scheme is handed to the system.
            if (url.startsWith("http")) {
                return false;
            } else {
                GenseeLog.i(TAG, "find custom url schema");

                if (url.startsWith("weixin://")) {
                    if (!WXAPIFactory.createWXAPI(this, null).isWXAppInstalled()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCancelErrMsg("请先安装微信再支付", getString(R.string.gs_i_known));
                            }
                        });

                        return true;
                    }
                }

                // NEW_TASK together with SINGLE_TOP opens the scheme in its handling app. If no
                // app can handle it, startActivity throws, and the catch returns false.
                Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 底部tab切换
     *
     * @param position 切换的位置
     */
    public void onTabChangeEvent(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only position 6 shows the version label. Posted to the UI thread because the
                // caller may be on another thread.
                tvVersionName.setVisibility(position == 6 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * One listener per tab button, holding that tab's URL and position. addBtn passes the same
     * index it uses for the tab's slot in floatBtnsLy.
     */
    private class MyBtnClickListener implements View.OnClickListener {
        private String url;
        private int btnIndex;

        public MyBtnClickListener(String url, int index) {
            this.url = url;
            this.btnIndex = index;
        }

        @Override
        public void onClick(View v) {
            // Tabs without a URL, and clicks while the main overlay is up, do nothing, so no tab
            // selection or load is started.
            if (TextUtils.isEmpty(url) || isLoading) {
                return;
            }
            // Tab 3 holds the red-point badge (see addBtn), and opening it clears the badge.
            if (btnIndex == 3) {
                setRedPointVisible(false);
            }
            boolean isAdmin = (btnIndex == 4);

            selectTabItem(v);
            loadUrlWithCookie(url, isAdmin);
            // Gives focus back to the web view after a tab switch, so it receives keys.
            webViewBase._requestFocus();
        }
    }

    /**
     * Defaults to X5 when nothing has been saved yet.
     */
    private int getSavedWebViewType() {
        return PreferUtil.getIns().getInt("KEY_SAVED_WEBVIEW_TYPE", X5_WEB_VIEW);
    }

    private boolean isOverErrorTryTimes() {
        // Reads the counter with the single-argument getInt. The comparison with 3 decides both
        // the engine swap in initWebView and the rebuild-or-reload choice in onClick.
        return PreferUtil.getIns().getInt("KEY_WEBVIEW_ERROR_TRY_TIMES") >= WEB_VIEW_ERROR_TRY_MAX_TIMES;
    }

    private void clearErrorTryTimes() {
        PreferUtil.getIns().putInt("KEY_WEBVIEW_ERROR_TRY_TIMES", 0);
    }

    private void increaseErrorTryTimes() {
        // Read with an explicit default of 0, so the first failure stores 1.
        int oldTimes = PreferUtil.getIns().getInt("KEY_WEBVIEW_ERROR_TRY_TIMES", 0);
        GenseeLog.w(TAG, "increaseErrorTryTimes oldTimes:" + oldTimes);
        PreferUtil.getIns().putInt("KEY_WEBVIEW_ERROR_TRY_TIMES", oldTimes + 1);
    }

    private boolean isSuffixUrlEquate(String data, String data2) {
        if (TextUtils.isEmpty(data) || TextUtils.isEmpty(data2)) {
            GenseeLog.i(TAG, "isSuffixUrlEquate url empty,return false");
            return false;
        }
        if (data.contains("://")) {
            String[] array = data.split("://");
            if (array.length > 1) {
                data = array[1];
            }
        }
        if (data2.contains("://")) {
            String[] array = data2.split("://");
            if (array.length > 1) {
                data2 = array[1];
            }
        }
        if (data2.contains("?token=")) {
            data2 = data2.substring(0, data2.indexOf("?token="));
        }
        // Besides exact equality, this also matches when the first path is contained anywhere in
        // the second, so "a/b" matches "a/b/c".
        return (data.equals(data2)) || data2.contains(data);
    }


    /**
     * !!!important 务必在bmp使用完后释放,不然会oom
     *
     * @param bitmap
     */
    private void reclyceBitmap(Bitmap bitmap) {
        // Skips null and already recycled bitmaps, so calling it twice on the same bitmap is
        // harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 横向拆分为相同大小的bitmap，上下两半各拆count份
     * <p>
     * !!!important 务必在bmp使用完后释放,不然会oom
     *
     * @param bmp
     * @param count 拆分的数量
     * @return
     */
    private List<Bitmap> splitToPieces(Bitmap bmp, int count) {
        List<Bitmap> list = new ArrayList<Bitmap>();
        // Integer division drops leftover pixels. For example, 503×201 with count 5 gives 100×100
        // tiles, and the last 3 columns and bottom row are unused. The result always holds 2×count
        // bitmaps, top row first.
        int itemWidth = bmp.getWidth() / count;
        int itemHeight = bmp.getHeight() / 2;
        for (int i = 0; i < count; i++) {//截上半部分
            list.add(Bitmap.createBitmap(bmp, i * itemWidth, 0, itemWidth, itemHeight));
        }
        for (int i = 0; i < count; i++) {//截下半部分
            list.add(Bitmap.createBitmap(bmp, i * itemWidth, itemHeight, itemWidth, itemHeight));
        }
        return list;
    }

    private void addBtn(TabItem item, List<Bitmap> bmps, int index) {
        // Inflated without a parent, so the layout params come from addView below.
        RelativeLayout btnLy = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.main_page_tab_item_layout,
                null);

        ImageView imgBtn = (ImageView) btnLy.findViewById(R.id.tab_item_iv);
        Drawable drawable = getIndexDrawable(bmps, index);
        imgBtn.setImageDrawable(drawable);
        TextView tvBtn = (TextView) btnLy.findViewById(R.id.tab_item_tv);
        tvBtn.setText(item.getText());
        // The click listener gets the same index as the slot in floatBtnsLy, so index-based rules
        // (3 = red point, 4 = admin) line up with layout order.
        btnLy.setOnClickListener(new MyBtnClickListener(item.getUrl(), index));
        tvBtn.setTag(item.getUrl());
        // Tab 0 starts selected, matching the home page that initData loads.
        if (index == 0) {
            imgBtn.setSelected(true);
            tvBtn.setSelected(true);
        }
        if (index == 3) {
            ivRedPoint = btnLy.findViewById(R.id.iv_red_point);
        }
        // Width 0 with weight 1 gives every tab an equal share of the row.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams
                .MATCH_PARENT, 1.0f);
        floatBtnsLy.addView(btnLy, index, layoutParams);
    }

    private void setRedPointVisible(boolean isShow) {
        // Depends on ivRedPoint, which addBtn only sets once a tab at index 3 has been added.
        ivRedPoint.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private void setBottomViewVisible(final boolean isShow) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread because the caller may be on another thread.
                bottomLy.setVisibility(isShow ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * With no tab in floatBtnsLy there is nothing to select.
     */
    private void selectFirstTab() {
        GenseeLog.i(TAG, "selectFirstTab");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (floatBtnsLy.getChildCount() > 0) {
                    // Selecting only changes the tab's look. No page is loaded here.
                    selectTabItem(floatBtnsLy.getChildAt(0));
                }
            }
        });

    }

    /**
     * 由原始bmp，生成正常和选中态两种bmp,作在btn不同状态下的图片
     *
     * @param bmps
     * @param index
     * @return
     */
    private Drawable getIndexDrawable(List<Bitmap> bmps, int index) {

        StateListDrawable drawable = new StateListDrawable();
        // The drawable's bounds are a square of the float_btns_img_size dimension.
        int wh = getResources().getDimensionPixelSize(R.dimen.float_btns_img_size);
        drawable.setBounds(new Rect(0, 0, wh, wh));
        BitmapDrawable state0 = new BitmapDrawable(bmps.get(index));
        // The selected image is the tile at the same column in the bottom half of the split list.
        // For example, 10 tiles and index 2 use tile 2 when unselected and tile 7 when selected.
        BitmapDrawable state1 = new BitmapDrawable(bmps.get(index + bmps.size() / 2));
        // The negative state_selected entry matches unselected views, so each tab swaps icons when
        // selectTabItem toggles the selected state.
        drawable.addState(new int[]{-android.R.attr.state_selected}, state0);
        drawable.addState(new int[]{android.R.attr.state_selected}, state1);
        return drawable;
    }


    /**
     * 支付回调
     *
     * @param param
     */
    public void onPayResp(final String param) {
        GenseeLog.i(TAG, "onPayResp load javascript param:" + param);
        // 转义后再拼入js字符串
        final String safeParam = param == null ? null : param.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading a javascript: URL runs onPayResp in the current page and does not
                // navigate.
                webViewBase._loadUrl("javascript:onPayResp('" + safeParam + "')");
            }
        });

    }

    /**
     * 上传错误信息
     */
    public void onSendErrorMsg() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                DiagnoseDialog.Builder builder = new DiagnoseDialog.Builder(PagesActivity.this);
                // Kept in a field so onBackPressed can dismiss the dialog before treating back as
                // exit.
                diagnoseDialog = builder.create();
                diagnoseDialog.show();
            }
        });

    }

    public void changeSchoolClick() {
        changeSchoolHolder.changeSchoolClick();
    }


    private void selectTabItem(View btnLy) {
        GenseeLog.i(TAG, "selectTabItem item index:" + floatBtnsLy.indexOfChild(btnLy));
        // Clears both label and icon on every tab, then selects the given one, so exactly one tab
        // looks selected whenever btnLy is one of the children.
        for (int i = 0; i < floatBtnsLy.getChildCount(); i++) {
            floatBtnsLy.getChildAt(i).findViewById(R.id.tab_item_tv).setSelected(false);
            floatBtnsLy.getChildAt(i).findViewById(R.id.tab_item_iv).setSelected(false);
        }
        btnLy.findViewById(R.id.tab_item_tv).setSelected(true);
        btnLy.findViewById(R.id.tab_item_iv).setSelected(true);
    }

    /**
     * 登录回调
     *
     * @param loginInfoEntity
     */
    public void onLoginSuccess(LoginInfoEntity loginInfoEntity) {
        // Reads the login from preferences rather than from the argument, so the page is expected
        // to have stored it before calling.
        isLogined = true;
        if (isFirstLoginSuccess) {
            getLoginInfo();
            isFirstLoginSuccess = false;
        }
    }

    /**
     * 登出回调
     *
     * @param exitTo
     */
    public void onLogoutResp(final String exitTo) {
        GenseeLog.i(TAG, "onLogoutResp exitTo:" + exitTo);
        isLogined = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Re-arms the first-login reload for the next onLoginSuccess.
                isFirstLoginSuccess = true;
                //清除本地登录缓存
                PreferUtil.getIns().putObject("KEY_LOGIN_INFO", null);
                loginInfoEntity = null;

                selectFirstTab();
                if (!TextUtils.isEmpty(exitTo)) {
                    // "1" leaves for JoinSelectActivity and finishes this activity. "2" hides the
                    // bottom tab bar. Any other value only logs out and returns to the first tab.
                    if (exitTo.equals("1")) {
                        startActivity(new Intent(PagesActivity.this, JoinSelectActivity.class));
                        finish();
                    } else if (exitTo.equals("2")) {
                        setBottomViewVisible(false);
                    }
                }
            }
        });
    }


    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * is always more than 2000 ms after it.
     */
    long nLastTimeStamp = 0;
    private int nExitInterval = 2000;
    /**
     * Set once exitApp has been called, so further back presses are ignored.
     */
    private boolean bExitFlag = false;


    @Override
    public void onBackPressed() {

        // An open diagnose dialog takes the back press first.
        if (diagnoseDialog != null && diagnoseDialog.isShowing()) {
            diagnoseDialog.dismiss();
            return;
        }

        if (bExitFlag) {
            return;
        }

        long nCurrentTimeStamp = Calendar.getInstance().getTimeInMillis();
        // Two presses within 2000 ms exit. For example, presses at t = 10000 and 11500 ms
        // (difference 1500) exit. A second press at 12500 (difference 2500) only shows the toast
        // again and restarts the window.
        if (nCurrentTimeStamp - nLastTimeStamp <= nExitInterval) {
            GenseeToast.cancelToast();
            bExitFlag = true;
            exitApp();
            return;
        }
        GenseeToast.showToast(this, getString(R.string.tap_to_exit_app), nExitInterval, false, R.drawable.exit_bg, 0);
        nLastTimeStamp = nCurrentTimeStamp;
    }

    @Override
    protected void onDestroy() {
        // Removes the pending timeout and init message so neither runs against the destroyed view.
        loadErrView.removeCallbacks(showErrView);
        mTestHandler.removeMessages(MSG_INIT_UI);
        // The view is removed from its parent before destroy is called on it.
        if (webViewBase instanceof GSWebView) {
            mViewParent.removeView((GSWebView) webViewBase);
            ((GSWebView) webViewBase).destroy();
        } else if (webViewBase instanceof X5WebView) {
            mViewParent.removeView((X5WebView) webViewBase);
            ((X5WebView) webViewBase).destroy();
        }
        super.onDestroy();
        CookieManager.getInstance();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.loadErrView) {
            //防止点击过快
            setLoadErrViewEnabled(false);
            setUpErrLoad();
            // The URL is read before a rebuild, because initWebView replaces webViewBase, and the
            // saved URL is loaded into the new view.
            String url = webViewBase._getUrl();
            // At 3 or more recorded failures, the view is rebuilt with the other engine (which
            // also resets the count). Otherwise the same view is just reloaded.
            if (isOverErrorTryTimes()) {
                initWebView();
                webViewBase._loadUrl(url);
            } else {
                webViewBase._reLoad();
            }
            GenseeLog.i(TAG, "reload url:" + url);

        }
    }

    private void setLoadErrViewEnabled(boolean enabled) {
        loadErrView.setEnabled(enabled);
    }

    private void _onReceivedError() {
    }

    private void showLoadErrView(boolean isShow) {
        GenseeLog.i(TAG, "showLoadErrView isShow = " + isShow);
        // Visibility changes only when the state actually differs.
        if (isShow) {
            if (loadErrView.getVisibility() != View.VISIBLE) {
                loadErrView.setVisibility(View.VISIBLE);
            }
        } else {
            if (loadErrView.getVisibility() == View.VISIBLE) {
                loadErrView.setVisibility(View.GONE);
            }
        }
    }

    private void updateChangeSchool(String permanent) {
    }

    private void setUpErrLoad() {
        // Clears the error flag and starts a fresh 15-second timeout for the retry.
        isLoadErr = false;
        loadErrView.postDelayed(showErrView, LOAD_TIMEOUT);
    }


    public void cleanWebViewData() {
        // Null until the delayed init has built a web view. Calls before that do nothing.
        if (webViewBase != null) {
            webViewBase._clearCache(true);
        }
    }

}
