/*
 * Button that, when built, swaps a plain ColorDrawable background for a GradientDrawable of the
 * same colour with rounded corners. Other backgrounds, such as selectors or images, are kept as
 * they are. A background set later through setBackground is not rounded.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button whose plain colour background gets rounded corners.
 */
public class RoundCornerButton extends Button {

    private static final float RADIUS_DP = 6;

    public RoundCornerButton(Context context) {
        this(context, null);
    }

    public RoundCornerButton(Context context, AttributeSet attrs) {
        // Passing the platform buttonStyle keeps the default button look for both the XML and the
        // code constructors.
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public RoundCornerButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            GradientDrawable rounded = new GradientDrawable();
            rounded.setColor(((ColorDrawable) background).getColor());
            // Converts dp to pixels: at a density of 3.0 the radius is 6 × 3 = 18px.
            rounded.setCornerRadius(RADIUS_DP * context.getResources().getDisplayMetrics().density);
            setBackground(rounded);
        }
    }
}
