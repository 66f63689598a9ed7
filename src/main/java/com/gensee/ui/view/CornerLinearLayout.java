/*
 * A LinearLayout whose background is one lazily created GradientDrawable with a solid colour and
 * rounded corners. The constructor reads the radius and colour and applies the drawable.
 * setBackgroundColor and setRadius change that same drawable and apply it again.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.gensee.eschool.R;

public class CornerLinearLayout extends LinearLayout {
    private GradientDrawable mDrawable;
    /**
     * 圆角大小
     */
    private float mRadius = 0f;
    /**
     * 背景颜色
     */
    private int bgColor = Color.RED;

    public CornerLinearLayout(Context context) {
        this(context, null);
    }

    public CornerLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CornerLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CornerLinearLayout);
        // The attribute's pixel dimension is divided by density to store dp; getDrawable converts
        // it back to pixels, so mRadius and setRadius both work in dp.
        mRadius = ta.getDimension(1, 0f) / context.getResources().getDisplayMetrics().density;
        // The fallback of 0 is a fully transparent ARGB colour.
        bgColor = ta.getColor(0, 0);
        ta.recycle();
        setCustomBackground();
    }

    /**
     * Created only once; later colour and radius changes go through the setters, which change this
     * instance.
     */
    private GradientDrawable getDrawable() {
        if (mDrawable == null) {
            mDrawable = new GradientDrawable();
            mDrawable.setCornerRadius(dp2px(getContext(), mRadius));
            mDrawable.setColor(bgColor);
        }
        return mDrawable;
    }

    @Override
    public void setBackgroundColor(int color) {
        this.bgColor = color;
        getDrawable().setColor(color);
        setCustomBackground();
    }

    public void setRadius(float radius) {
        this.mRadius = radius;
        getDrawable().setCornerRadius(dp2px(getContext(), this.mRadius));
        setCustomBackground();
    }

    private void setCustomBackground() {
        GradientDrawable drawable = getDrawable();
        // setBackground exists from API 16; older devices fall back to setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(drawable);
        } else {
            setBackgroundDrawable(drawable);
        }
    }

    public int dp2px(Context context, float dp) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel; 3dp at density 1.5 gives 4.5 +
        // 0.5 = 5.
        return (int) (dp * scale + 0.5f);
    }
}
