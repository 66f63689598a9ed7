/*
 * Scans QR codes for a school address, either from live camera preview frames or from a picture
 * picked from the gallery, and then looks the decoded text up on the server before opening the
 * school pages. The holder wires the scan screen's buttons, opens the camera and adds a
 * CameraPreview whose frame callback feeds a ZBar ImageScanner, while a Timer asks the camera to
 * refocus. One AtomicBoolean gates scanning: it is set while a frame or result is being handled
 * and cleared when a dialog is dismissed or the screen resumes. The host activity must forward
 * onResume, onPause, onStop and onActivityResult in the usual order.
 */
package com.gensee.ui.join;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gensee.entity.BaseEntity;
import com.gensee.eschool.R;
import com.gensee.net.NetManager;
import com.gensee.permission.PermissionUtils;
import com.gensee.permission.PermissionsHelper;
import com.gensee.ui.BaseActivity;
import com.gensee.ui.PagesActivity;
import com.gensee.utils.CameraPreview;
import com.gensee.utils.DisplayUtils;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeToast;
import com.gensee.utils.GenseeUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

/**
 * 扫码类
 */
public class ScanHolder implements View.OnClickListener {

    private static final String TAG = "ScanHolder";

    static {
        // Loads the native iconv library once, when the class is first loaded, so it is in place
        // before any ImageScanner is created.
        System.loadLibrary("iconv");
    }

    /**
     * Null until startCameraPreview opens a camera, and set back to null by releaseCamera; flash,
     * onResume and the focus timer all depend on this.
     */
    private Camera mCamera = null;

    private CameraPreview mPreview;
    /**
     * True while a CameraPreview is attached to flPreview; onPause uses it to detach the view only
     * once.
     */
    private boolean previewing = true;
    /**
     * Tracks the torch state so that each tap on the flash button flips it between torch and off.
     */
    private boolean bFlashOpen = false;
    /**
     * Busy gate for scanning: while true, preview frames are ignored, so only one decoded code is
     * handled at a time. It is set before a frame is decoded and on pause, and cleared after a
     * failed decode, when an error dialog is dismissed, or on resume.
     */
    private AtomicBoolean bTwoCodeScann = new AtomicBoolean(false);
    /**
     * Created here and in onResume, cancelled and set to null in onPause, so at most one focus
     * timer runs while the screen is visible.
     */
    private Timer scanTimer;

    private final View view;

    private ImageView ivBack, ivPhoto, ivFlash, ivScan;

    private FrameLayout flPreview;
    /**
     * The preview size the camera actually accepted; the frame callback needs it to interpret the
     * raw byte array and skips frames while it is null.
     */
    private Camera.Size size;

    /**
     * Takes the inflated scan layout, whose Context must be a BaseActivity because getActivity
     * casts it.
     */
    public ScanHolder(View view) {
        this.view = view;
        ivBack = (ImageView) view.findViewById(R.id.scan_back_iv);
        ivBack.setOnClickListener(this);

        ivPhoto = (ImageView) view.findViewById(R.id.scan_photo_iv);
        ivPhoto.setOnClickListener(this);
        ivFlash = (ImageView) view.findViewById(R.id.scan_flash_iv);
        ivFlash.setOnClickListener(this);
        // The flash button stays hidden until startCameraPreview finds that the camera supports
        // flash.
        ivFlash.setVisibility(View.GONE);
        ivScan = (ImageView) view.findViewById(R.id.scan_iv);
        flPreview = (FrameLayout) view.findViewById(R.id.cameraPreview);

        // The scanner is built before the timer and camera start, because the preview callback and
        // the gallery scan both use it.
        initScan();

        // Refocus every 500 ms after a 1 s delay; the task catches its own exceptions, so it runs
        // harmlessly while mCamera is still null.
        if (scanTimer == null) {
            scanTimer = new Timer();
            scanTimer.schedule(new CameraTimerTask(), 1000, 500);
        }
    }

    /**
     * The cast fails with ClassCastException if the view was inflated with a Context that is not a
     * BaseActivity.
     */
    protected BaseActivity getActivity() {

        return (BaseActivity) view.getContext();
    }

    protected String getString(int resId) {
        return getActivity().getResources().getString(resId);
    }

    /**
     * Checks the network and then looks up the scanned school on the server.
     *
     * @param msg the scanned QR code text
     */
    private void parseScanMessage(String msg) {
        // The gate is closed before posting, so no more preview frames get decoded while the
        // network check and lookup are under way.
        bTwoCodeScann.set(true);
        if (getActivity() != null) {
            // Dialogs and progress UI must run on the main thread, and this method is reached from
            // the preview callback and the gallery scan.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // 判断网络是否可用
                    if (!GenseeUtils.isNetEnable(getActivity())) {
                        // With no network, a dialog is shown and the gate is only reopened when
                        // the user dismisses it, so scanning pauses until then.
                        getActivity().showDialog("", getString(R.string.gs_net_disconnect), getString(R.string.gs_i_known), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                bTwoCodeScann.set(false);
                            }
                        });
                    } else {
                        // The progress dialog stays up until the lookup replies; only the
                        // connection-error branch calls stopLoading.
                        getActivity().showProgressDialog(null);
                        parseScanMessage(msg, true);
                    }
                }
            });
        }
    }

    /**
     * Sends the decoded text to NetManager as a school identifier; on success it opens
     * PagesActivity, otherwise it shows an error dialog that reopens the scan gate on dismiss.
     */
    public void parseScanMessage(final String sMessage, boolean showLoading) {
        GenseeLog.i(TAG, "QR code Message:" + sMessage);

        NetManager.getIns().getServerSchoolInfo(sMessage, new NetManager.IHttpCallback() {
            @Override
            public void onHttpCallback(final BaseEntity baseEntity) {
                // checkResp decides success; with its second argument false it is left to the
                // branches below to report failures.
                if (getActivity().checkResp(baseEntity, false)) {
                    Intent intent = new Intent(getActivity(), PagesActivity.class);
                    // The raw scanned text is passed on unchanged as the "school_domain" extra for
                    // PagesActivity.
                    intent.putExtra("school_domain", sMessage.toString());
                    getActivity().startActivity(intent);
                    // The scan screen closes after handing off to the school portal.
                    getActivity().finish();
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A 404 code has its server message replaced with the localized
                            // "invalid school" text before it is shown.
                            if (baseEntity.getCode() == 404) {
                                baseEntity.setMessage(getString(R.string.gs_invalide_school));
                            }
                            getActivity().showDialog("", baseEntity.getMessage(), getString(R.string.gs_sure_1), new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    bTwoCodeScann.set(false);
                                }
                            });
                        }
                    });
                }
            }

            @Override
            public void onConnectErr(final int errResId) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading indicator is stopped before the error dialog appears, and
                        // the dialog's dismiss reopens the gate.
                        getActivity().stopLoading();
                        getActivity().showDialog("", getString(errResId), getString(R.string.gs_sure_1), new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                bTwoCodeScann.set(false);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Shared by the live preview path and the gallery path; built once in initScan.
     */
    private ImageScanner scanner;

    private void initScan() {
        scanner = new ImageScanner();
        // Density 1 on both axes makes the scanner check every pixel row and column, which is the
        // most thorough and slowest setting.
        scanner.setConfig(0, Config.X_DENSITY, 1);
        scanner.setConfig(0, Config.Y_DENSITY, 1);
    }

    /**
     * Returns an opened camera or null; every failure, including a missing permission, is caught
     * and turned into null.
     */
    public static Camera getCameraInstance() {
        Camera c = null;
        try {
            // Camera.open() with no argument opens the first back-facing camera and returns null
            // on a device without one.
            c = Camera.open();
            // With no back camera, the loop falls back to a front-facing one.
            if (c == null) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                int numCameras = Camera.getNumberOfCameras();
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                        c = Camera.open(i); // attempt to get a
                        // Camera instance
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return c; // returns null if camera is
        // unavailable
    }

    /**
     * Opens the camera, fits its preview size to the screen, attaches a CameraPreview and shows
     * the flash button if supported; when the camera cannot be opened it picks an error or
     * permission path and returns false.
     */
    private boolean startCameraPreview() {
        try {
            mCamera = getCameraInstance();
            // A null camera is read as either a denied permission or a camera that failed to open,
            // and a different message is shown for each.
            if (null == mCamera) {
                // Below Marshmallow there is no runtime prompt, so the only check is the
                // install-time permission state.
                if (!PermissionUtils.isOverMarshmallow()) {
                    if (PermissionChecker.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        getActivity().showCancelErrMsg(getString(R.string.package_no_camera_perssmion), getString(R.string.gs_i_known));
                        return false;
                    } else {
                        getActivity().showCancelErrMsg(getString(R.string.scan_camera_failure), getString(R.string.gs_i_known));
                        return false;
                    }
                } else {
                    // On Marshmallow and later, a denied permission is requested once; if it was
                    // already requested, the user is told instead of being asked again.
                    if (PermissionUtils.isCameraPermissionDenied(getActivity())) {
                        if (PermissionUtils.isCameraPermissionRequested()) {
                            getActivity().showCancelErrMsg(getString(R.string.package_no_camera_perssmion), getString(R.string.gs_i_known));
                        } else {
                            requestRuntimePermission();
                        }
                        return false;
                    }
                    getActivity().showCancelErrMsg(getString(R.string.scan_camera_failure), getString(R.string.gs_i_known));
                    return false;
                }
            } else {
                // Any earlier permission or error dialog is closed once the camera opens.
                cancleDialog();
            }

            // Screen pixel size is the target for picking the preview size.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            Camera.Parameters parameters = mCamera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes != null) {
                // GenseeUtils picks the supported size closest to the screen; when no list is
                // returned the camera keeps its default size.
                Camera.Size optimalSize = GenseeUtils.getOptimalPreviewSize(sizes, displayMetrics.widthPixels, displayMetrics.heightPixels);
                parameters.setPreviewSize(optimalSize.width, optimalSize.height);
                mCamera.setParameters(parameters);
            }
            // Read back after setParameters because the camera may not use exactly the requested
            // size, and the frame byte layout follows this value.
            size = mCamera.getParameters().getPreviewSize();
            // The preview delivers frames to previewCb; autoFocusCB is also passed and does
            // nothing on completion.
            mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
            if (null != flPreview) {
                flPreview.addView(mPreview);
            }
            // The view is now attached, so onPause will remove it.
            previewing = true;

            // The flash button becomes visible only here, so it stays hidden when no camera could
            // be opened.
            if (GenseeUtils.isCameraSupportFlash(mCamera, getActivity())) {
                ivFlash.setVisibility(View.VISIBLE);
            }
            return true;
        } catch (Exception e) {
            // An exception during setup releases the camera so that onResume tries a fresh open
            // next time.
            stopCameraPreview();
        }
        return true;
    }

    /**
     * Registers a one-shot callback on the activity and then asks for the camera permission;
     * granting it restarts the preview setup.
     */
    private void requestRuntimePermission() {
        cancleDialog();
        getActivity().setCameraPermissionCallback(new BaseActivity.CameraPermissionCallback() {
            @Override
            public void onSuccess() {
                GenseeLog.w(TAG, "request camera permission success!");
                startCameraPreview();
            }

            @Override
            public void onFail() {
                GenseeLog.w(TAG, "request camera permission fail!");
            }
        });
        // The activity must pass the permission result to the registered callback, otherwise
        // startCameraPreview is never re-run.
        PermissionsHelper.requestCameraPermission(getActivity());
    }

    /**
     * The camera is released on stop so other apps can use it; onResume then reopens it because
     * mCamera is null.
     */
    public void onStop() {
        stopCameraPreview();
    }

    private void stopCameraPreview() {
        releaseCamera();
    }

    public void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();
            // Nulling the field makes onResume and flash treat the camera as closed, and makes the
            // timer's autoFocus throw and be ignored.
            mCamera = null;
        }
    }

    /**
     * Stops the focus timer, blocks frame decoding and detaches the preview view, but leaves the
     * camera open; onStop releases it.
     */
    public void onPause() {
        if (scanTimer != null) {
            scanTimer.cancel();
            scanTimer = null;
        }

        // Blocking the gate keeps any late preview frames from being decoded while paused.
        if (!bTwoCodeScann.get()) {
            bTwoCodeScann.set(true);
        }
        // previewing guards against removing a view twice when onPause is called more than once.
        if (previewing) {
            previewing = false;
            if ((null != flPreview) && (null != mPreview)) {
                flPreview.removeView(mPreview);
                mPreview = null;
            }
        }
    }

    /**
     * Reopens the camera if it was released, or reattaches a new preview to the still-open camera,
     * then restarts the timer and reopens the scan gate.
     */
    public void onResume() {
        if (mCamera == null) {
            startCameraPreview();
        } else {
            // With the camera still open and permission in place, only a new CameraPreview is
            // needed; if the permission has since been denied, the full setup path runs and
            // reports it.
            if (!PermissionUtils.isCameraPermissionDenied(getActivity())) {
                mPreview = new CameraPreview(getActivity(), mCamera, previewCb, autoFocusCB);
                if (null != flPreview) {
                    flPreview.addView(mPreview);
                }
                previewing = true;
            } else {
                startCameraPreview();
            }
        }
        // The timer was cancelled in onPause; a cancelled Timer cannot be reused, so a new one is
        // created.
        if (scanTimer == null) {
            scanTimer = new Timer();
            scanTimer.schedule(new CameraTimerTask(), 1000, 500);
        }
        // Reopening the gate here also drops any pending block left by a dialog that was shown
        // before pausing.
        bTwoCodeScann.set(false);
    }

    public void cancleDialog() {
        getActivity().cancelCustomDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_back_iv:
                back();
                break;
            case R.id.scan_photo_iv:
                photo();
                break;
            case R.id.scan_flash_iv:
                flash();
                break;
            default:
                break;
        }

    }

    /********************************** 点击事件 ******************************************************/

    private void back() {
        getActivity().finish();
    }

    private void photo() {
        selectLocalDirPic();
    }

    /**
     * Reads the current parameters, flips between torch and off, and writes them back; bFlashOpen
     * flips even when setParameters throws.
     */
    private void flash() {
        if (mCamera != null) {
            final Camera.Parameters params = mCamera.getParameters();
            // Example: with bFlashOpen false the mode becomes torch and the flag becomes true; the
            // next tap turns it off.
            params.setFlashMode(bFlashOpen ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            bFlashOpen = !bFlashOpen;
            try {
                mCamera.setParameters(params);
            } catch (Exception e) {
                GenseeLog.e("mCamera.setParameters Exception:" + e);
                e.printStackTrace();
            }
        }
    }

    /*************************************** 选择图片 ********************************************************/
    private void selectLocalDirPic() {
        // Asks for an image from external media storage through any app that handles ACTION_PICK.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // If no installed app can handle the pick, a toast is shown instead of starting an
        // activity that would fail.
        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resInfoList.size() <= 0) {
            GenseeToast.showToast(getActivity(), getString(R.string.scan_images_error));
        } else {
            // Request code 101 must match the case in onActivityResult, which the host activity
            // has to forward here.
            getActivity().startActivityForResult(intent, 101);
        }
    }

    /**
     * Only RESULT_OK is handled, so a cancelled pick does nothing.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 101:
                    getBitmapSDCard(data);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Decodes the picked image twice: first only its bounds, then a downsampled bitmap that goes
     * to scanLocalFile. IO errors show the "not a code" dialog.
     */
    private void getBitmapSDCard(Intent data) {
        Bitmap bp = null;
        Uri uri = data.getData();
        ContentResolver cr = getActivity().getContentResolver();
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixels, which
            // calculateInSampleSize needs.
            opts.inJustDecodeBounds = true;
            InputStream in = cr.openInputStream(uri);
            try {
                BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
            // Example: a 4000x3000 photo gives ratios round(3000/512)=6 and round(4000/512)=8, the
            // smaller wins, so inSampleSize is 6.
            opts.inSampleSize = calculateInSampleSize(opts, 512, 512);
            // The sample size is at least 2, so even a small image is halved; a 400x300 image
            // gives 1 from the helper and is then decoded at 200x150.
            opts.inSampleSize = Math.max(opts.inSampleSize, 2);
            opts.inJustDecodeBounds = false;
            in = cr.openInputStream(uri);
            try {
                bp = BitmapFactory.decodeStream(in, null, opts);
            } finally {
                in.close();
            }
            // The stream was reopened because the first decode consumed it.
            scanLocalFile(bp);
        } catch (IOException e) {
            showScanBitmapStyleError();
        }
    }

    /**
     * Turns the bitmap into a luma buffer, scans it, and either hands the first QR code to
     * parseScanMessage or shows the error dialog; the bitmap is recycled afterwards. A null or
     * recycled bitmap is silently ignored.
     */
    private void scanLocalFile(Bitmap photoBitmap) {
        if ((null != photoBitmap) && !photoBitmap.isRecycled()) {
            int nBmpWidth = photoBitmap.getWidth();
            int nBmpHeight = photoBitmap.getHeight();
            // Sized as rowBytes*height ints, which is at least four times the pixel count, so
            // copyPixelsToBuffer has room for the bitmap's bytes.
            IntBuffer buffer = IntBuffer.allocate(photoBitmap.getRowBytes() * photoBitmap.getHeight());
            buffer.rewind();
            photoBitmap.copyPixelsToBuffer(buffer);
            int[] piexl = buffer.array();
            // Twice the pixel count holds the width*height luma plane plus the interleaved chroma
            // rows that rgb2YCbCr420 writes after it.
            byte[] data = new byte[nBmpWidth * nBmpHeight * 2];
            rgb2YCbCr420(data, piexl, nBmpWidth, nBmpHeight);
            // Y800 is a single grey plane, so the scanner reads only the first width*height bytes,
            // the luma values.
            Image barcode = new Image(nBmpWidth, nBmpHeight, "Y800");
            barcode.setData(data);
            // A non-zero result means at least one symbol was found; only a QR code counts as
            // success.
            int result = scanner.scanImage(barcode);
            boolean bScanSuccess = false;
            if (0 != result) {
                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    if (Symbol.QRCODE == sym.getType()) {
                        bScanSuccess = true;
                        parseScanMessage(sym.getData());
                        break;
                    }
                }
                if (!bScanSuccess) {
                    showScanBitmapStyleError();
                }
            } else {
                showScanBitmapStyleError();
            }
            // Recycling happens on every path through this block, once the pixels have been
            // copied.
            photoBitmap.recycle();
        }
    }

    /**
     * Posted through a view so the dialog opens on the main thread whatever thread calls it;
     * dismissing it reopens the scan gate.
     */
    private void showScanBitmapStyleError() {
        ivPhoto.post(new Runnable() {
            @Override
            public void run() {
                getActivity().showDialog("", getString(R.string.scan_tip_error), getString(R.string.gs_i_known), new
                        DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                bTwoCodeScann.set(false);
                            }
                        });
            }
        });

    }

    /**
     * Converts packed pixels into a luma plane of nWidth*nHeight bytes followed by chroma pairs,
     * one row of pairs for every two pixel rows. pRGB must hold at least nWidth*nHeight entries
     * and pYUV at least 1.5 times that.
     */
    private void rgb2YCbCr420(byte[] pYUV, int[] pRGB, int nWidth, int nHeight) {
        // frameSize marks where the chroma section starts, right after the luma plane.
        final int frameSize = nWidth * nHeight;
        for (int j = 0; j < nHeight; j++) {
            for (int i = 0; i < nWidth; i++) {
                // Red is taken from the lowest byte and blue from bits 16 to 23, which matches how
                // copyPixelsToBuffer's RGBA bytes land in a native-order int on little-endian
                // devices.
                int R = (pRGB[j * nWidth + i]) & 0xff;
                int G = ((pRGB[j * nWidth + i]) >> 8) & 0xff;
                int B = ((pRGB[j * nWidth + i]) >> 16) & 0xff;
                // Fixed-point weights scaled by 256; example: white (255,255,255) gives
                // (220*255+128)>>8 = 219, plus 16 = 235, and black gives 16.
                int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                int U0 = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                int V0 = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                // Luma is clamped to 16..255 and chroma to 0..255 so the byte casts below never
                // wrap.
                Y = Y < 16 ? 16 : (Y > 255 ? 255 : Y);
                U0 = U0 < 0 ? 0 : (U0 > 255 ? 255 : U0);
                V0 = V0 < 0 ? 0 : (V0 > 255 ? 255 : V0);
                pYUV[j * nWidth + i] = (byte) Y;
                // Pixels at even and odd columns share one chroma pair, and rows j and j+1 share
                // one chroma row, so later pixels overwrite earlier values in each 2x2 block.
                pYUV[frameSize + (j >> 1) * nWidth + (i & ~1) + 0] = (byte) U0;
                pYUV[frameSize + (j >> 1) * nWidth + (i & ~1) + 1] = (byte) V0;
            }
        }
    }

    /**
     * Returns the downsampling factor for a bounds-only decode, using the smaller of the two
     * rounded ratios to the target size and never less than 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        // 原始图片的宽高
        final int height = opts.outHeight;
        final int width = opts.outWidth;
        int inSampleSize = 1;
        // Images no larger than the target on both sides keep a factor of 1.
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        // Rounding can give 0, for example a 520x100 image gives round(100/512)=0, which is lifted
        // to 1 here.
        inSampleSize = inSampleSize < 1 ? 1 : inSampleSize;
        return inSampleSize;
    }

    /**
     * Maps the on-screen scan frame view into preview pixel coordinates, scaling each edge by
     * preview size over screen size; it returns null when the screen resolution is unknown.
     */
    public synchronized Rect getFramingRectInPreview(int previewWidth, int previewHeight) {
        Rect frame = new Rect(ivScan.getLeft(), ivScan.getTop(), ivScan.getRight(), ivScan.getBottom());

        Point screenResolution = DisplayUtils.getScreenResolution(getActivity());
        Point cameraResolution = new Point(previewWidth, previewHeight);
        // The view's left, top, right and bottom are relative to its parent, so the mapping
        // assumes that parent fills the screen.
        if (screenResolution == null) {
            return null;
        }
        // Scale the scan frame from screen to preview coordinates:
        final int w = cameraResolution.x;
        final int h = cameraResolution.y;
        // Example: on a 1080x1920 screen with a 720x1280 preview, a left edge of 180 becomes
        // 180*720/1080 = 120.
        frame.left = (frame.left * w) / screenResolution.x;
        frame.right = (frame.right * w) / screenResolution.x;
        frame.top = (frame.top * h) / screenResolution.y;
        frame.bottom = (frame.bottom * h) / screenResolution.y;

        return frame;
    }

    /**
     * Decodes each preview frame unless the gate is closed, rotating the luma plane first in
     * portrait so the image lines up with the screen, and cropping to the scan frame.
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {

            // Frames are dropped while a previous result is still being handled or the screen is
            // paused.
            if (bTwoCodeScann.get()) {
                return;
            }
            if (null == size) {
                return;
            }
            // Closing the gate before decoding means a success keeps it closed until a dialog or
            // onResume reopens it, while a failed decode reopens it below.
            bTwoCodeScann.set(true);
            int orientation = DisplayUtils.getScreenOrientation(getActivity());
            boolean isPortrait = (orientation == Configuration.ORIENTATION_PORTRAIT);
            int width = size.width;
            int height = size.height;
            boolean bScanSuccess = false;
            // In portrait the preview's width and height are swapped before mapping, because the
            // frame will be rotated to match the screen.
            Rect framingRect = isPortrait ? getFramingRectInPreview(height, width) : getFramingRectInPreview(width, height);

            // The camera delivers frames in landscape; in portrait the luma plane is rotated a
            // quarter turn clockwise, and the chroma bytes at the end of rotatedData stay zero,
            // which a Y800 scan ignores.
            if (isPortrait) {
                byte[] rotatedData = new byte[data.length];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Example: with width 4 and height 2, pixel (x=0,y=0) lands at 0*2+2-0-1 =
                        // 1 and pixel (x=3,y=1) at 3*2+0 = 6.
                        rotatedData[x * height + height - y - 1] = data[x + y * width];
                    }
                }

                // rotated frame: swap width and height
                int w = width;
                width = height;
                height = w;
                data = rotatedData;
            }

            // Width and height now describe the rotated image, so the crop rectangle from
            // getFramingRectInPreview matches it.
            Image barcode = new Image(width, height, "Y800");
            barcode.setData(data);
            // Cropping limits decoding to the area under the on-screen scan frame, so codes
            // outside it are not read.
            barcode.setCrop(framingRect.left, framingRect.top, framingRect.width(), framingRect.height());

            int result = scanner.scanImage(barcode);

            if (result != 0) {
                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    if (Symbol.QRCODE == sym.getType()) {
                        bScanSuccess = true;
                        parseScanMessage(sym.getData());
                        break;
                    }
                }

                // Symbols other than QR codes are ignored, and the gate is reopened so the next
                // frame is tried.
                if (!bScanSuccess) {
                    bTwoCodeScann.set(false);
                }
            } else {
                bTwoCodeScann.set(false);
            }
        }
    };

    /**
     * Focus results are not used; the timer simply triggers focusing again every 500 ms.
     */
    Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
        }
    };

    /**
     * Closes the progress dialog and then reacts to an empty domain with the "not a code" dialog
     * or to an empty number with a loading-error dialog whose dismiss reopens the scan gate.
     * sResult is not read.
     */
    public void scanParse(String sResult, final String domain, final String number) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getActivity().dismissProgressDialog();
                    // Comparing with the literal first means a null domain or number does not
                    // throw but falls through to the later branches.
                    if ("".equals(domain)) {
                        showScanBitmapStyleError();
                    } else if ("".equals(number)) {
                        getActivity().showDialog("", getString(R.string.number_loading_error), getString(R.string.gs_i_known), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                bTwoCodeScann.set(false);
                            }
                        });
                    } else {
                        getActivity();
                    }
                }
            });
        }
    }

    // Periodically triggers auto focus on the camera
    class CameraTimerTask extends TimerTask {
        /**
         * Runs on the Timer's own thread, not the main thread.
         */
        @Override
        public void run() {
            try {
                // A null camera, or a camera that is released or not previewing, makes autoFocus
                // throw; the exception is swallowed so the timer keeps running.
                mCamera.autoFocus(autoFocusCB);
            } catch (Exception e) {
            }
        }
    }
}
