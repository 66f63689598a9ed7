/*
 * Shows I420 video frames on an OpenGL ES texture view. Each incoming frame is queued with
 * addToPending, where update sizes the Y, U and V buffers and the plane bytes are copied in;
 * requestRender then leads to onDrawFrame, which uploads and draws the planes with the GSGLProgram
 * built in onSurfaceCreated. updateScall recomputes the viewport from the chosen RenderMode when
 * the surface size, display size or mode changes.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.util.AttributeSet;

import com.gensee.media.IVideoIndication;
import com.gensee.media.VideoData;
import com.gensee.texture.GSGLESTextureView;
import com.gensee.texture.GSGLProgram;
import com.gensee.texture.IGSGLESRenderer;
import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;

public class GSTVideoView extends GSGLESTextureView implements IGSGLESRenderer, IVideoIndication {
    private static final String TAG = "GSTVideoView";

    // synchronized by 'this'.
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    /**
     * Coded frame size that sizes the plane buffers; -1 until the first frame arrives.
     */
    private int mVideoWidth = -1;
    private int mVideoHeight = -1;

    /**
     * Display size used for aspect math; -1 keeps updateScall from acting until a frame with a
     * positive display size is seen.
     */
    private int mVideoDWidth = -1;
    private int mVideoDHeight = -1;

    private int mWidth;
    private int mHeight;

    private GSGLProgram prog;

    private RenderMode videoRenderMode = RenderMode.RM_ADPT_XY;

    /**
     * Both counters reset after every 100 draws, so the log compares draws with received frames
     * over that window.
     */
    int renderFrameCount;
    int recFrameCount;
    public GSTVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GSTVideoView(Context context) {
        this(context, null);
    }

    private void init(Context context) {
        setRenderer(this);
        // render only when requested
        setRenderMode(0);
    }
    
    private void setBgcolor()
    {

    }

    @Override
    public void onSurfaceCreated() {
        prog = new GSGLProgram(0);
        if (!prog.isProgramBuilt()) {
            prog.buildProgram();
            GenseeLog.d(TAG, "GLFrameRenderer :: buildProgram done");
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

        GenseeLog.d(TAG, "onSurfaceChanged width " + width + " height = " + height);
        // A zero size is ignored, so the last nonzero surface size stays in use.
        if (width != 0 && height != 0) {
            mWidth = width;
            mHeight = height;
            updateScall();
        } else {
            GenseeLog.w(TAG, "onSurfaceChanged not update ,width " + width + " height = " + height);
        }
    }

    @Override
    public void onDrawFrame() {
        // Relies on onSurfaceCreated having set prog.
        if (!prog.isProgramBuilt())
            return;
        renderFrameCount++;

        if (renderFrameCount == 100) {
            GenseeLog.d(TAG, "onDrawFrame renderFrameCount = " + renderFrameCount + " recFrameCount = " + recFrameCount);
            renderFrameCount = 0;
            recFrameCount = 0;
        }
        // glClear is not limited by the viewport, so the areas outside a fitted or centered
        // viewport stay black.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        synchronized (this) {
            if (yBuffer != null) {
                // Filling the buffers leaves their position at the end of the data, so each is
                // rewound before it is handed to the program.
                yBuffer.position(0);
                uBuffer.position(0);
                vBuffer.position(0);

                prog.buildTextures(yBuffer, uBuffer, vBuffer, mVideoWidth, mVideoHeight);
                prog.drawFrame(yBuffer, uBuffer, vBuffer, mVideoWidth, mVideoHeight);
            }
        }
    }

    private void updateScall() {
        GenseeLog.d(TAG, "updateScall mVideoDWidth = " + mVideoDWidth + " mWidth = " + mWidth);
        if (mVideoDWidth > 0 && mWidth > 0) {
            switch (videoRenderMode) {
                case RM_ADPT_XY:
                    adaptOrCrop(true);
                    break;
                case RM_CENTER: {

                    // The frame is drawn at its own display size only when it is smaller than the
                    // surface on both axes; for example, a 640x360 frame on a 1280x720 surface
                    // gives viewport(320, 180, 640, 360).
                    if ((mWidth > mVideoDWidth) && (mHeight > mVideoDHeight)) {
                        int x = (mWidth - mVideoDWidth) / 2;
                        int y = (mHeight - mVideoDHeight) / 2;
                        viewport(x, y, mVideoDWidth, mVideoDHeight);
                    } else {
                        adaptOrCrop(true);
                    }
                    break;
                }
                case RM_FILL_XY:
                    viewport(0, 0, mWidth, mHeight);
                    break;
                default:
                    adaptOrCrop(false);
                    break;
            }
        }
    }

    /**
     * When adapt is true, the smaller scale ratio is used so the whole frame fits with bars. When
     * it is false, the larger ratio is used so the frame covers the surface and overflows it. For
     * example, on a 1000x1000 surface with a 640x360 frame, fitting gives viewport(0, 218, 1000,
     * 562) and covering gives viewport(-388, 0, 1777, 1000).
     */
    void adaptOrCrop(boolean adapt) {
        float radioW = 1.0f * mWidth / mVideoDWidth;
        float radioH = 1.0f * mHeight / mVideoDHeight;

        float s_width;
        float s_height;
        float offx = 0;
        float offy = 0;
        if (adapt ? radioW < radioH : radioW > radioH) {
            s_width = mWidth;
            s_height = (radioW * mVideoDHeight);

            offy = (mHeight - s_height) / 2;
        } else {
            s_height = mHeight;
            s_width = (radioH * mVideoDWidth);

            offx = (mWidth - s_width) / 2;
        }

        viewport((int) offx, (int) offy, (int) s_width, (int) s_height);
    }

    private void viewport(int x, int y, int w, int h) {
        GenseeLog.d(TAG, "viewport x = " + x + " y = " + y + " w = " + w + " h = " + h);
        GLES20.glViewport(x, y, w, h);
    }

    @Override
    public void onReceiveFrame(byte[] i420Buffer, int width, int height) {
        // The raw array is wrapped with a display size equal to its coded size.
        onReceiveFrame(new VideoData(i420Buffer, 0L, width, height, width, height));
    }

    /**
     * A call is ignored unless the display size is positive. The buffers are reallocated on a
     * coded size change or after renderDefault cleared yBuffer; 640x480 gives 307200 bytes for Y
     * and 76800 each for U and V.
     */
    public void update(int dW, int dH, int w, int h) {
        if (dW > 0 && dH > 0) {
            if (mVideoDWidth != dW || mVideoDHeight != dH) {
                mVideoDWidth = dW;
                mVideoDHeight = dH;
                updateScall();
            }
            if (w != mVideoWidth || h != mVideoHeight || yBuffer == null) {
                mVideoWidth = w;
                mVideoHeight = h;
                int yarraySize = w * h;
                int uvarraySize = yarraySize / 4;

                synchronized (this) {
                    yBuffer = ByteBuffer.allocate(yarraySize);
                    uBuffer = ByteBuffer.allocate(uvarraySize);
                    vBuffer = ByteBuffer.allocate(uvarraySize);
                }
            }
        }
    }


    @Override
    public void onReceiveFrame(final VideoData videoData) {
        recFrameCount++;
        addToPending(new Runnable() {
            @Override
            public void run() {
                update(videoData.getDisplayW(), videoData.getDisplayH(), videoData.getWidth(), videoData.getHeight());
                synchronized (this) {
                    byte[] buffer = videoData.getData();
                    int vw = videoData.getWidth();
                    int vh = videoData.getHeight();
                    yBuffer.clear();
                    uBuffer.clear();
                    vBuffer.clear();
                    // I420 layout: Y starts at 0 with s bytes, U at s and V at s*5/4, each s/4
                    // bytes, so the array must hold at least s*3/2 bytes.
                    int s = vw * vh;
                    yBuffer.put(buffer, 0, s);
                    uBuffer.put(buffer, s, s / 4);
                    vBuffer.put(buffer, s * 5 / 4, s / 4);
                }
                drawFrame();
            }
        });
        requestRender();
    }

    @Override
    public void renderDefault() {
        addToPending(new Runnable() {
            @Override
            public void run() {
                // With yBuffer null, onDrawFrame draws only the black clear, and the next frame
                // reallocates the buffers through update.
                yBuffer = null;
            }
        });
        requestRender();
    }

    @Override
    public void onDrawFrame(Bitmap flipBitmap) {

    }

    public void setRenderMode(RenderMode renderMode) {
        // The mode is stored at once, but the viewport is recomputed in a pending task before the
        // requested render.
        videoRenderMode = renderMode;
        addToPending(new Runnable() {
            @Override
            public void run() {
                updateScall();
            }
        });
        requestRender();
    }

    public RenderMode getRenderMode() {
        return videoRenderMode;
    }
}
