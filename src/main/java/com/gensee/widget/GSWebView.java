/*
 * Sets up a WebView once when it is built and exposes it through WebViewBaseInterface. The one-
 * and two-argument constructors chain to the three-argument one, so every instance gets the same
 * setup. That setup turns on JavaScript, DOM storage, file access, zoom and the app cache, uses
 * private app directories for storage, and accepts cookies. Each interface method hands off
 * directly to the matching WebView call.
 */
package com.gensee.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class GSWebView extends WebView implements WebViewBaseInterface{

    public GSWebView(Context context) {
        this(context, null);
    }

    public GSWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Settings are applied right after super, before any caller can load a URL.
     */
    public GSWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initWebViewSettings();
        // 启用Cookie
        CookieManager.getInstance().setAcceptCookie(true);
        setClickable(true);
        // Returning true marks the long press as handled, so the default long-press action never
        // runs.
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 屏蔽长按打开菜单
                return true;
            }
        });
    }

    private void initWebViewSettings() {
        WebSettings webSettings = getSettings();
        //是否可以访问本地文件
        webSettings.setAllowFileAccess(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //开启 JavaScript 支持
        webSettings.setJavaScriptEnabled(true);
        //开启应用缓存
        webSettings.setAppCacheEnabled(true);
        //支持缩放
        webSettings.setSupportZoom(true);
        // Built-in zoom controls are needed together with setSupportZoom for the user to actually
        // zoom.
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //广泛地支持 Viewport 的属性
        webSettings.setUseWideViewPort(true);
        //支持多窗口
        webSettings.setSupportMultipleWindows(false);
        // 开启应用程序缓存
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        // getDir creates the directory if it is absent and returns a folder private to this app.
        String appCacheDir = getContext().getDir("appcache", Context.MODE_PRIVATE).getPath();
        webSettings.setAppCachePath(appCacheDir);

        // 设置数据库缓存路径
        webSettings.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        // 设置定位的数据库路径
        webSettings.setGeolocationEnabled(true);
        // Geolocation permission data is kept in its own private directory.
        webSettings.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());

        webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(true);
        // Fixing text zoom at 100 percent keeps page text from scaling with the system font size.
        webSettings.setTextZoom(100);
    }
    @Override
    public String _getUrl() {
        return  getUrl();
    }

    @Override
    public void _loadUrl(String url) {
        loadUrl(url);
    }

    @Override
    public void _syncCookies() {
        // createInstance must come before getInstance; sync then writes in-memory cookies to
        // storage.
        CookieSyncManager.createInstance(getContext());
        CookieSyncManager.getInstance().sync();
    }

    @Override
    public void _stopLoading() {
        stopLoading();
    }

    @Override
    public void _addJavascriptInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    @Override
    public void _clearHistory() {
        clearHistory();
    }

    @Override
    public void _requestFocus() {
        requestFocus();
    }

    @Override
    public void _reLoad() {
        reload();
    }

    @Override
    public void _clearCache(boolean includeDiskFiles) {
        clearCache(includeDiskFiles);
    }

    @Override
    public void _evalulateJs(String script) {
        // The script runs asynchronously and a null callback discards its result.
        evaluateJavascript(script, null);
    }
}
