// Stand-in for the X5 web engine's (Tencent TBS) WebResourceResponse: the HTTP response of a
// failed main-frame load, taken from android.webkit's response.
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
    private final int statusCode;

    public WebResourceResponse(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
