// Stand-in for the X5 web engine's (Tencent TBS) ConsoleMessage; hands on to android.webkit's.
package com.tencent.smtt.export.external.interfaces;

public interface ConsoleMessage {
    String message();

    String sourceId();
}
