/*
 * Resolves resource ids by name and type in the app's own package, using a context and package
 * name stored in static fields. init must run before any lookup, because until then the context is
 * null and every lookup throws.
 */
package com.gensee.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Resource ids by name, resolved in the app package with Resources.getIdentifier. A name that
 * does not exist gives 0.
 */
public class ResManager {

    private static ResManager ins;
    private static Context context;
    private static String packageName;

    /**
     * Lazily creates a single shared instance. The lookups are static, so the instance is only
     * needed to call init.
     */
    public static synchronized ResManager getIns() {
        if (null == ins) {
            ins = new ResManager();
        }
        return ins;
    }

    public void init(Context ctx) {
        // The application context is kept when there is one, so the static field does not hold on
        // to an activity.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        packageName = context.getPackageName();
    }

    private static int getIdentifier(String name, String type) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayoutId(String name) {
        return getIdentifier(name, "layout");
    }

    public static int getStringId(String name) {
        return getIdentifier(name, "string");
    }

    public static int getColorId(String name) {
        return getIdentifier(name, "color");
    }

    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    public static int getDimenId(String name) {
        return getIdentifier(name, "dimen");
    }

    public static int getStyleId(String name) {
        return getIdentifier(name, "style");
    }

    public static Drawable getDrawable(String name) {
        // An unknown name gives id 0, which Resources.getDrawable rejects with NotFoundException.
        return context.getResources().getDrawable(getDrawableId(name));
    }
}
