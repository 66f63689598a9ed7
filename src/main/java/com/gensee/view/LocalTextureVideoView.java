package com.gensee.view;

import android.content.Context;
import android.util.AttributeSet;

import com.gensee.view.beauty.GSLocalVideoView;

/**
 * The texture-based local camera preview (LocalVideoView is the surface-based one). It is the
 * beauty preview GSLocalVideoView, which draws on a TextureView by default.
 */
public class LocalTextureVideoView extends GSLocalVideoView {

    public LocalTextureVideoView(Context context) {
        super(context);
    }

    public LocalTextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalTextureVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
