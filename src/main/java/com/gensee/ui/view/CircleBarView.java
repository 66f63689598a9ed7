/*
 * Draws a countdown ring: a background arc, a progress arc with a rounded cap that grows as time
 * passes, the remaining time as mm:ss in the middle, and a small knob at the tip of the arc.
 * startAnimWithDuration drives the remaining seconds from the duration down to zero with a
 * ValueAnimator, while setProgress sets a fixed point. Both paths update mRemainTime, the text and
 * progressSweepAngle, then invalidate. onMeasure sets the square size and mRectF, which onDraw
 * reads. The animator is stopped when the view is detached.
 */
package com.gensee.ui.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.gensee.eschool.R;
import com.gensee.utils.GenseeLog;
import com.gensee.utils.GenseeUtils;
import com.gensee.utils.StringUtil;

public class CircleBarView extends View {
    /**
     * 绘制进度条的画笔
     */
    private Paint progressPaint;
    /**
     * 绘制进度条背景的画笔
     */
    private Paint bgPaint;

    /**
     * 绘制圆形的画笔
     */
    private Paint circlePaint;
    /**
     * 绘制园的描边画笔
     */
    private Paint circleStrokePaint;
    /**
     * 文字画笔
     */
    private Paint textPaint;

    /**
     * 进度条的颜色
     */
    private int progressColor;

    /**
     * 进度条的背景色
     */
    private int bgColor;
    /**
     * 起始角度
     */
    private float startAngle;

    /**
     * 总角度
     */
    private float sweepAngle;

    /**
     * 圆环宽度
     */
    private float barWidth;
    /**
     * 不能设置固定值, 使用productnumber/maxnumber计算
     * 1.当前进度
     */
    private float progressNum;
    /**
     * 最大值
     */
    private float maxNum;
    /**
     * 绘制进度条外围矩形。
     */
    private RectF mRectF;
    /**
     * 文字是否显示, 默认显示
     */
    private boolean isShowText = true;

    /**
     * 圆形半径
     */
    private int circleRadius;
    /**
     * Despite its name, this is used as the stroke width of the knob paints.
     */
    private int ciclrStrokeRadius;
    /**
     * 滑动  当前角度
     */
    private float progressSweepAngle;

    /**
     * 默认直径大小 DP, wrap_content 默认
     */
    private int defaultSize;
    /**
     * 留白空余边距
     */
    private int outMargin;
    /**
     * 剩余时间
     */
    private float mRemainTime;

    /**
     * Total seconds, used as the denominator of the elapsed fraction.
     */
    private int maxTime;
    /**
     * 剩余时间 显示
     */
    private String mRemainTimeText = "";
    private int textHeight;

    public CircleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attributes are read by index. The defaults are a 270-degree start (12 o'clock), a full
        // 360-degree sweep, a 10dp bar, and a knob radius of 18 px with a 15 px stroke.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GS_CircleBarView);
        progressColor = ta.getColor(3, Color.parseColor("#2F9AFF"));
        bgColor = ta.getColor(1, Color.parseColor("#4F5466"));
        startAngle = ta.getFloat(5, 270);
        sweepAngle = ta.getFloat(7, 360);
        barWidth = ta.getDimension(0, GenseeUtils.dp2px(context, 10));
        isShowText = ta.getBoolean(2, true);
        circleRadius = ta.getInteger(4, 18);
        ciclrStrokeRadius = ta.getInteger(6, 15);
        ta.recycle();
        progressNum = 0;
        maxNum = 100;
        defaultSize = GenseeUtils.dp2px(context, 100);

        mRectF = new RectF();
        // 适当留白. 空余
        outMargin = GenseeUtils.dp2px(getContext(), 4);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(barWidth);
        // The progress arc has rounded ends; the background ring keeps square ones.
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPaint = new Paint();
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setColor(bgColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(barWidth);
        bgPaint.setStrokeCap(Paint.Cap.SQUARE);

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(GenseeUtils.dp2px(context, 18));

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(bgColor);

        circleStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleStrokePaint.setStyle(Paint.Style.STROKE);
        circleStrokePaint.setStrokeWidth(ciclrStrokeRadius);

        circlePaint.setStrokeWidth(ciclrStrokeRadius);
        circleStrokePaint.setColor(progressColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = measureSize(defaultSize, heightMeasureSpec);
        int width = measureSize(defaultSize, widthMeasureSpec);
        int result = Math.min(width, height);
        // Whatever size super.onMeasure chose is replaced by a square whose side is the smaller
        // measured size.
        setMeasuredDimension(result, result);

        // This holds the side length, not a radius. The rect is inset by half the bar width plus
        // the margin so the stroke stays inside the view; a side of 300 with a 30 px bar and a 12
        // px margin gives 27..273.
        float radius = result;
        // When the side is under twice the bar width, mRectF keeps its earlier bounds (empty
        // before the first set).
        if (radius < barWidth * 2) {
            // 超出范围，不能绘制, 以防触发异常
        } else {
            mRectF.set(
                    barWidth / 2 + (float) outMargin,
                    barWidth / 2 + (float) outMargin,
                    radius - barWidth / 2 - (float) outMargin,
                    radius - barWidth / 2 - (float) outMargin);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 参数介绍：
         * 第一个参数：定义圆弧的形状和大小的界限
         * 第二个参数：圆弧的起始角度
         * 第三个参数：圆弧扫过的角度
         * 第四个参数：false表示仅仅绘制圆弧, true表示绘制选中的部分.(半圆或者扇形)
         * 第五个参数：绘制时所使用的画刷
         */
        canvas.drawArc(mRectF, startAngle, sweepAngle, false, bgPaint);
        // The progress arc starts at the same angle over the background ring, so the ring fills
        // clockwise.
        canvas.drawArc(mRectF, startAngle, progressSweepAngle, false, progressPaint);
        if (isShowText && !StringUtil.isEmpty(mRemainTimeText)) {
            int text_x = (int)((canvas.getWidth() / 2) - (textPaint.measureText(mRemainTimeText) / 2));
            // descent+ascent is negative, so subtracting half of it lowers the baseline and
            // centres the glyphs vertically.
            int text_y = (int)((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2));
            canvas.drawText(mRemainTimeText, text_x, text_y, textPaint);
        }
        // 绘制小圆形
        float centerX = getWidth() / 2;
        float centerY = getHeight() / 2;
        // Half the width, minus half the bar, minus the margin equals half the side of mRectF, so
        // the knob sits on the ring's centre line.
        float radius = centerX - barWidth / 2 - outMargin; // 半径
        float angle = (startAngle + progressSweepAngle);
        float progressX = (float) (centerX + (radius * Math.cos((angle * Math.PI / 180))));
        // Because the y axis points down, cos and sin of the same clockwise angle match drawArc.
        // For example, 270 + 90 = 360 lands at (centre + r, centre), the 3 o'clock point.
        float progressY = (float) (centerY + (radius * Math.sin((angle * Math.PI / 180))));

        // The knob is filled in the background colour and then outlined in the progress colour.
        canvas.drawCircle(progressX, progressY, circleRadius, circlePaint);
        canvas.drawCircle(progressX, progressY, circleRadius, circleStrokePaint);
    }

    private ValueAnimator anim;

    /**
     * The duration is in seconds. Any earlier animator is cancelled first; a cancelled
     * ValueAnimator still calls that animator's cancel and end listeners before they are removed.
     * The value then runs linearly from the duration down to 0 over duration*1000 ms.
     */
    public void startAnimWithDuration(int duration, Animator.AnimatorListener listener) {
        stopAnim();
        maxTime = duration;
        anim = ValueAnimator.ofFloat(duration, 0f);
        anim.setDuration(duration * 1000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(0);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                mRemainTime = (Float) animation.getAnimatedValue();
                mRemainTimeText = getTimerStr();
                GenseeLog.i(TAG, "startAnimWithDuration mRemainTime=[" + mRemainTime + "],maxTime=["+maxTime+"],mRemainTimeText=["+mRemainTimeText+"]");
                // The sweep is the elapsed fraction times the total sweep; for 60 s with 45 s
                // left, 15/60 * 360 = 90 degrees.
                progressSweepAngle = (float) (maxTime - mRemainTime) / maxTime * sweepAngle;
                invalidate();
            }
        });
        anim.addListener(listener);
        anim.start();
    }

    /**
     * Sets a static position with the same formula as the animation; a duration of 120 with 30
     * remaining gives 270 degrees.
     */
    public void setProgress(int duration, int remainTime) {
        maxTime = duration;
        mRemainTime = remainTime;
        mRemainTimeText = getTimerStr();
        GenseeLog.i(TAG, "startAnimWithDuration mRemainTime=[" + mRemainTime + "],maxTime=["+duration+"],mRemainTimeText=["+mRemainTimeText+"]");
        progressSweepAngle = (float) (duration - mRemainTime) / duration * sweepAngle;
        invalidate();
    }

    /**
     * Truncates the remaining seconds to whole minutes and seconds, each padded to two digits;
     * 125.7 gives "02:05". Minutes above 99 print as more digits.
     */
    private String getTimerStr() {
        float remainTime = mRemainTime;
        int minute = (int) (remainTime / 60.0f);
        int second = (int) (remainTime % 60.0f);
        String mString = minute < 10 ? "0" + minute : "" + minute;
        mString = mString + ":";
        mString = second < 10 ? mString + "0" + second : mString + second;
        return mString;
    }

    /**
     * 测量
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

    /**
     * 设置最大值
     */
    public void setMaxNum(float max) {
        this.maxNum = max;
    }

    private String TAG = "CircleBarView";

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the animator so it no longer updates or invalidates a view that has left the
        // window.
        stopAnim();
    }

    /**
     * Does nothing when no animator exists. Otherwise it cancels, removes the listeners and drops
     * the reference so a new one can start cleanly.
     */
    public void stopAnim() {
        if (anim != null) {
            anim.cancel();
            anim.removeAllUpdateListeners();
            anim.removeAllListeners();
            anim = null;
        }
    }
}
