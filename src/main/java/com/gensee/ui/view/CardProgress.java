/*
 * Draws a square circular percentage gauge: a gradient-filled disc, a full background ring, a
 * progress arc that starts at the top, and the whole-number percent with a "%" sign in the middle.
 * The constructor reads colours and the radius from attributes and builds the paints. onMeasure
 * makes the view square, shrinks the radius to fit and builds the arc bounds. setProgress turns a
 * percent into a sweep angle and redraws. onDraw uses mArcRectF, which only onMeasure creates, so
 * the view must be measured before it is drawn.
 */
package com.gensee.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.gensee.eschool.R;
import com.gensee.utils.GenseeUtils;

public class CardProgress extends View {

    private int mRadius;

    private int mRingColor;

    private int mArcColor;

    private int mCircleBackground;

    private int mTextColor;

    private Paint mCirclePaint;

    private Paint mArcPaint;

    private Paint mArcProgressPaint;

    private Paint mTextPaint;

    private RectF mArcRectF;

    private int mTextSize;

    private float mCurrentAngle;

    private int mCircleX;

    private int mCircleY;

    private float mStartSweepValue;

    private int defaultSize;

    private float maxPercent = 100;

    public CardProgress(Context context) {
        this(context, null);
    }

    public CardProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttrs(context, attrs);
        init(context);
    }

    /**
     * Reads colours and the radius by styleable index, with fallbacks, and then builds the paints
     * so that the stroke widths follow the radius from the attributes; the wrap_content size is
     * 45dp.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.gs_oval_progresss);
        mCircleBackground = typedArray.getColor(1, 0xffafb4db);
        mRingColor = typedArray.getColor(3, 0xff6950a1);
        mArcColor = typedArray.getColor(0, 0xff6950a1);
        // The radius is read as a plain integer and is later used directly in pixels.
        mRadius = typedArray.getInt(2, 50);

        mTextColor = typedArray.getColor(4, Color.WHITE);
        typedArray.recycle();

        init(context);
        defaultSize = GenseeUtils.dp2px(context, 45);
    }

    private void init(Context context) {
        // Canvas angles run clockwise from 3 o'clock, so -90 puts the start of every arc at 12
        // o'clock.
        mStartSweepValue = -90;

        mCurrentAngle = 0.0f;
        mCurrentPercent = 0;
        mCirclePaint = new Paint();
        mCirclePaint.setAntiAlias(true);
        mCirclePaint.setColor(mCircleBackground);
        mCirclePaint.setStyle(Paint.Style.FILL);


        mTextPaint = new Paint();
        mTextPaint.setColor(mTextColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mTextPaint.setTextSize(GenseeUtils.sp2px(context, 13));
        mTextPaint.setTextAlign(Paint.Align.CENTER);

        mArcProgressPaint = new Paint();
        mArcProgressPaint.setAntiAlias(true);
        mArcProgressPaint.setColor(mRingColor);
        mArcProgressPaint.setStyle(Paint.Style.STROKE);
        // The ring is 30% as thick as the radius; for example, a radius of 50 gives a 15 px
        // stroke.
        mArcProgressPaint.setStrokeWidth((float) (mRadius * 0.3));

        // Cached so that onDraw can offset the number's baseline by a quarter of the text size.
        mTextSize = (int) mTextPaint.getTextSize();

        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(mArcColor);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth((float) (mRadius * 0.3));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureSize(defaultSize, widthMeasureSpec);
        int height = measureSize(defaultSize, heightMeasureSpec);
        // The side of the square is the smaller of the two measured sizes.
        int length = Math.min(width, height);
        setMeasuredDimension(length, length);

        mCircleX = getMeasuredWidth() / 2;
        mCircleY = getMeasuredHeight() / 2;

        // If the radius is larger than half the side, it becomes 70% of half the side. For a side
        // of 90: 45 - 13.5 = 31.5, which truncates to 31. The strokes are then reset to 30% of the
        // new radius (9.3).
        if (mRadius > mCircleX) {
            mRadius = (int) (mCircleX - mCircleX * 0.3);
            mArcProgressPaint.setStrokeWidth((float) (mRadius * 0.3));
            mArcPaint.setStrokeWidth((float) (mRadius * 0.3));
            mTextSize = (int) mTextPaint.getTextSize();
        }

        // The arc bounds are a 2*radius square around the centre, so each stroke straddles the
        // disc's edge.
        mArcRectF = new RectF(
                mCircleX - mRadius,
                mCircleY - mRadius,
                mCircleX + mRadius,
                mCircleY + mRadius
        );
    }

    /**
     * EXACTLY takes the given size, AT_MOST caps the default at the parent's limit, and any other
     * mode keeps the default.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(defaultSize, specSize);
        }
        return result;
    }

    int[] colors = new int[]{Color.parseColor("#FFFFFF"),
            Color.parseColor("#D7D7D7")};

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setCornerRadius(25f);
        // The gradient runs diagonally from (0,0) to (100,100) in view pixels and is mirrored
        // beyond that, so its period does not change with the view's size.
        LinearGradient linearGradient = new LinearGradient(0, 0, 100, 100,
                colors[0], colors[1], Shader.TileMode.MIRROR);
        mCirclePaint.setShader(linearGradient);
        // Drawing order: the disc first, then the full 360-degree ring in the arc colour, then the
        // progress arc over it.
        canvas.drawCircle(mCircleX, mCircleY, mRadius, mCirclePaint);
        canvas.drawArc(mArcRectF, mStartSweepValue, 360f, false, mArcPaint);
        canvas.drawArc(mArcRectF, mStartSweepValue, mCurrentAngle, false, mArcProgressPaint);

        int percent = GenseeUtils.getFloatOne(mCurrentPercent);
        // The number is centred 5 px left of the middle, with its baseline lowered by a quarter of
        // the text size plus 8 px; for text size 40 the baseline is 18 px below centre.
        canvas.drawText(String.valueOf(percent), mCircleX - 5, mCircleY + mTextSize / 4 + 8,
                mTextPaint);
        float textsize = mTextPaint.measureText(String.valueOf(percent));
        // With centre alignment, "%" is centred half the number's width right of the middle, and
        // its baseline sits at the centre, so it is raised against the digits.
        canvas.drawText("%", mCircleX + textsize / 2, mCircleY, mTextPaint);


    }

    private float mTargetPercent;

    private float mCurrentPercent;

    /**
     * The percent is applied at once, with no animation; multiplying by 3.6 maps 0-100 to degrees,
     * so 25 gives a 90-degree quarter ring.
     */
    public void setProgress(float percent) {
        this.mTargetPercent = percent;
        mCurrentPercent = percent;
        mCurrentAngle = (float) (percent * 3.6);

        invalidate();
    }

    long time = 10;
}
