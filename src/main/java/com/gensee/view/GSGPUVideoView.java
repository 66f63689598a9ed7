/*
 * Shows raw video frames by copying each frame's pixel bytes into an RGB_565 Bitmap and giving it
 * to a GPUImage, which draws it on a single GL child view. init builds either a GLTextureView
 * child (surfaceType 1) or a GLSurfaceView child (any other value), wires it into a new GPUImage
 * and re-applies the stored scale type. init runs from each constructor, on a surface-type change,
 * and on re-attach after detach has nulled gpuImage. Frame delivery and detach both lock this
 * view, so a frame copy finishes before the image is deleted. Render-mode, pause/resume,
 * requestRender and z-order calls go to whichever child exists.
 */
package com.gensee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.gensee.GPUImage.GLTextureView;
import com.gensee.GPUImage.GPUImage;
import com.gensee.GPUImage.filter.GPUImageFilter;
import com.gensee.media.IVideoIndication;
import com.gensee.media.VideoData;
import com.gensee.utils.GenseeLog;

import java.nio.ByteBuffer;

public class GSGPUVideoView extends FrameLayout implements IVideoIndication {
    private final String TAG = getClass().getSimpleName();
    /**
     * Read only by init: 1 builds a GLTextureView child, and every other value builds a
     * GLSurfaceView child.
     */
    private int surfaceType = 1;//1 texturevideo   0surfaceView

    private GPUImageFilter filter;
    private GPUImage gpuImage;
    private Bitmap mBitmap;
    /**
     * mH264Width and mH264Height give the size mBitmap was created for, and each frame is checked
     * against them to decide whether to reallocate.
     */
    private int mH264Width, mH264Height, mVideoWidth, mVideoHeight;

    private View surfaceView;
    private boolean isShowLoading = false;

    /**
     * These values, 0 and 1, match the GLSurfaceView render-mode constants of the same names, and
     * setViewRenderMode passes them straight through.
     */
    public static final int RENDERMODE_WHEN_DIRTY = 0;
    public static final int RENDERMODE_CONTINUOUSLY = 1;


    /**
     * Force view to use some dimensions.
     */
    public static class Size {
        int width;
        int height;

        /**
         * Create forced size.
         *
         * @param width  width
         * @param height height
         */
        public Size(final int width, final int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * When non-null, both inner GL views measure to exactly this size and ignore the specs this
     * layout passes them; it is read again on every measure.
     */
    public Size forceSize = null;

    /**
     * Target width/height ratio for onMeasure; 0 means the parent's specs are used unchanged.
     */
    private float ratio = 0.0f;

    /**
     * Kept outside gpuImage so the chosen type survives init creating a new GPUImage.
     */
    private GPUImage.ScaleType mScaleType = GPUImage.ScaleType.CENTER_INSIDE;

    public GSGPUVideoView(Context context) {
        super(context);
        init(context, null);
    }

    public GSGPUVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * 设置SurfaceType
     *
     * @param surfaceType: 0 surfaceView   1 texturevideo
     */
    public void setSurfaceType(int surfaceType) {
        // Rebuilds only on a real change, because init throws away the current child and GPUImage
        // together with any image already set.
        if (surfaceType != this.surfaceType) {
            this.surfaceType = surfaceType;
            init(getContext(), null);
        }
    }

    private void init(Context context,
                      AttributeSet attrs) {
        // Clears the old child first, so the layout never holds more than one GL view.
        removeAllViews();
        gpuImage = new GPUImage(context);
        if (surfaceType == 1) {
            surfaceView = new GPUImageGLTextureView(context, attrs);
            gpuImage.setGLTextureView((GLTextureView) surfaceView);
        } else {
            surfaceView = new GPUImageGLSurfaceView(context, attrs);
            gpuImage.setGLSurfaceView((GLSurfaceView) surfaceView);
        }
        gpuImage.setScaleType(mScaleType);
        addView(surfaceView);
        setViewRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Holds the same lock as onReceiveData, so a copy in progress ends before the image is
        // deleted; later frames then find gpuImage null and are dropped.
        synchronized (GSGPUVideoView.this) {
            gpuImage.deleteImage();
            // A null gpuImage marks the detached state that onAttachedToWindow checks in order to
            // rebuild.
            gpuImage = null;
        }
        removeAllViews();
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // On first attach the constructor has already built everything, so init runs only after a
        // detach.
        if (gpuImage == null) {
            init(getContext(), null);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits the largest box of this ratio inside the spec sizes. Example with ratio 2.0: for a
        // 1000x800 spec, 1000/2 = 500 < 800, so the box is 1000x500. For a 1000x400 spec, 500 is
        // not < 400, so the width becomes 400*2 = 800 and the box is 800x400.
        if (ratio != 0.0f) {
            // Get the available size from the measure specs
            int specWidth = MeasureSpec.getSize(widthMeasureSpec);
            int specHeight = MeasureSpec.getSize(heightMeasureSpec);
            // Resize to keep ratio
            if ((specWidth / ratio) < specHeight) {
                specHeight = Math.round(specWidth / ratio);
            } else {
                specWidth = Math.round(specHeight * ratio);
            }
            // Both sizes are made EXACTLY so FrameLayout keeps the fitted box whatever spec modes
            // the parent sent.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec(specWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(specHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }


    @Override
    public void onReceiveFrame(byte[] data, int h264Width, int h264Height) {
        // A bare byte array carries no separate display size, so the coded size is used as the
        // display size too.
        onReceiveData(data, h264Width, h264Height, h264Width, h264Height);
    }

    @Override
    public void onReceiveFrame(VideoData data) {
        onReceiveData(data.getData(), data.getWidth(), data.getHeight(), data.getDisplayW(), data.getDisplayH());
    }

    @Override
    public void renderDefault() {
        // Removes the current image; the null check covers calls made while detached.
        if (gpuImage != null) {
            gpuImage.deleteImage();
        }
    }

    private void onReceiveData(byte[] data, int h264Width, int h264Height, int displayW, int displayH) {
        // Detached, zero-sized or empty frames are dropped before any allocation, so createBitmap
        // is never called with a 0 dimension.
        if (gpuImage == null || h264Width == 0 || h264Height == 0 || null == data || data.length <= 0) {
            GenseeLog.w(TAG + " -> onReceiveData h264Width = " + h264Width + " h264Height = " + h264Height);
            return;
        }
        synchronized (GSGPUVideoView.this) {
            // Reallocates when the coded size changes, or when an earlier allocation failed and
            // left mBitmap null.
            if (mH264Width != h264Width || mH264Height != h264Height || mBitmap == null) {
                GenseeLog.i(TAG, "onReceiveData size change," + "mH264Width=" + mH264Width + ",mH264Height=" + mH264Height + ", " +
                        " h264Width=" + h264Width + ",h264Height=" + h264Height + ",displayW=" + displayW + ",displayH=" + displayH);
                // gpuImage is rechecked because it was tested outside the lock, and detach may
                // have nulled it in between.
                if (null != mBitmap && gpuImage != null) {
                    gpuImage.deleteImage();
                }
                try {
                    // RGB_565 takes 2 bytes per pixel, so a 640x480 frame needs at least 614400
                    // bytes in data. If data is shorter, the copy below throws, and the catch
                    // block logs both sizes.
                    mBitmap = Bitmap.createBitmap(h264Width, h264Height, Bitmap.Config.RGB_565);
                } catch (OutOfMemoryError e) {
                    GenseeLog.w(TAG, "OutOfMemoryError video err!");
                    mBitmap = null;
                }
                // The size is recorded even when allocation failed; the null mBitmap still forces
                // another attempt on the next frame.
                mH264Width = h264Width;
                mH264Height = h264Height;
            }
            if (displayW != mVideoWidth || displayH != mVideoHeight) {
                mVideoWidth = displayW;
                mVideoHeight = displayH;
            }
            try {
                if (mBitmap != null) {
                    // The wrapped buffer starts at position 0, so the pixels are read from the
                    // start of data.
                    mBitmap.copyPixelsFromBuffer(ByteBuffer.wrap(data));
                    if (gpuImage != null) {
                        gpuImage.setImage(mBitmap);
                    }
                } else {
                    GenseeLog.w(TAG, "mBitmap is null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                GenseeLog.w(TAG, "onReceiveData Exception:" + e + ",data.length=" + data.length + ",bitmapByteCount=" + (mBitmap == null ? "0" : mBitmap.getByteCount()));
            }
        }
    }

    /**
     * 设置背景颜色
     *
     * @param baground 颜色值
     */
    @Override
    public void setBackgroundColor(int baground) {
        if (gpuImage != null) {
            // Splits a packed colour int into its 0–255 red, green and blue bytes and drops alpha.
            // Example: 0xFF336699 gives 51, 102 and 153.
            gpuImage.setBackgroundColor((baground >> 16) & 0xff, (baground >> 8) & 0xff, baground &
                    0xff);
        }
    }

    /**
     * 设置背景颜色
     *
     * @param red   红色
     * @param green 绿色
     * @param blue  蓝色
     */
    public void setBackgroundColor(float red, float green, float blue) {
        if (gpuImage != null) {
            gpuImage.setBackgroundColor(red, green, blue);
        }
    }

    /**
     * Set the rendering mode of the underlying GL view. When renderMode is
     * CONTINUOUSLY, the renderer is called
     * repeatedly to re-render the scene. When renderMode
     * is WHEN_DIRTY, the renderer only rendered when the surface
     * is created, or when requestRender is called.
     *
     * @param renderMode one of the RENDERMODE_X constants
     * @see #RENDERMODE_CONTINUOUSLY
     * @see #RENDERMODE_WHEN_DIRTY
     */
    private void setViewRenderMode(int renderMode) {
        // Chooses the call by the child's actual type; any other type is ignored.
        if (surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).setRenderMode(renderMode);
        } else if (surfaceView instanceof GLTextureView) {
            ((GLTextureView) surfaceView).setRenderMode(renderMode);
        }
    }

    public void setRenderMode(RenderMode renderMode) {
        // Only RM_FILL_CENTER_CROP crops; every other mode maps to CENTER_INSIDE.
        if (renderMode == IVideoIndication.RenderMode.RM_FILL_CENTER_CROP) {
            mScaleType = GPUImage.ScaleType.CENTER_CROP;
        } else {
            mScaleType = GPUImage.ScaleType.CENTER_INSIDE;
        }
        // gpuImage is null between detach and the next attach; then only the stored type is kept
        // and init applies it on re-attach.
        if (gpuImage != null) {
            gpuImage.setScaleType(mScaleType);
        }
    }

    /**
     * Applies only to the current GPUImage and leaves mScaleType as it was, so after init
     * rebuilds, the type last set through setRenderMode comes back.
     */
    public void setScaleType(GPUImage.ScaleType mScaleType) {
        if (gpuImage != null) {
            gpuImage.setScaleType(mScaleType);
        }
    }

    /**
     * Request that the renderer render a frame.
     * This method is typically used when the render mode has been set to
     * RENDERMODE_WHEN_DIRTY, so that frames are only rendered on demand.
     */
    public void requestRender() {
        // The child is created internally, so callers reach its render request only through this
        // view.
        if (surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).requestRender();
        } else if (surfaceView instanceof GLTextureView) {
            ((GLTextureView) surfaceView).requestRender();
        }
    }

    /**
     * Pauses rendering of the underlying GL view.
     */
    public void onPause() {
        // Lets the host pass its lifecycle pause on to the internally created GL child.
        if (surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).onPause();
        } else if (surfaceView instanceof GLTextureView) {
            ((GLTextureView) surfaceView).onPause();
        }
    }

    /**
     * Resumes rendering of the underlying GL view.
     */
    public void onResume() {
        // Counterpart to onPause: it resumes the same child, whichever of the two types it is.
        if (surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).onResume();
        } else if (surfaceView instanceof GLTextureView) {
            ((GLTextureView) surfaceView).onResume();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        surfaceView.setVisibility(visibility);
    }

    /**
     * Control whether the surface view's surface is placed on top of its
     * window.
     */
    public void setZOrderOnTop(boolean onTop) {
        // Z-order applies only to a GLSurfaceView child; with a texture child the call does
        // nothing.
        if (surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).setZOrderOnTop(onTop);
        }
    }

    /**
     * Control whether the surface view's surface is placed on top of another
     * regular surface view in the window.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // Like setZOrderOnTop, this takes effect only when the child is a GLSurfaceView.
        if (surfaceView instanceof GLSurfaceView) {
            ((GLSurfaceView) surfaceView).setZOrderMediaOverlay(isMediaOverlay);
        }
    }

    /**
     * GLSurfaceView that honours forceSize when measuring.
     */
    private class GPUImageGLSurfaceView extends GLSurfaceView {

        public GPUImageGLSurfaceView(Context context) {
            super(context);
        }

        public GPUImageGLSurfaceView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Non-static inner class, so it reads the outer view's current forceSize at each
            // measure.
            if (forceSize != null) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(forceSize.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(forceSize.height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    /**
     * Texture-backed child that measures the same way as GPUImageGLSurfaceView, using forceSize
     * when it is set.
     */
    private class GPUImageGLTextureView extends GLTextureView {

        public GPUImageGLTextureView(Context context) {
            super(context);
        }

        public GPUImageGLTextureView(final Context context, final AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            if (forceSize != null) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(forceSize.width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(forceSize.height, MeasureSpec.EXACTLY));
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
