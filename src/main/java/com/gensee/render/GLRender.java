/*
 * Runs an OpenGL ES render chain for camera frames. Each frame is drawn into the camera texture
 * manager's frame buffer, passed through the current filter into the filter's own frame buffer,
 * then drawn to the on-screen surface and swapped. GL work from start, size and filter changes and
 * each frame is queued as events on the shared GLEventPipeline. filterLock guards filter swaps and
 * the output frame buffer ids. Every setter rebuilds the filter as a beauty or normal filter,
 * wrapped in a GroupFilter with an image sticker when a bitmap is set.
 */
package com.gensee.render;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;

import com.gensee.pipline.GLEventPipeline;
import com.gensee.pipline.Pipeline;
import com.gensee.texture.CameraTextureManager;
import com.gensee.texture.ScreenTextureManager;
import com.gensee.texture.filter.BaseFilter;
import com.gensee.texture.filter.BeautyFilter;
import com.gensee.texture.filter.GroupFilter;
import com.gensee.texture.filter.NormalFilter;
import com.gensee.texture.sticker.ImageSticker;
import com.gensee.utils.GenseeLog;

/**
 * OpenGl 渲染类
 *
 */

public class GLRender {

    private static final String TAG = "GLRender";
    //画面渲染输出frameBuffer
    private final int[] outputFrameBuffer = new int[1];
    /**
     * Copied from the current filter's frame buffer after every filter.init(); the getters return
     * these same arrays, so holders see later updates.
     */
    private final int[] outputFrameBufferTexture = new int[1];

    //相机纹理管理类
    private final CameraTextureManager cameraTextureManager;
    //渲染输出view的纹理
    private ScreenTextureManager screenManager;
    //渲染输出view
    private SurfaceTexture screenTexture;

    // 滤镜
    private BaseFilter filter;

    /**
     * Starts as all zeros; drawCamera refills it from the camera SurfaceTexture and
     * screenManager.draw reuses it.
     */
    private final float[] transformMatrix = new float[16];

    private final Pipeline pipeline;
    /**
     * Set true at the end of initFilter and false in release.
     */
    public boolean isRenderInit;

    /**
     * Camera preview size, handed to cameraTextureManager.updateLocation when updateSize runs.
     */
    private int previewW;
    private int previewH;

    /**
     * Size of the filter's frame buffer and the viewport used in drawFilter.
     */
    private int outputWidth;//输出的像素宽、高
    private int outputHeight;
    private Bitmap mBitmap;
    private GroupFilter groupFilter;
    private ImageSticker imageSticker;
    /**
     * Sticker margins, passed into ImageStickerParam when resolveFilter builds a GroupFilter.
     */
    private int localVideoLogoMarginTop;
    private int localVideoLogoMarginRight ;
    private int desVideoLogoMarginTop;
    private int desVideoLogoMarginRight;

    /**
     * Makes resolveFilter choose BeautyFilter when true, NormalFilter otherwise.
     */
    private boolean isBeauty;

    //滤镜锁，用于切换线程时保持线程的原子性
    private final Object filterLock = new Object();

    /**
     * Size of the output surface, used for the screen viewport and sticker sizing.
     */
    private  int viewWidth;
    private  int viewHeight;

    /**
     * filter may be null here; the queued init then substitutes a NormalFilter.
     */
    public GLRender(CameraTextureManager cameraTextureManager, BaseFilter filter) {
        this.filter = filter;
        this.cameraTextureManager = cameraTextureManager;
        pipeline = GLEventPipeline.getInstance();
    }

    /**
     * Sizes are stored before queuing, so the queued init reads these values.
     */
    public void start(SurfaceTexture surface, int surfaceW, int surfaceH, int previewW, int previewH, int outputWidth, int outputHeight) {
        screenTexture = surface;
        this.previewW = previewW;
        this.previewH = previewH;
        this.viewWidth = surfaceW;
        this.viewHeight = surfaceH;

        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;

        pipeline.queueEvent(new Runnable() {
            @Override
            public void run() {
                init();
            }
        });
    }

    /**
     * Runs on the pipeline thread. screenManager must already exist when it runs, or this
     * throws.
     */
    public void updateSurfaceTexture(final SurfaceTexture surfaceTexture) {
        GenseeLog.i("GLRender updateSurfaceTexture ");
        pipeline.queueEvent(new Runnable() {
            @Override
            public void run() {
                screenTexture = surfaceTexture;
                synchronized (filterLock) {
                    // The current filter is re-initialised under the lock and the output ids are
                    // re-read, because init may produce new frame buffer ids.
                    cameraTextureManager.egl.makeCurrent();
                    filter.init();
                    outputFrameBuffer[0] = filter.frameBuffer[0];
                    outputFrameBufferTexture[0] = filter.frameBufferTexture[0];
                }
                // The screen is re-pointed at the new surface and the latest output texture.
                screenManager.updateTexture(surfaceTexture, getFrameBufferTexture(), cameraTextureManager.egl.eglContext);
            }
        });
    }

    /**
     * 初始化滤镜
     */
    private void init() {
        GenseeLog.i(TAG, "render init start");
        initFilter(filter == null ? new NormalFilter() : filter);
    }

    /**
     * The old filter is released before replacement. The new one gets the output size and reads
     * the camera frame buffer texture as its input.
     */
    private void initFilter(BaseFilter baseFilter) {
        synchronized (filterLock) {
            GenseeLog.i(TAG, "initFilter, Camera texture: " + cameraTextureManager.getFrameBuffer()[0]
                    + "," + cameraTextureManager.getFrameBufferTexture()[0] + ",outputWidth="+ outputWidth + ",outputHeight="+outputHeight);
            cameraTextureManager.egl.makeCurrent();
            if (filter != null) {
                filter.release();
            }
            filter = baseFilter;
            filter.width = outputWidth;
            filter.height = outputHeight;
            filter.textureId = cameraTextureManager.getFrameBufferTexture();
            // A GroupFilter gets both output and view sizes to place its stickers.
            if (filter instanceof GroupFilter) {
                ((GroupFilter)filter).updateStickerSize( outputWidth,  outputHeight,  viewWidth,  viewHeight);
            }
            filter.init();
            outputFrameBuffer[0] = filter.frameBuffer[0];
            outputFrameBufferTexture[0] = filter.frameBufferTexture[0];
        }
        // Called after the lock is released; it reads the output texture through the locked
        // getter.
        initScreen();
        isRenderInit = true;
    }

    /**
     * The screen manager is created only once, and only when screenTexture is set. Later calls
     * just rebind its input to the current output texture and refresh its layout.
     */
    private void initScreen() {
        GenseeLog.i("screenManager="+screenManager+",screenTexture="+screenTexture);
        if (screenManager == null && screenTexture != null) {
            screenManager = new ScreenTextureManager(screenTexture, getFrameBufferTexture(), cameraTextureManager.egl.eglContext);
        }
        screenManager.updateInputTexture(getFrameBufferTexture());
        screenManager.egl.makeCurrent();
        screenManager.updateLocation(viewWidth, viewHeight, outputWidth, outputHeight);
    }

    public void onFrameAvailable() {
        pipeline.queueEvent(new Runnable() {
            @Override
            public void run() {
                draw();
            }
        });
    }

    /**
     * Order matters: camera into its frame buffer, filter reading that texture, then the screen
     * reading the filter output. Each step makes its own EGL context current first.
     */
    private void draw() {
        // render
        drawCamera();
        // 滤镜
        drawFilter();
        // screen
        if (screenManager == null) return;
        screenManager.egl.makeCurrent();
        // clear
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0.f, 0.f, 0.f, 0.0f);

        screenManager.draw(transformMatrix);

        screenManager.egl.swapBuffers();
    }

    /**
     * 画滤镜
     */
    private void drawFilter() {
        synchronized (filterLock) {
            if (cameraTextureManager == null || cameraTextureManager.egl == null) {
                return;
            }
            cameraTextureManager.egl.makeCurrent();
            GLES20.glViewport(0, 0, outputWidth, outputHeight);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            GLES20.glClearColor(0.3f, 0.3f, 0.3f, 0.0f);
            // The filter reads the textureId set in initFilter and draws into the frame buffer
            // whose ids are held in outputFrameBuffer.
            filter.draw(null);
        }
    }

    /**
     * 画相机
     */
    private void drawCamera() {
        if (cameraTextureManager == null || cameraTextureManager.egl == null) {
            return;
        }
        cameraTextureManager.egl.makeCurrent();
        // Without a camera SurfaceTexture the matrix keeps its last values, all zeros before the
        // first frame.
        if (cameraTextureManager.surfaceTexture != null) {
            cameraTextureManager.surfaceTexture.updateTexImage();
            cameraTextureManager.surfaceTexture.getTransformMatrix(transformMatrix);
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glClearColor(0.3f, 0.3f, 0.3f, 0.0f);
        cameraTextureManager.draw(transformMatrix);
    }

    /**
     * Runs caller work as an event on the same pipeline as the render events.
     */
    public void post(Runnable r) {
        pipeline.queueEvent(r, false);
    }

    /**
     * Output size is stored now, so a later initFilter uses it. Two events then resize the camera
     * layout and the filter frame buffer, in that order.
     */
    public void updateSize(final int width, final int height) {
        GenseeLog.i("updateSize outputWidth="+ width + ",outputHeight="+height);
        outputWidth = width;
        outputHeight = height;
        pipeline.queueEvent(new Runnable() {
            @Override
            public void run() {
                cameraTextureManager.egl.makeCurrent();
                cameraTextureManager.updateLocation(previewW, previewH, width, height);
            }
        });
        pipeline.queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (filterLock) {
                    cameraTextureManager.egl.makeCurrent();
                    filter.updateFrameBuffer(width, height);
                }
            }
        });
    }

    /**
     * Each setter rebuilds the whole filter through resolveFilter; the bitmap and margins stay set
     * until replaced.
     */
    public void setBeauty(boolean beauty) {
        GenseeLog.i(TAG," setBeauty="+beauty);
        isBeauty = beauty;
        resolveFilter();
    }

    public void setVideoDataPng(Bitmap bitmap) {
        GenseeLog.i(TAG," setVideoDataPng isBeauty="+isBeauty);
        mBitmap = bitmap;
        resolveFilter();
    }

    public void setVideoDataPng(Bitmap bitmap,
                                int localVideoLogoMarginTop,
                                int localVideoLogoMarginRight,
                                int desVideoLogoMarginTop,
                                int desVideoLogoMarginRight) {
        GenseeLog.i(TAG," setVideoDataPng isBeauty="+isBeauty+",bitmap = [" + bitmap + "], localVideoLogoMarginTop = [" + localVideoLogoMarginTop + "], localVideoLogoMarginRight = [" + localVideoLogoMarginRight + "], desVideoLogoMarginTop = [" + desVideoLogoMarginTop + "], desVideoLogoMarginRight = [" + desVideoLogoMarginRight + "]");
        mBitmap = bitmap;
        this.localVideoLogoMarginTop = localVideoLogoMarginTop;
        this.localVideoLogoMarginRight = localVideoLogoMarginRight;
        this.desVideoLogoMarginTop = desVideoLogoMarginTop;
        this.desVideoLogoMarginRight = desVideoLogoMarginRight;
        resolveFilter();
    }

    /**
     * The filter swap and initFilter run in one event, so no draw runs between them. When the
     * camera texture is not ready yet, the new filter stays uninitialised until init() runs
     * after start().
     */
    private void resolveFilter() {
        // Only run initFilter once the camera frame buffer exists, because initFilter reads its
        // texture id.
        final boolean textureInit = cameraTextureManager != null && cameraTextureManager.isTextureInit();
        pipeline.queueEvent(new Runnable() {
            @Override
            public void run() {
                BaseFilter fliter;
                if (isBeauty) {
                    fliter = new BeautyFilter();
                } else {
                    fliter = new NormalFilter();
                }
                // With a bitmap, the base filter is wrapped in a fresh GroupFilter with one
                // ImageSticker using the stored margins. Otherwise the bare filter is used.
                if (mBitmap!= null) {
                    groupFilter = GroupFilter.create(fliter);
                    imageSticker = new ImageSticker();
                    imageSticker.setParam( new ImageSticker.ImageStickerParam(mBitmap,localVideoLogoMarginTop,
                            localVideoLogoMarginRight,desVideoLogoMarginTop,desVideoLogoMarginRight));
                    groupFilter.addSticker(imageSticker);
                    fliter = groupFilter;
                }
                if (textureInit) {
                    initFilter(fliter);
                } else {
                    // Stored only; the next initFilter releases and initialises it.
                    filter = fliter;
                }
            }
        });
    }

    /**
     * The lock only orders this read with filter swaps. The array returned is the live one, whose
     * element 0 can change later.
     */
    public int[] getFrameBuffer() {
        synchronized (filterLock) {
            return outputFrameBuffer;
        }
    }

    public int[] getFrameBufferTexture() {
        synchronized (filterLock) {
            return outputFrameBufferTexture;
        }
    }

    /**
     * Drops the screen manager, so the next initScreen creates a fresh one if screenTexture is
     * set.
     */
    public void release() {
        screenManager.release();
        screenManager = null;
        isRenderInit = false;
    }
}
