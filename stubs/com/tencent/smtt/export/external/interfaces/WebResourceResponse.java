// Stand-in for the X5 web engine's (Tencent TBS) WebResourceResponse: the HTTP response of a
// failed main-frame load (the app reads nothing from it).
package com.tencent.smtt.export.external.interfaces;

public class WebResourceResponse {
}
