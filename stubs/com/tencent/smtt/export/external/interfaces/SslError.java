// Stand-in for the X5 web engine's (Tencent TBS) SslError; hands on to android.net.http.SslError.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();
}
