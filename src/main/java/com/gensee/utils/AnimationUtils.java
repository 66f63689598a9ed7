package com.gensee.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations for the floating bars. "Enter" slides a visible view in; the exit slides end
 * with the view GONE.
 */
public class AnimationUtils {

    private static final long DURATION = 300;

    /** Slides in from the right edge. */
    public static void enterRight2Left(View view) {
        slideIn(view, 1f, 0f);
    }

    /** Makes the view visible and slides it in from the right edge. */
    public static void enterRight2LeftVisible(View view) {
        view.setVisibility(View.VISIBLE);
        slideIn(view, 1f, 0f);
    }

    /** Slides out to the right edge, then GONE. */
    public static void enterLeft2Right(View view) {
        slideOut(view, 1f, 0f, null);
    }

    /** Slides out to the right edge, then GONE. */
    public static void enterLeft2RightGone(View view) {
        slideOut(view, 1f, 0f, null);
    }

    /** Slides in from above (title bar shown). */
    public static void enterUp2Bottom(View view) {
        slideIn(view, 0f, -1f);
    }

    /** Slides out upwards, then GONE (title bar hidden). */
    public static void enterBottom2Up(View view) {
        slideOut(view, 0f, -1f, null);
    }

    /** Slides out upwards, then GONE; the replacement view is shown when it has gone. */
    public static void enterBottom2Up(View view, View replacement) {
        slideOut(view, 0f, -1f, replacement);
    }

    /** Slides in from the bottom edge. */
    public static void fromBottomToUp(View view) {
        slideIn(view, 0f, 1f);
    }

    /** Slides out to the bottom edge, then GONE. */
    public static void fromUpToBottom(View view) {
        slideOut(view, 0f, 1f, null);
    }

    private static void slideIn(View view, float fromX, float fromY) {
        if (null == view) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, 0f);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    private static void slideOut(final View view, float toX, float toY, final View replacement) {
        if (null == view) {
            return;
        }
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, toY);
        animation.setDuration(DURATION);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                if (null != replacement) {
                    replacement.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
