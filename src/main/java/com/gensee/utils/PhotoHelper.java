/*
 * Launches the camera or the gallery picker, optionally passes the picked image through a system
 * crop activity, and hands the resulting file or intent back to a caller-supplied listener. A
 * caller gets an instance from getInstance and keeps it. It forwards its own onActivityResult and
 * onRequestPermissionsResult to that instance. takePhoto or choosePhoto first checks permission,
 * then prepares target files under the app's external files directory and starts an activity with
 * a request code. onActivityResult dispatches on that code. The fields helperTempFile, imageFile,
 * cropOutputUri and isNeedCrop carry state from the launching call to the result callback, so
 * results must reach the same instance. The result request codes and the save paths are static,
 * and every new instance rewrites them.
 */
package com.gensee.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.widget.Toast;

import com.gensee.permission.PermissionsHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Help take photograph or choose photo <br/>
 * Uses the permissions<br/>
 * <uses-permission android:name="android.permission.READ_EXTERNAL_STORAGE"></uses-permission>
 * <br/>
 * <uses-permission android:name="android.permission.CAMERA" ></uses-permission>
 * <br/>
 *
 * Photo example be used<br/>
 * Step1. When initializing:<br/>
 * PhotoHelper.getInstance(this) or PhotoHelper.getInstance(fragment)<br/>
 * Step2. Rewrite activity or fragment's onActivityResult and
 * onRequestPermissionsResult functions and call photoHelper's matching
 * functions<br/>
 * Step3. <br/>
 * Take photo:photoHelper.takePhoto() or
 * photoHelper.takePhotoWithUniqueName(true)<br/>
 * Choose photo:photoHelper.choosePhoto()<br/>
 * If the photo should be cropped afterwards, call setIsNeedCrop(true).<br/>
 *
 */
public class PhotoHelper {
    private final static String TAG = "PhotoHelper";
    private Activity activity;
    /**
     * Set only by the fragment constructor and null otherwise; when non-null, every activity
     * launch goes through the fragment so the result is delivered to the fragment's
     * onActivityResult.
     */
    private Fragment fragment;
    /**
     * Do we need to crop photo<br/>
     */
    private boolean isNeedCrop = false;
    /** Save file name need include file type .png .jpg etc. */
    private String saveFileName;
    /**
     * After cropping picture,we need a picture to save.<br/>
     * Use app save path
     */
    private File imageFile;
    /**
     * Because if we need crop,we need a temp file to get Photo from camera or
     * photo album.and then we create a new file to save crop picture.<br/>
     * If not need crop, helperTempFile equals imageFile
     */
    private File helperTempFile;
    /*************** crop parameter start *****************/
    private boolean isScale = true;
    /**
     * Crop aspect ratio aspectX:aspectY
     */
    private int aspectX = 5, aspectY = 3;
    /**
     * If outputX > 0 & outputY > 0, cope to the dimensions these outputX *
     * outputY
     */
    private int outputX = 250, outputY = 150;
    /** Crop operation output storage uri after crop */
    private Uri cropOutputUri;

    /*************** crop parameter end *****************/
    /*********************** request code start *****************************/
    /** In order to avoid conflicts between requestcode */
    public static int BASE_CODE = 30000;
    /**
     * These result codes are static, so each new helper overwrites them; onActivityResult on any
     * instance compares against the values set by the most recently constructed one.
     */
    public static int TAKE_PHOTO_CODE;
    public static int CHOOSE_PHOTO_CODE;
    public static int TAKE_PHOTO_CROP_CODE;
    public static int CHOOSE_PICTURE_CROP_CODE;
    /**
     * The permission codes are per instance, offset 500 and 600 from BASE_CODE at construction
     * time.
     */
    public int REQUEST_PERMISSIONS_CHOOSE_PHOTO;
    public int REQUEST_PERMISSIONS_TAKE_PHOTO;
    /*********************** request code end *****************************/

    // save path
    public static String appSavePath = "";
    public static String saveImageDir = "";
    /** def save image file name */
    public static final String DEF_FILE_NAME = "outputImage.png";
    /**
     * Used only when cropping, so the raw capture or pick target is kept apart from imageFile.
     */
    public static final String TEMP_FILE_NAME = "helperTempImage.png";

    private PhotoHelper() {
    }

    /**
     * activity must be assigned before initMiniSavePath, which reads activity.getExternalFilesDir.
     */
    private PhotoHelper(Activity activity) {
        this.activity = activity;
        initMiniSavePath();
        generateRequestCode();
    }

    private PhotoHelper(Fragment fragment) {
        this.fragment = fragment;
        // The fragment must already be attached, because getActivity() returns null otherwise and
        // initMiniSavePath dereferences the activity.
        this.activity = fragment.getActivity();
        initMiniSavePath();
        generateRequestCode();
    }

    public void setIsNeedCrop(boolean isNeedCrop) {
        this.isNeedCrop = isNeedCrop;
    }

    /**
     * Each call builds a fresh helper and advances the static request codes, so keep the returned
     * instance for both launching and result forwarding.
     */
    public static PhotoHelper getInstance(Activity activity) {
        return new PhotoHelper(activity);
    }

    public static PhotoHelper getInstance(Fragment fragment) {
        return new PhotoHelper(fragment);
    }

    public void initMiniSavePath() {
        appSavePath = activity.getExternalFilesDir(null) + File.separator;
    }

    public Uri getUriFromFile(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            String authority = activity.getApplicationContext().getPackageName() + ".fileProvider";
            uri = FileProvider.getUriForFile(activity.getApplicationContext(), authority, file);
        }
        return uri;
    }

    private void generateRequestCode() {
        // BASE_CODE is pre-incremented and wraps to 30000 once it reaches 55000. The first
        // instance gets 30001, giving TAKE_PHOTO_CODE 30101 up to REQUEST_PERMISSIONS_TAKE_PHOTO
        // 30601. The largest possible code is 54999 + 600 = 55599, which stays within the 16 bits
        // a support Fragment accepts.
        if (++BASE_CODE >= 55000) {
            BASE_CODE = 30000;
        }
        TAKE_PHOTO_CODE = BASE_CODE + 100;
        CHOOSE_PHOTO_CODE = BASE_CODE + 200;
        TAKE_PHOTO_CROP_CODE = BASE_CODE + 300;
        CHOOSE_PICTURE_CROP_CODE = BASE_CODE + 400;
        REQUEST_PERMISSIONS_CHOOSE_PHOTO = BASE_CODE + 500;
        REQUEST_PERMISSIONS_TAKE_PHOTO = BASE_CODE + 600;
    }

    /**
     * The target is appSavePath + "image"/fileName. If FileUtils.createFileByDeleteOldFile reports
     * failure, null is returned and the callers keep that null in their fields.
     */
    public File initSavePictureFileByName(String fileName) {
        saveImageDir = appSavePath + "image";
        File imageFile = new File(saveImageDir, fileName);
        if (!FileUtils.createFileByDeleteOldFile(imageFile))
            return null;
        return imageFile;
    }

    /**
     * With cropping, the capture goes to TEMP_FILE_NAME and imageFile is a separate file. Without
     * it, both fields name the same file, so the listener receives the capture target itself.
     */
    private void initSaveFile() {
        if (TextUtils.isEmpty(saveFileName)) {
            saveFileName = DEF_FILE_NAME;
        }
        imageFile = initSavePictureFileByName(saveFileName);
        if (isNeedCrop) {
            helperTempFile = initSavePictureFileByName(TEMP_FILE_NAME);
        } else {
            helperTempFile = imageFile;
        }
    }

    /**
     * Starts the implicit "com.android.camera.action.CROP" intent with "return-data" false, so the
     * cropped image is written to cropOutputUri instead of coming back in the result intent. If
     * anything throws, for example when no activity handles the action, the exception is only
     * printed and no result will arrive.
     */
    private void cropPicture(int requestCode, Uri fileUri) {
        try {
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(fileUri, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("scale", true);
            intent.putExtra("aspectX", aspectX);
            intent.putExtra("aspectY", aspectY);
            intent.putExtra("return-data", false);
            if (outputX > 0 && outputY > 0) {
                intent.putExtra("outputX", outputX);
                intent.putExtra("outputY", outputY);
            }
            // Intent extras replace earlier values under the same key, so isScale decides "scale"
            // rather than the true put above.
            intent.putExtra("scale", isScale);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // The output Uri is stored in a field because the crop branch of onActivityResult
            // opens it later to read the result.
            cropOutputUri = getTempSchemeUri(activity);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
            intent.putExtra("noFaceDetection", true);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            // The crop is started from the fragment when the helper wraps one, else from the
            // activity, so its result arrives where the other results do.
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps whatever saveFileName was set before, defaulting to DEF_FILE_NAME in initSaveFile.
     */
    public void takePhoto() {
        takePhotoWithUniqueName(false);
    }

    /**
     * When CAMERA is missing, the permission is requested and the method returns.
     * onRequestPermissionsResult later re-enters through takePhoto(), which passes isUniqueName as
     * false.
     */
    public void takePhotoWithUniqueName(boolean isUniqueName) {
        try {
            // double-check in the authority
            if (!PermissionsHelper.with(activity).checkSelfPermission(activity,
                    Manifest.permission.CAMERA)) {
                PermissionsHelper.with(activity).requestCode(REQUEST_PERMISSIONS_TAKE_PHOTO)
                        .requestPermission(Manifest.permission.CAMERA).request();
                return;
            }
            // initSaveFile must run first. A unique name then replaces only helperTempFile, while
            // imageFile keeps the earlier name.
            initSaveFile();
            if (isUniqueName) {
                //拍照相机的话：直接生成随机名字
                saveFileName = "eschool-" + System.currentTimeMillis() + ".png";
                helperTempFile = initSavePictureFileByName(saveFileName);
            }
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera writes the full-size image to this Uri instead of returning a thumbnail.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, getUriFromFile(helperTempFile));
            if (fragment != null) {
                fragment.startActivityForResult(intent, TAKE_PHOTO_CODE);
            } else {
                activity.startActivityForResult(intent, TAKE_PHOTO_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors takePhotoWithUniqueName for READ_EXTERNAL_STORAGE. The picked image comes back as
     * data.getData(), and helperTempFile is only prepared here for the crop path.
     */
    public void choosePhoto() {
        try {
            // double-check in the authority
            if (!PermissionsHelper.with(activity)
                    .checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                PermissionsHelper.with(activity).requestCode(REQUEST_PERMISSIONS_CHOOSE_PHOTO)
                        .requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE).request();
                return;
            }
            initSaveFile();
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    getUriFromFile(helperTempFile));
            // From API 24 the output Uri is a FileProvider content Uri, so the picker is granted
            // read and write access to it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
            if (fragment != null) {
                fragment.startActivityForResult(intent, CHOOSE_PHOTO_CODE);
            } else {
                activity.startActivityForResult(intent, CHOOSE_PHOTO_CODE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens this app's system settings page in a new task. Roughly 800 ms later it shows a long
     * toast on the activity, unless the activity is gone, with text chosen by which request was
     * denied. The Handler is created lazily on the calling thread, so the first call must come
     * from a thread with a Looper, normally the main thread.
     */
    public void goToSetting(final int request) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        localIntent.setData(uri);
        activity.startActivity(localIntent);
        if (myHandler == null) {
            myHandler = new Handler();
        }
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                String showMessage = "";
                if (request == REQUEST_PERMISSIONS_CHOOSE_PHOTO) {
                    showMessage = "需要获取存储权限后才能正常使用该功能";
                } else if (request == REQUEST_PERMISSIONS_TAKE_PHOTO) {
                    showMessage = "需要获取存储权限及摄像头权限后才能正常使用该功能";
                } else {
                    showMessage = "需要获取相应权限后才能正常使用该功能";

                }
                // The toast is created with null text and filled by setText, so one code path
                // serves all three messages.
                Toast toast = Toast.makeText(activity, null, Toast.LENGTH_LONG);
                toast.setText(showMessage);
                toast.show();
            }
        }, 800);
    }

    private Handler myHandler;

    /**
     * A single denied entry sends the user to settings. An empty grantResults, as when the request
     * is cancelled, counts as all granted, and choosePhoto or takePhoto then check the permission
     * again themselves. A granted but unknown code does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean isHasAllPermission = true;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isHasAllPermission = false;
            }
        }
        if (isHasAllPermission) {
            if (requestCode == REQUEST_PERMISSIONS_CHOOSE_PHOTO) {
                choosePhoto();
            } else if (requestCode == REQUEST_PERMISSIONS_TAKE_PHOTO) {
                takePhoto();
            }
        } else {
            goToSetting(requestCode);
        }
    }

    /**
     * Get photo path ok return interface
     * <p>
     */
    public interface OnPictureOKListener {
        /**
         * Called when a picked Uri can't be resolved to a path, or when crop output can't be read
         * or re-saved. It is also called when a crop returns OK but there is no output Uri or the
         * listener is not an OnPictureCropOKListener.
         */
        void onError();
    }

    /**
     * Receives files when cropping is off. A capture that had to be rotated on the devices matched
     * by isMIUI or isSamSung arrives through onChoosePhotoOK, not onTakePhotoOK.
     */
    public interface OnPictureReadyListener extends OnPictureOKListener {
        void onTakePhotoOK(File file);

        void onChoosePhotoOK(File file);
    }

    /**
     * Receives the raw picker intent when cropping is off and the listener is not an
     * OnPictureReadyListener.
     */
    public interface OnPictureDataListener extends OnPictureOKListener {
        void onChoosePhoto(Intent data);
    }

    public interface OnPictureCropOKListener extends OnPictureOKListener {
        void onCropPictureOK(File filePath);
    }

    /**
     * A null listener makes the call a no-op. A non-OK resultCode is dropped without calling
     * onError.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
                                 OnPictureOKListener onPictureOKListener) {
        if (onPictureOKListener == null) {
            return;
        }
        if (requestCode == TAKE_PHOTO_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                if (isNeedCrop) {
                    // If FileUtils yields no Uri, control falls out of the branch and the listener
                    // hears nothing.
                    Uri outputUri = FileUtils.getUriFromFile(activity, helperTempFile);
                    if (outputUri != null) {
                        cropPicture(TAKE_PHOTO_CROP_CODE, outputUri);
                        return;
                    }
                } else {
                    if (onPictureOKListener instanceof OnPictureReadyListener) {
                        // For the two manufacturer checks, a non-zero EXIF rotation makes the code
                        // decode the capture, rotate it and overwrite the same file as JPEG data.
                        // The file is then reported via onChoosePhotoOK. If the decoded bitmap is
                        // null, no callback fires.
                        if (PhotoHelper.isMIUI() || isSamSung()) {
                            if (PhotoHelper.getBitmapRotateAngle(helperTempFile.getPath()) == 0) {
                                ((OnPictureReadyListener) onPictureOKListener)
                                        .onTakePhotoOK(helperTempFile);
                            } else {
                                int rotate = getBitmapRotateAngle(helperTempFile.getPath());
                                Bitmap bitmap = PhotoHelper.creatBitmap(helperTempFile.getPath(),
                                        rotate);
                                if (bitmap != null) {
                                    storeImage(bitmap, helperTempFile);
                                    ((OnPictureReadyListener) onPictureOKListener)
                                            .onChoosePhotoOK(new File(helperTempFile.getPath()));
                                }
                            }
                        } else {
                            ((OnPictureReadyListener) onPictureOKListener)
                                    .onTakePhotoOK(helperTempFile);
                        }

                    }
                }
            }
        } else if (requestCode == CHOOSE_PHOTO_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // The picked content Uri is cropped directly. A null result intent falls through
                // with no callback.
                if (isNeedCrop) {
                    if (data != null) {
                        cropPicture(CHOOSE_PICTURE_CROP_CODE, data.getData());
                        return;
                    }
                } else {
                    if (onPictureOKListener instanceof OnPictureReadyListener) {
                        // The picked Uri is resolved to a filesystem path, and an empty result
                        // reports onError. A listener of neither subtype gets no callback.
                        String filePath = FileUtils.getFilePathByUri(activity, data.getData());
                        if (TextUtils.isEmpty(filePath)) {
                            GenseeLog.w(TAG, "getFilePathByUri return empty!!!");
                            onPictureOKListener.onError();
                            return;
                        }
						((OnPictureReadyListener) onPictureOKListener).onChoosePhotoOK(new File(
								filePath
								));
                    } else if (onPictureOKListener instanceof OnPictureDataListener) {
                        ((OnPictureDataListener) onPictureOKListener).onChoosePhoto(data);
                    }
                }
            }
        } else if (requestCode == TAKE_PHOTO_CROP_CODE
                || requestCode == CHOOSE_PICTURE_CROP_CODE) {
            if (Activity.RESULT_OK == resultCode) {
                // Both crop codes share this path: the cropped image is decoded from cropOutputUri
                // and re-encoded at JPEG quality 100 into DEF_FILE_NAME, replacing any earlier
                // file and ignoring saveFileName. onCropPictureOK fires only after both streams
                // are closed.
                if (cropOutputUri != null
                        && onPictureOKListener instanceof OnPictureCropOKListener) {
                    FileOutputStream out = null;
                    ParcelFileDescriptor pfd = null;
                    try {
                        // Below API 30 this Uri points at helperTempFile, so the crop activity has
                        // overwritten the temp file. From 30 on it is the MediaStore entry made by
                        // getTempSchemeUriR.
                        pfd = activity.getContentResolver().openFileDescriptor(cropOutputUri, "r");
                        // A null decode makes compress throw below, which lands in the catch and
                        // reports onError.
                        Bitmap bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                        imageFile = initSavePictureFileByName(DEF_FILE_NAME);
                        out = new FileOutputStream(imageFile);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        out.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        onPictureOKListener.onError();
                        return;
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (pfd != null) {
                            try {
                                pfd.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    ((OnPictureCropOKListener) onPictureOKListener)
                            .onCropPictureOK(imageFile);
                } else {
                    onPictureOKListener.onError();
                }
            }
        }
    }

    /**
     * 是不是MIUI手机
     */
    public static boolean isMIUI() {
        // Compares Build.MANUFACTURER case-insensitively with a fixed string. The result only
        // decides whether onActivityResult checks EXIF rotation.
        String MIUI_TYPE = "Xiaomi";
        if (MIUI_TYPE.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 是不是SamSung手机
     */
    public static boolean isSamSung() {
        String SAMSUNG_TYPE = "Samsung";
        if (SAMSUNG_TYPE.equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 读取图片属性：旋转的角度
     *
     * @param path 图片绝对路径
     * @return degree旋转的角度
     */
    public static int getBitmapRotateAngle(String path) {
        // Maps the EXIF orientation tag to clockwise degrees, so ORIENTATION_ROTATE_90 gives 90.
        // Flipped, transposed, normal and missing tags all give 0, and an unreadable file also
        // gives 0 after printing the exception.
        int degree = 0;
        ExifInterface exifInterface = null;
        try {
            exifInterface = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (exifInterface != null) {
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_UNDEFINED);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    break;
            }
        }
        return degree;
    }

    /**
     * MIUI系统上拍照后旋转图片的处理
     */
    public static Bitmap creatBitmap(String path, int rotate) {
        // Decodes at full size and rotates with filtering, so a 4000x3000 image rotated 90 degrees
        // becomes 3000x4000. The source is recycled only when createBitmap produced a different
        // bitmap, because a zero rotation may return the source itself.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotate);
        Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix,
                true);
        if (bmp != newBmp) {
            bmp.recycle();
        }
        return newBmp;

    }

    /**
     * 覆盖原图
     */
    public void storeImage(Bitmap bmp, File path) {
        // Overwrites the given file with JPEG data at quality 100 whatever its extension. Failures
        // are only printed, so callers can't tell whether the write happened.
        try {
            FileOutputStream out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Uri getTempSchemeUri(Context context) {
        //抹平裁剪的差异
        if (Build.VERSION.SDK_INT >= 30) {
            return getTempSchemeUriR(context);
        } else {
            return Uri.fromFile(helperTempFile);
        }
    }

    /**
     * 用于裁剪的文件
     */
    public Uri getTempSchemeFileUri(Context context, String postFix) {
        // The name has second resolution, so two calls within the same second yield the same file.
        // The parent folder is created here but the file is not.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) + "/eschool/" + timeStamp + (TextUtils.isEmpty(postFix) ? ".png" : postFix));

        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        return Uri.fromFile(file);
    }

    /**
     * Creates a MediaStore image entry to receive the crop output
     */
    private Uri getTempSchemeUriR(Context context) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String timeStamp = dateFormat.format(new Date());
        String fileName = timeStamp + "_CROP.png";
        File picFolder = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator);
        File file = new File(picFolder, fileName);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        ContentValues cv = new ContentValues();
        cv.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        cv.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        cv.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        ContentResolver resolver = context.getContentResolver();
        return resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
    }
}
