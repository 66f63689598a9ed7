package com.gensee.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * The sub directory name of the app cache directory (created when missing), as a path.
     * Being under the cache dir, its files can be shared through the FileProvider.
     */
    public static String getCachDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
