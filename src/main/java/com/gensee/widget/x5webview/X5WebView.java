/*
 * Wraps the SDK WebView so that callers drive it only through the underscore-prefixed
 * WebViewBaseInterface methods, each of which forwards to the matching WebView call with nothing
 * added. The constructor applies the settings, turns cookies on and consumes long presses before
 * any page is loaded, so every instance starts out configured the same way.
 */
package com.gensee.widget.x5webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;

import com.gensee.widget.WebViewBaseInterface;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebView;

/**
 * The X5 engine's web view, built in code (PagesActivity) or inflated from XML (BaseWebViewActivity),
 * with the same settings as GSWebView.
 */
public class X5WebView extends WebView implements WebViewBaseInterface {

    /**
     * This is the only constructor, so a view built in code and one inflated from a layout both
     * pass through it and get identical settings.
     */
    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebViewSettings();
        // 启用Cookie
        CookieManager.getInstance().setAcceptCookie(true);
        setClickable(true);
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // 屏蔽长按打开菜单
                return true;
            }
        });
    }

    /**
     * Runs from the constructor, so the settings are in place before any caller can load a URL.
     */
    private void initWebViewSettings() {
        WebSettings webSettings = getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(false);
        // Web databases and geolocation data are kept in directories that Context.getDir creates
        // under the app's private data directory, with MODE_PRIVATE.
        webSettings.setDatabasePath(getContext().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(getContext().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSettings.setSaveFormData(true);
        // Text zoom is fixed at 100 percent, so page text is drawn at the size the page itself
        // sets.
        webSettings.setTextZoom(100);
    }

    @Override
    public String _getUrl() {
        return getUrl();
    }

    @Override
    public void _loadUrl(String url) {
        loadUrl(url);
    }

    @Override
    public void _syncCookies() {
        // flush writes the cookies held in memory to persistent storage.
        CookieManager.getInstance().flush();
    }

    @Override
    public void _stopLoading() {
        stopLoading();
    }

    @Override
    public void _evalulateJs(String script) {
        // The null callback discards whatever the script returns, so a caller of _evalulateJs
        // cannot read a result.
        evaluateJavascript(script, null);
    }

    @Override
    public void _addJavascriptInterface(Object interfaceObj, String name) {
        addJavascriptInterface(interfaceObj, name);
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
}
