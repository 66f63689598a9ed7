// Stand-in for the X5 web engine's (Tencent TBS) WebResourceError: the error of a failed load,
// filled from android.webkit's error.
package com.tencent.smtt.export.external.interfaces;

public abstract class WebResourceError {
    public abstract int getErrorCode();

    public abstract CharSequence getDescription();
}
