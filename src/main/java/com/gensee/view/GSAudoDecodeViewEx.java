package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video view for hardware-decoded frames: GSGPUVideoView, plus a default picture shown behind
 * the video.
 */
public class GSAudoDecodeViewEx extends GSGPUVideoView {

    public GSAudoDecodeViewEx(Context context) {
        super(context);
    }

    public GSAudoDecodeViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultImg(int resId) {
        setBackgroundResource(resId);
    }
}
