/*
 * Helpers for files handed to other apps: creating a fresh empty file, getting a Uri for it, and
 * getting a path back from a Uri. Failures give false or null, and caught exceptions are logged
 * rather than thrown.
 */
package com.gensee.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * Deletes an existing file, makes the parent directories and creates the file empty.
     */
    public static boolean createFileByDeleteOldFile(File file) {
        if (null == file) {
            return false;
        }
        // If an existing file cannot be deleted, the method stops and returns false.
        if (file.exists() && !file.delete()) {
            return false;
        }
        File parent = file.getParentFile();
        // A bare file name has no parent and skips this step. A parent that is missing and cannot
        // be created gives false.
        if (null != parent && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Returns false if a file with that name has appeared again since the delete.
            return file.createNewFile();
        } catch (IOException e) {
            GenseeLog.w(TAG, e);
            return false;
        }
    }

    /**
     * A content Uri from the app's FileProvider (authority "&lt;package&gt;.fileProvider") on
     * Android 7 and later, a file Uri before.
     */
    public static Uri getUriFromFile(Activity activity, File file) {
        if (null == file) {
            return null;
        }
        // From Android 7, a content Uri is needed. The provider must be declared with exactly this
        // authority; otherwise getUriForFile throws and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", file);
            } catch (Exception e) {
                GenseeLog.w(TAG, e);
                return null;
            }
        }
        return Uri.fromFile(file);
    }

    /**
     * The file path behind a file or content Uri; null when it cannot be found.
     */
    public static String getFilePathByUri(Activity activity, Uri uri) {
        if (null == uri) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is read as a plain path: "/sdcard/a.jpg" parsed as a Uri gives back
        // "/sdcard/a.jpg".
        if (null == scheme || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = null;
            try {
                // Asks only for the DATA column. Providers without that column, or with no row,
                // fall through to null.
                cursor = activity.getContentResolver().query(uri,
                        new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (null != cursor && cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    if (index >= 0) {
                        return cursor.getString(index);
                    }
                }
            } catch (Exception e) {
                GenseeLog.w(TAG, e);
            } finally {
                // The cursor is closed on every path, including the early return of the found
                // path.
                if (null != cursor) {
                    cursor.close();
                }
            }
        }
        return null;
    }
}
