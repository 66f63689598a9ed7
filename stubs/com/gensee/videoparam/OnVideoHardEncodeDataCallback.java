// Stand-in for the live engine's hardware-encoder output callback
// (com.gensee.videoparam.OnVideoHardEncodeDataCallback). The app only passes it on to the capture.
package com.gensee.videoparam;

public interface OnVideoHardEncodeDataCallback {
}
