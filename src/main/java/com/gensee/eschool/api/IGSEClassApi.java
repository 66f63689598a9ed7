/*
 * Declares the single page-callable entry point, its alias, and javascript: URL prefixes for
 * calling page functions.
 */
package com.gensee.eschool.api;

import android.webkit.JavascriptInterface;

public interface IGSEClassApi {

    static final String JS_ALIAS = "GSEClassApi";
    static final String JAVA_CALL_JS_METHOD_ON_PAY_RESP = "javascript:onPayResp";
    static final String JAVA_CALL_JS_METHOD_APP_VERSION = "javascript:appVersion";

    /**
     * 所有H5接口回调处理入口
     */
    @JavascriptInterface
    String invoke(String param);
}
