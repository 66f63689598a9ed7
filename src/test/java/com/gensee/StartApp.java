/*
 * Launches the app the way the home screen would and prints every screen it reaches; it asserts
 * nothing and is meant to be run by hand. firstLauncher picks the launcher activity, which is then
 * built through its full lifecycle. If a dialog is showing afterwards, its texts are printed and
 * its privacy_sure button is clicked. A loop then runs the main looper one second at a time and,
 * for as long as the current activity has started another, builds that next activity and prints
 * it, up to five hops. printViews walks each view tree depth first.
 */
package com.gensee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gensee.stub.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: starts the manifest's launcher activity under Robolectric as Android would,
 * prints what each screen shows, agrees to the privacy dialog and follows the app to the next screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        LocalServer.start(); // the school service and upgrade stand-in on 127.0.0.1 (README: setting eschool.server)
        Intent launcher = firstLauncher();
        // setup() takes the activity through create, start, post-create, resume and visible, so
        // the decor view already holds the inflated content when it is printed.
        Activity activity = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
        print(activity);
        // Only the newest dialog is examined, so a dialog opened before it is never printed or
        // clicked.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            printViews(dialog.getWindow().getDecorView(), "    ");
            // The button is looked up by resource name at run time; if no view has that id, agree
            // is null and the cast below fails.
            View agree = dialog.findViewById(activity.getResources().getIdentifier("privacy_sure", "id", activity.getPackageName()));
            System.out.println("  > click " + ((TextView) agree).getText());
            agree.performClick();
        }
        // The cap of five hops ends the walk even when screens keep starting one another.
        for (int i = 0; i < 5; i++) {
            // Each pass moves the main looper's clock on by one second, so posts that were
            // delayed, such as a timed move to the next screen, run before the started intent is
            // read.
            ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
            // Only activities started by the current activity are seen, and the first pass that
            // finds none ends the walk.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            print(activity);
        }
    }

    /** The first activity of the manifest, in its order, that answers MAIN/LAUNCHER. */
    private static Intent firstLauncher() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        List<String> launchers = new ArrayList<>();
        // These are the names of all MAIN/LAUNCHER matches, in whatever order the package manager
        // returns them.
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            launchers.add(info.activityInfo.name);
        }
        try {
            // Ties between several launchers are settled by walking the package's activities in
            // manifest order, which returns the first name that is also in the match list.
            for (ActivityInfo info : pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
                if (launchers.contains(info.name)) {
                    return intent.setClassName(pkg, info.name);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("no launcher activity");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("[screen] " + activity.getClass().getSimpleName());
        printViews(activity.getWindow().getDecorView(), "    ");
    }

    private static void printViews(View view, String indent) {
        // A view that is invisible or gone is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are skipped, so blank labels print no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printViews(group.getChildAt(i), indent);
            }
        }
    }
}
