// Stand-in for the X5 web engine's (Tencent TBS) WebResourceRequest: the request a page load made.
// The engine stand-in hands on android.webkit's request through this type.
package com.tencent.smtt.export.external.interfaces;

import android.net.Uri;

public interface WebResourceRequest {
    boolean isForMainFrame();

    Uri getUrl();
}
