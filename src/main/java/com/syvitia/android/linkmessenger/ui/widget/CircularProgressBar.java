/*
 * Draws a ring-shaped progress indicator: a full circle in backgroundColor with an arc in
 * primaryColor laid over it. The arc starts at 12 o'clock and sweeps clockwise through progress /
 * max of 360 degrees. setProgress caps the value at max, reports max, progress and the fraction to
 * the listener, then redraws. The colour and width setters only store their values, which appear
 * on the next redraw. The ring fits the smaller half-dimension of the view and is inset by half
 * the stroke width.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syvitia.utils.DisplayUtil;

public class CircularProgressBar extends View {

    /**
     * setMax stores negative values as 0.
     */
    private int max = 100;

    private int progress = 30;

    private int backgroundColor = Color.parseColor("#808080");

    private int primaryColor = Color.parseColor("#7b4300");

    /**
     * Stroke width in pixels, used for both the background circle and the arc.
     */
    private float circleWidth = DisplayUtil.dpToPx(2.0F);

    private ProgressListener progressListener;

    private Paint mPaint = new Paint();

    private RectF arcRect = new RectF();

    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 定义进度条的一些操作交互接口
     *
     */
    public interface ProgressListener {
        /**
         * 通知外部更新了progress
         *
         * @param maxProgress
         *            进度条的最大值
         * @param progress
         *            当前进度
         * @param percent
         *            当前进度所占比例
         */
        void onProgressChanged(int maxProgress, int progress, float percent);
    }

    /**
     * 设置进度条交互接口
     *
     * @param listener
     */
    public void setOnProgressChangeListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * 设置进度条最大值
     *
     * @param max
     */
    public void setMax(int max) {
        this.max = max < 0 ? 0 : max;
    }

    /**
     * 返回进度条最大值
     *
     * @return max
     */
    public int getMax() {
        return this.max;
    }

    /**
     * 设置当前进度
     *
     * @param progress
     *            当前进度
     */
    public void setProgress(int progress) {
        // Only the upper bound is enforced, e.g. with max 100, a progress of 150 is stored as 100
        // and reported as 1.0.
        int currentProgress = progress > max ? max : progress;
        this.progress = currentProgress;
        if (this.progressListener != null) {
            this.progressListener.onProgressChanged(this.max, this.progress, getRateOfProgress());
        }
        invalidate();
    }

    /**
     * 返回当前进度
     *
     * @return
     */
    public int getProgress() {
        return this.progress;
    }

    /**
     * 设置进度条背景颜色
     *
     * @param backgroundColor
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        // Overrides View's version without calling super, so the view background stays unchanged
        // and only the ring colour is replaced.
        this.backgroundColor = backgroundColor;
    }

    /**
     * 设置进度条颜色
     *
     * @param primaryColor
     */
    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    /**
     * 设置进度条宽度
     *
     * @param width
     */
    public void setCircleWidth(float width) {
        this.circleWidth = width;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 定义圆弧的圆心和半径
        int centerX = this.getWidth() / 2;
        int centerY = this.getHeight() / 2;
        int radius = 0;
        // The smaller half-dimension wins, e.g. a 100x60 view gives centre (50, 30) and radius 30.
        if (centerX < centerY) {
            radius = centerX;
        } else {
            radius = centerY;
        }

        // 线宽的一半
        float mCircleHalfWidth = circleWidth / 2;

        // 画一个圆弧底图
        mPaint.setColor(backgroundColor);
        mPaint.setDither(true);
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(this.circleWidth);
        mPaint.setStyle(Paint.Style.STROKE);
        // The radius is reduced by half the stroke so the stroke's outer edge touches the bounds
        // instead of being clipped.
        canvas.drawCircle(centerX, centerY, radius - mCircleHalfWidth, mPaint);

        // 画圆弧
        mPaint.setColor(primaryColor);
        // This is the same inset circle as the background, given as the oval bounding box that
        // drawArc needs.
        arcRect.top = centerY - radius + mCircleHalfWidth;
        arcRect.bottom = centerY + radius - mCircleHalfWidth;
        arcRect.left = centerX - radius + mCircleHalfWidth;
        arcRect.right = centerX + radius - mCircleHalfWidth;

        // A start angle of -90 is the top; e.g. progress 30 of 100 sweeps 0.3 * 360 = 108 degrees.
        canvas.drawArc(arcRect, -90, 360 * getRateOfProgress(), false, mPaint);
        canvas.save();
    }

    private float getRateOfProgress() {
        // The float cast keeps the fraction; integer division would give 0 for any progress below
        // max.
        float rate = (float) this.progress / this.max;
        return rate;
    }
}
