/*
 * Lists the web view operations that an implementation such as GSWebView supplies: URL loading,
 * reload, stop, cookie sync, JavaScript, history, cache and focus.
 */
package com.gensee.widget;

/**
 * description :  WebView 子类接口从统一
 */

public interface WebViewBaseInterface {
    String _getUrl();

    void _loadUrl(String url);

    void _syncCookies();

    void _stopLoading();

    void _evalulateJs(String script);
    void _addJavascriptInterface(Object interfaceObj, String name);
    void _clearHistory();
    void _requestFocus();
    void _reLoad();
    void _clearCache(boolean includeDiskFiles);

}
