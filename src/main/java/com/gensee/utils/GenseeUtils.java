/*
 * Static helpers used across the app: device and screen checks, pixel and text formatting, camera
 * preview choice, small id sets kept in SharedPreferences, and the diagnose log upload. The id
 * helpers come in save, read and expire groups, one prefs file per kind, each storing the save
 * time as the value. The log upload reads the file that GenseeLog owns, flushing its writer queue
 * first, then hands it to FileUploader. It reports the outcome through an optional listener posted
 * to the main thread, and autoSendCrashLog drives the same path when GenseeLog's crash handler has
 * left a mark.
 */
package com.gensee.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.PermissionChecker;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.gensee.core.PlayerLive;
import com.gensee.eschool.BuildConfig;
import com.gensee.net.ServerAddress;
import com.gensee.ui.WelcomeActivity;
import com.gensee.ui.webview.WebViewJumpUtils;
import com.gensee.utils.upload.FileUploader;
import com.gensee.utils.upload.LogProperty;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * App-wide helpers: device/screen facts, text formatting, small persisted id sets and the log
 * upload.
 */
public class GenseeUtils {

    private static final String TAG = "GenseeUtils";

    /**
     * Saved vote-commit ids and same-question marks: one prefs file each, key = id, value = save
     * time. Entries older than SAVED_ID_KEEP_MS are dropped by the deleteXxxOutDateFile calls.
     */
    private static final String PREF_VOTE_COMMIT = "gensee_vote_commit";
    private static final String PREF_SAME_QUESTION = "gensee_same_question";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day.
     */
    private static final long SAVED_ID_KEEP_MS = 24L * 60 * 60 * 1000;

    /**
     * Customer service page, opened in the app's web view screen (through the server setting,
     * see ServerAddress).
     */
    private static final String CUSTOM_SERVICE_URL = "http://www.vendor.example/customservice.html";
    /**
     * Where the log goes when no room login has given a diagnose address (e.g. from the portal).
     */
    private static final String DEFAULT_DIAGNOSE_URL = "http://log.vendor.example/log/";

    /**
     * Called once per directSendLog on the main thread: true for any onUpload callback, false for
     * a missing file or onFail.
     */
    public interface SendLogResultListener {
        void onSendLogResult(boolean success);
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
            // If the package lookup fails, the version compiled into the build is used instead.
            return BuildConfig.VERSION_NAME;
        }
    }

    public static String getVersionAndBuildTime(Context context) {
        long buildTime = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // This is the install or last-update time of the package, not the build time. If the
            // lookup fails it stays 0, which formats as the epoch.
            buildTime = info.lastUpdateTime;
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
        }
        return "version=" + getVersionName(context) + ",code=" + BuildConfig.VERSION_CODE
                + ",installed=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(buildTime));
    }

    /**
     * An all-in-one PC is a device that reports the PC hardware feature.
     */
    public static boolean isAllInOnePC(Context context) {
        return context.getPackageManager().hasSystemFeature("android.hardware.type.pc");
    }

    /**
     * Starts the app again from the splash screen in a fresh task and finishes this activity.
     */
    public static void restartApp(Activity activity) {
        Intent intent = new Intent(activity, WelcomeActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the old task, so the splash
        // screen starts with an empty back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Hides the keyboard using the given field's window token, whether or not it has focus. A null
     * field does nothing.
     */
    public static void hideSoftInputmethodFinal(EditText editText) {
        if (null == editText) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != imm) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * Does nothing unless the context unwraps to an Activity that has a focused view.
     */
    public static void hideSoftInputmethod(Context context) {
        Activity activity = getActivityFromContext(context);
        if (null == activity) {
            return;
        }
        View focus = activity.getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (null != focus && null != imm) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isNetEnable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == cm) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A connection that exists but is not connected, such as one still connecting, counts as
        // off.
        return null != info && info.isConnected();
    }

    /**
     * A pad is a device whose screen size class is large or bigger.
     */
    public static boolean isPad(Context context) {
        // The masked size classes are ordered small < normal < large < xlarge, so large and xlarge
        // both count as a pad.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A small pad: a pad whose screen diagonal is at most 8.5 inches.
     */
    public static boolean isPad82(Activity activity) {
        if (null == activity || !isPad(activity)) {
            return false;
        }
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics takes the whole display, including system bars, so the diagonal is the
        // physical screen's.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        if (dm.xdpi <= 0 || dm.ydpi <= 0) {
            return false;
        }
        // Pixels divided by dots per inch gives inches. For example, 1600×2560 at 320 dpi is 5 × 8
        // inches, a diagonal of about 9.43, so the method returns false.
        double w = dm.widthPixels / dm.xdpi;
        double h = dm.heightPixels / dm.ydpi;
        return Math.sqrt(w * w + h * h) <= 8.5;
    }

    /**
     * The preview size whose aspect ratio is closest to w:h (sides compared independent of
     * orientation), ties going to the size closest in height.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (null == sizes || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(w, h);
        int shortSide = Math.min(w, h);
        // The ratio is always long side over short side, so 1280×720 and 720×1280 both give about
        // 1.778. A zero side gives target 0.
        double targetRatio = shortSide == 0 ? 0 : (double) longSide / shortSide;
        Camera.Size optimal = null;
        double minRatioDiff = Double.MAX_VALUE;
        double minHeightDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int sl = Math.max(size.width, size.height);
            int ss = Math.min(size.width, size.height);
            // Sizes with a zero side are skipped to avoid dividing by zero. If every size is
            // skipped, the result is null.
            if (ss == 0) {
                continue;
            }
            double ratioDiff = Math.abs((double) sl / ss - targetRatio);
            double heightDiff = Math.abs(ss - shortSide);
            // Ratios within 0.001 of each other count as equal, and then the closer short side
            // wins. For a 1280×720 target, 640×480 differs by 0.444; 1920×1080 and 1280×720 both
            // differ by 0, and 1280×720 wins with a height difference of 0 against 360.
            if (ratioDiff < minRatioDiff - 0.001
                    || (Math.abs(ratioDiff - minRatioDiff) <= 0.001 && heightDiff < minHeightDiff)) {
                optimal = size;
                minRatioDiff = ratioDiff;
                minHeightDiff = heightDiff;
            }
        }
        return optimal;
    }

    public static boolean isCameraSupportFlash(Camera camera, Activity activity) {
        // The feature check comes first, so devices without a flash never touch the camera
        // parameters.
        if (null == activity || !activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            return false;
        }
        if (null == camera) {
            return false;
        }
        try {
            List<String> modes = camera.getParameters().getSupportedFlashModes();
            // Only torch mode counts, because other flash modes cannot keep the light on
            // continuously.
            return null != modes && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
        } catch (Exception e) {
            GenseeLog.w(TAG, e);
            return false;
        }
    }

    public static Activity getActivityFromContext(Context context) {
        // Follows the base-context chain until it reaches an Activity. It returns null once the
        // chain ends in a context that is not a wrapper, such as the application context.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity getActivityFromView(View view) {
        return null == view ? null : getActivityFromContext(view.getContext());
    }

    /**
     * The popup's width in pixels. A WRAP_CONTENT (-2) width is replaced by the measured width of
     * its content.
     */
    public static int getPopupWidth(PopupWindow popupWindow) {
        int width = popupWindow.getWidth();
        View content = popupWindow.getContentView();
        // Any negative width, both MATCH_PARENT (-1) and WRAP_CONTENT (-2), is replaced by the
        // content measured with no size limit.
        if (width < 0 && content != null) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            content.measure(unspecified, unspecified);
            width = content.getMeasuredWidth();
        }
        return width;
    }

    /**
     * Cents to yuan text without trailing zeros: 100 gives "1", 150 gives "1.5", 155 gives
     * "1.55".
     */
    public static String getRMBText(int cents) {
        // The sign is kept apart so the division works on the absolute value. For example, -205
        // gives yuan 2, rest 5, and "-2.05".
        String sign = cents < 0 ? "-" : "";
        int abs = Math.abs(cents);
        int yuan = abs / 100;
        int rest = abs % 100;
        if (rest == 0) {
            return sign + yuan;
        } else if (rest % 10 == 0) {
            return sign + yuan + "." + (rest / 10);
        }
        return sign + yuan + "." + String.format(Locale.US, "%02d", rest);
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 3 dp at density 1.5 is 4.5, giving 5.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Text longer than maxLen characters is cut to maxLen and gets "...". Null gives "".
     */
    public static String formatText(String text, int maxLen) {
        // maxLen must be zero or more, or substring throws for any longer text. The "..." is added
        // after the cut, so the result can be maxLen + 3 characters long.
        if (null == text) {
            return "";
        }
        if (text.length() > maxLen) {
            return text.substring(0, maxLen) + "...";
        }
        return text;
    }

    /**
     * Nick names are shown at most 8 characters long.
     */
    public static String filterNickName(String name) {
        // The name is trimmed before the cut, so "  abcdefghij " becomes "abcdefgh...".
        return formatText(null == name ? "" : name.trim(), 8);
    }

    /**
     * Names in medal/praise notices are shown at most 6 characters long.
     */
    public static String filterMedalPraiseNickName(String name) {
        return formatText(null == name ? "" : name.trim(), 6);
    }

    public static String formatUserNameLength(String name) {
        // Unlike filterNickName, this does not trim, so leading spaces count toward the 8
        // characters.
        return formatText(name, 8);
    }

    /**
     * Seconds as "mm:ss", or "HH:mm:ss" from one hour on.
     */
    public static String getTimerStr(int totalSeconds) {
        // Negative input shows as "00:00". For example, 3725 gives h 1, m 2, s 5, so "01:02:05",
        // while 59 gives "00:59".
        if (totalSeconds < 0) {
            totalSeconds = 0;
        }
        int h = totalSeconds / 3600;
        int m = (totalSeconds % 3600) / 60;
        int s = totalSeconds % 60;
        if (h > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", h, m, s);
        }
        return String.format(Locale.US, "%02d:%02d", m, s);
    }

    /**
     * Rounds to the nearest whole number.
     */
    public static int getFloatOne(float value) {
        // Math.round rounds halves upward: 2.5 gives 3 and -2.5 gives -2.
        return Math.round(value);
    }

    /**
     * Three tenths of the shorter screen side.
     */
    public static int getWidth3to10Rate(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // For a 1080×1920 screen this is 1080 × 3 / 10 = 324. The integer division drops any
        // fraction.
        return Math.min(dm.widthPixels, dm.heightPixels) * 3 / 10;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Capture rotation for a screen orientation: portrait 90 degrees, otherwise 0.
     */
    public static int getVideoCaptureOrientation(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? 90 : 0;
    }

    public static void saveCommitVoteId(Context context, String voteId) {
        saveId(context, PREF_VOTE_COMMIT, voteId);
    }

    public static ConcurrentSkipListSet<String> getSavedVoteCommitList(Context context, ConcurrentSkipListSet<String> set) {
        return getSavedIds(context, PREF_VOTE_COMMIT, set);
    }

    public static void deleteVoteCommitOutDateFile(Context context) {
        deleteOutDateIds(context, PREF_VOTE_COMMIT);
    }

    /**
     * Stored under the key the Q&amp;A list looks up: live id (or number) + own user id + question
     * id.
     */
    public static void saveQuestionId(Context context, String questId) {
        PlayerLive live = PlayerLive.getIns();
        // The three parts are joined with no separator. When there is no self user, "0" takes the
        // place of the user id.
        String key = live.getLiveIdOrNumber() + (null != live.getSelf() ? live.getSelf().getId() : 0) + questId;
        saveId(context, PREF_SAME_QUESTION, key);
    }

    public static ConcurrentSkipListSet<String> getSavedQuestionList(Context context, ConcurrentSkipListSet<String> set) {
        return getSavedIds(context, PREF_SAME_QUESTION, set);
    }

    public static void deleteOutDateFile(Context context) {
        deleteOutDateIds(context, PREF_SAME_QUESTION);
    }

    private static void saveId(Context context, String prefName, String id) {
        if (null == context || null == id) {
            return;
        }
        // The id is the key and the current time is the value. Saving the same id again refreshes
        // its time, so expiry counts from the latest save. commit writes synchronously on the
        // calling thread.
        context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit()
                .putLong(id, System.currentTimeMillis()).commit();
    }

    private static ConcurrentSkipListSet<String> getSavedIds(Context context, String prefName,
                                                             ConcurrentSkipListSet<String> set) {
        // The result is a new set: the caller's set is copied in, not changed. Keys that have
        // expired but were not yet deleted are still included.
        ConcurrentSkipListSet<String> ret = new ConcurrentSkipListSet<String>();
        if (null != set) {
            ret.addAll(set);
        }
        if (null != context) {
            ret.addAll(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).getAll().keySet());
        }
        return ret;
    }

    private static void deleteOutDateIds(Context context, String prefName) {
        if (null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        long now = System.currentTimeMillis();
        Set<String> old = new HashSet<String>();
        for (Map.Entry<String, ?> entry : sp.getAll().entrySet()) {
            Object v = entry.getValue();
            // Entries whose value is not a Long are removed too, along with any saved more than a
            // day ago.
            if (!(v instanceof Long) || now - (Long) v > SAVED_ID_KEEP_MS) {
                old.add(entry.getKey());
            }
        }
        if (!old.isEmpty()) {
            SharedPreferences.Editor editor = sp.edit();
            for (String key : old) {
                editor.remove(key);
            }
            editor.commit();
        }
    }

    public static void goCustomServiceWebView(Activity activity) {
        if (null == activity) {
            return;
        }
        // The page title is looked up by resource name, so ResManager must already have been
        // initialised.
        WebViewJumpUtils.jumpWebViewActivity(activity,
                activity.getString(ResManager.getStringId("gs_custom_service")),
                ServerAddress.of(CUSTOM_SERVICE_URL));
    }

    /**
     * Free space of the storage the app writes to, in MB.
     */
    public static long getSDFreeSize() {
        // External storage is used when it is mounted; otherwise the internal data partition is
        // used.
        File dir = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory();
        if (null == dir) {
            return 0;
        }
        // Integer division truncates, so 1.9 MB free reports 1.
        return dir.getUsableSpace() / (1024 * 1024);
    }

    public static boolean checkPackagePermission(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission) == PermissionChecker.PERMISSION_GRANTED;
    }

    /**
     * Uploads the log file with the description to the diagnose address saved at room login
     * (LogProperty), or to the default log address. The listener (may be null) gets the result on the main thread.
     */
    public static void directSendLog(Context context, boolean isAuto, String desc,
                                     final SendLogResultListener listener) {
        // Created here for the main looper, so the listener runs on the main thread whatever
        // thread called this method.
        final Handler handler = new Handler(Looper.getMainLooper());
        LogProperty property = LogProperty.getIns();
        String url = property.getDiagnoseUrl();
        if (StringUtil.isEmpty(url)) {
            // The login-time address wins; the default is used only when none was saved.
            url = ServerAddress.of(DEFAULT_DIAGNOSE_URL);
        }
        File logFile = GenseeLog.getLogFile();
        GenseeLog.i(TAG, "directSendLog auto=" + isAuto + ",url=" + url + ",desc=" + desc);
        // The log line above is queued first, then the queue is drained for up to 2 s, so that
        // line and everything earlier should be in the file before it is read.
        GenseeLog.flush(2000);
        if (null == logFile || !logFile.exists()) {
            GenseeLog.w(TAG, "directSendLog no log file");
            notifySendLog(handler, listener, false);
            return;
        }
        FileUploader uploader = new FileUploader().addFile("file", logFile, "text/plain");
        uploader.addParam("desc", null == desc ? "" : desc);
        uploader.addParam("auto", String.valueOf(isAuto));
        // The identity fields come from whatever LogProperty last stored, and may be empty if no
        // room login happened.
        uploader.addParam("nickName", property.getNickName());
        uploader.addParam("webcastId", property.getWebcastId());
        uploader.addParam("userId", String.valueOf(property.getUserId()));
        uploader.addParam("siteId", String.valueOf(property.getSiteId()));
        uploader.addParam("domain", property.getDomain());
        uploader.addParam("platform", "android " + Build.VERSION.RELEASE);
        uploader.addParam("version", null == context ? "" : getVersionName(context));
        uploader.setUploadListener(new FileUploader.OnUploadListener() {
            @Override
            public void onProgress(long total, long progress) {
            }

            @Override
            public void onUpload(String result) {
                GenseeLog.i(TAG, "directSendLog result " + result);
                // Any onUpload counts as success; the server's reply is only logged.
                notifySendLog(handler, listener, true);
            }

            @Override
            public void onFail() {
                GenseeLog.w(TAG, "directSendLog fail");
                notifySendLog(handler, listener, false);
            }
        });
        // The method returns after starting the upload; the result comes later, only through the
        // callbacks above.
        uploader.asynUpload(url);
    }

    private static void notifySendLog(Handler handler, final SendLogResultListener listener, final boolean ok) {
        // Without a listener nothing is posted; the result only appears in the log.
        if (null == listener) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSendLogResult(ok);
            }
        });
    }

    /**
     * Sends the log once a room is joined when the last run left a crash mark (a "crash" file in
     * the log directory), then removes the mark.
     */
    public static void autoSendCrashLog(Context context) {
        File logFile = GenseeLog.getLogFile();
        if (null == logFile) {
            return;
        }
        File mark = new File(logFile.getParentFile(), "crash");
        if (mark.exists()) {
            // The mark is deleted before the upload starts, so each mark leads to one send
            // whatever its result.
            mark.delete();
            directSendLog(context, true, "crash", null);
        }
    }
}
