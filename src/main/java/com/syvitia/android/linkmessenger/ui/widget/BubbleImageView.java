/*
 * Draws the view's image filled into a speech-bubble outline: a rounded rectangle with a
 * triangular arrow cut into its left or right side. Every image setter keeps a Bitmap of the new
 * image in sourceBitmap and calls setup(). setup() rebuilds the shader paint so the image is
 * scaled to cover the view and centred, and applies the mask or pressed colour filter. onDraw
 * rebuilds the bubble path from padding and the arrow fields on each frame and fills it with that
 * paint. The listener from getTouchListener toggles pressed and re-runs setup(), so the view
 * darkens while the view it is attached to is touched.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.syvitia.android.linkmessenger.AppResourceIds;
import com.syvitia.utils.DisplayUtil;

/**
 * 类说明：气泡图片控件
 */
public class BubbleImageView extends BubbleImageLoadView {
    /**
     * Both generated bitmaps (the 1x1 colour pixel and the rendered drawable) use 32-bit ARGB, so
     * alpha is kept.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

    /**
     * The bubble geometry below is in pixels, converted from dp defaults; XML attributes read in
     * initAttributes may replace any of them.
     */
    private int cornerRadius = DisplayUtil.dpToPx(10.0F);// 圆角半径
    private int arrowOffset = DisplayUtil.dpToPx(40.0F);// 箭头偏移量
    private int arrowWidth = DisplayUtil.dpToPx(20.0F);// 箭头宽度
    private int arrowHeight = DisplayUtil.dpToPx(20.0F);// 箭头高度
    /**
     * The arrow tip sits arrowSlant pixels above arrowOffset; 0 makes the arrow's upper edge
     * horizontal.
     */
    private int arrowSlant = 0;// 箭头倾斜度
    /**
     * onDraw tests only for 0, so any other value draws the arrow on the right.
     */
    private int arrowSide = 0;// 箭头边，0：左 1：右

    /**
     * Null until setup() has run with a non-null bitmap; onDraw draws nothing while it is null.
     */
    private Paint paint;
    private BitmapShader shader;
    /**
     * Set by every image setter; while it is null, setup() does nothing and the previous paint is
     * kept.
     */
    private Bitmap sourceBitmap;
    private Matrix matrix;
    private Rect bounds;
    private int bitmapHeight;
    private int bitmapWidth;
    private ColorFilter pressedFilter;
    /**
     * Set by setMask; setup() applies it first, but while pressed the pressed filter replaces it
     * on the same paint.
     */
    private ColorFilter maskFilter;
    private boolean pressed;

    public BubbleImageView(Context context) {
        super(context);
        initAttributes(null);
    }

    public BubbleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initAttributes(AttributeSet attrs) {
        if (attrs != null) {
            // Indices follow the order of AppResourceIds.bubbleImageViewAttrs: 0 offset, 1 width,
            // 2 height, 3 slant, 4 radius, 5 side; each keeps its default when the attribute is
            // absent, and the pixel dimensions are truncated to int.
            TypedArray a = getContext().obtainStyledAttributes(attrs, AppResourceIds.bubbleImageViewAttrs);
            cornerRadius = (int) a.getDimension(4, cornerRadius);
            arrowHeight = (int) a.getDimension(2, arrowHeight);
            arrowSlant = (int) a.getDimension(3, arrowSlant);
            arrowOffset = (int) a.getDimension(0, arrowOffset);
            arrowWidth = (int) a.getDimension(1, arrowWidth);
            arrowSide = a.getInt(5, arrowSide);

            // The values have already been copied into fields, so the TypedArray can be released
            // here.
            a.recycle();

        }
        ColorMatrix colorMatrix = new ColorMatrix();
        float brightness = -70;

        // Each colour row adds brightness (-70 on the 0–255 scale) to R, G and B while alpha
        // passes unchanged, e.g. a channel of 200 becomes 130 and one of 50 clamps to 0.
        colorMatrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });

        pressedFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motion) {
            // Returning false leaves the event to other handlers, so clicks still arrive; each
            // down or ending event rebuilds the paint with or without pressedFilter.
            switch (motion.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressed = true;
                setup();
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
                pressed = false;
                setup();
                break;
            }
            return false;
        }
    };

    public View.OnTouchListener getTouchListener() {
        return touchListener;
    }

    public void setMask(int level) {
        if (level == 0) {
            maskFilter = null;
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        // The same brightness shift as pressedFilter, by level instead of -70, e.g. -26 darkens
        // each channel by 26.
        colorMatrix.set(new float[] { 1, 0, 0, 0, level, 0, 1, 0, 0, level, 0, 0, 1, 0, level, 0, 0, 0, 1, 0 });

        maskFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    @Override
    public final void loadLocationImage(String url, boolean isFullPath) {
        // Location images are always drawn with this fixed mask, darkening each channel by 26.
        setMask(-26);
        super.loadLocationImage(url, isFullPath);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null || paint == null) {
            return; // 没有可绘制的图片
        }

        // The rectangle is in view-local coordinates, inset by padding on every side; width and
        // height here are really the right and bottom edges.
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getRight() - getLeft() - getPaddingRight();
        float height = getBottom() - getTop() - getPaddingBottom();
        RectF rectf = new RectF(left, top, width, height);

        Path path = new Path();
        // With the arrow on the left, the body starts arrowWidth in from the left edge, and the
        // arrow is cut into that edge between y = arrowOffset and arrowOffset + arrowHeight.
        if (arrowSide == 0) {
            // 移到上边的起点
            path.moveTo(cornerRadius + arrowWidth, rectf.top);
            path.lineTo(rectf.width(), rectf.top);
            // 绘制右上角的圆角
            path.arcTo(new RectF(rectf.right - cornerRadius * 2, rectf.top, rectf.right, rectf.top + cornerRadius * 2), 270, 90);
            path.lineTo(rectf.right, rectf.bottom - cornerRadius);
            // 绘制右下角的圆角
            path.arcTo(new RectF(rectf.right - cornerRadius * 2, rectf.bottom - cornerRadius * 2, rectf.right, rectf.bottom), 0, 90);
            // 绘制下边
            path.lineTo(rectf.left + arrowWidth, rectf.bottom);
            // 绘制左下角的圆角
            path.arcTo(new RectF(rectf.left + arrowWidth, rectf.bottom - cornerRadius * 2, rectf.left + arrowWidth + cornerRadius * 2,
                    rectf.bottom), 90, 90);
            // 绘制左边
            path.lineTo(rectf.left + arrowWidth, arrowOffset + arrowHeight);
            // This is the tip on the outer edge. arrowOffset is measured from the view top, not
            // the padded rect. With the defaults (offset 40dp, height 20dp, slant 0), the arrow
            // spans y 40–60dp and the tip is level with its upper end.
            path.lineTo(rectf.left, arrowOffset - arrowSlant);
            path.lineTo(rectf.left + arrowWidth, arrowOffset);
            // 绘制左上角的圆角
            path.lineTo(rectf.left + arrowWidth, rectf.top);
            path.arcTo(new RectF(rectf.left + arrowWidth, rectf.top, rectf.left + arrowWidth + cornerRadius * 2, rectf.top + cornerRadius * 2),
                    180, 90);

            path.close();// 封闭
        } else {
            // 移到上边的起点
            path.moveTo(cornerRadius, rectf.top);
            path.lineTo(rectf.width(), rectf.top);
            // 绘制右上角的圆角
            path.arcTo(new RectF(rectf.right - cornerRadius * 2 - arrowWidth, rectf.top, rectf.right - arrowWidth, rectf.top + cornerRadius * 2),
                    270, 90);
            // 绘制右边
            path.lineTo(rectf.right - arrowWidth, arrowOffset);
            // This mirrors the left case: the body ends arrowWidth before the right edge and the
            // tip touches rectf.right.
            path.lineTo(rectf.right, arrowOffset - arrowSlant);
            path.lineTo(rectf.right - arrowWidth, arrowOffset + arrowHeight);
            path.lineTo(rectf.right - arrowWidth, rectf.height() - cornerRadius);
            // 绘制右下角的圆角
            path.arcTo(new RectF(rectf.right - cornerRadius * 2 - arrowWidth, rectf.bottom - cornerRadius * 2, rectf.right - arrowWidth,
                    rectf.bottom), 0, 90);
            // 绘制下边
            path.lineTo(rectf.left, rectf.bottom);
            // 绘制左下角的圆角
            path.arcTo(new RectF(rectf.left, rectf.bottom - cornerRadius * 2, rectf.left + cornerRadius * 2, rectf.bottom), 90, 90);
            // 绘制左边
            path.lineTo(rectf.left, rectf.top);
            // 绘制左上角的圆角
            path.arcTo(new RectF(rectf.left, rectf.top, rectf.left + cornerRadius * 2, rectf.top + cornerRadius * 2), 180, 90);

            path.close();// 封闭
        }

        // The paint carries the bitmap shader, so filling the path clips the image to the bubble
        // shape.
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The shader matrix depends on the view size, so it must be rebuilt whenever the size
        // changes.
        setup();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // The shader is built from this bitmap; setup() then scales it to the current view size.
        this.sourceBitmap = bm;
        setup();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Drawables without a bitmap are rendered into a new one so the shader has pixels to
        // sample.
        this.sourceBitmap = createBitmapFromDrawable(drawable);
        setup();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // Reads back the drawable that super has just loaded from the resource.
        this.sourceBitmap = createBitmapFromDrawable(getDrawable());
        setup();
    }

    /**
     * Returns the drawable's own bitmap when it is a BitmapDrawable. Otherwise it renders the
     * drawable into a new bitmap: 1x1 for a ColorDrawable, whose single pixel the CLAMP shader
     * stretches over the bubble, or else the intrinsic width x height. Null input,
     * OutOfMemoryError or any other exception gives null.
     */
    private Bitmap createBitmapFromDrawable(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                int bw = drawable.getIntrinsicHeight();
                int bh = drawable.getIntrinsicWidth();
                // Drawables without an intrinsic size report -1, so the view's current size is
                // used instead; bw holds the height and bh the width, hence createBitmap(bh, bw).
                if (bw < 0 || bh < 0) {
                    bw = getHeight();
                    bh = getWidth();
                }

                bitmap = Bitmap.createBitmap(bh, bw, bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        } catch (Exception e) {
            System.out.println("Exception " + e.getMessage());
            return null;
        }
    }

    /**
     * Rebuilds paint, shader and matrix from sourceBitmap and the current filters, then
     * invalidates. It is called after each image change, size change and press toggle.
     */
    private void setup() {
        if (sourceBitmap != null) {
            shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            paint = new Paint();
            if (maskFilter != null) {
                paint.setColorFilter(maskFilter);
            }
            if (pressed) {
                paint.setColorFilter(pressedFilter);
            }
            paint.setAntiAlias(true);
            paint.setShader(shader);

            bitmapHeight = sourceBitmap.getHeight();
            bitmapWidth = sourceBitmap.getWidth();
            matrix = new Matrix();
            matrix.set(null);
            bounds = new Rect(0, 0, getRight() - getLeft(), getBottom() - getTop());
            float dx = 0;
            float dy = 0;
            float scale;
            // Aspect ratios are compared by cross-multiplying. A relatively wider bitmap is scaled
            // to the view height and centred horizontally; otherwise it is scaled to the width and
            // centred vertically. E.g. a 200x100 bitmap in a 100x100 view: 20000 > 10000, so scale
            // is 1.0 and dx = (100 - 200) * 0.5 = -50.
            if ((bitmapWidth * bounds.height()) > (bounds.width() * bitmapHeight)) {
                scale = (float) bounds.height() / (float) bitmapHeight;
                dx = (bounds.width() - bitmapWidth * scale) * 0.5f;
            } else {
                scale = (float) bounds.width() / (float) bitmapWidth;
                dy = (bounds.height() - bitmapHeight * scale) * 0.5f;
            }
            matrix.setScale(scale, scale);
            // Adding 0.5 and casting to int snaps each offset to a whole pixel before it is
            // applied after the scale.
            matrix.postTranslate(((int) (dx + 0.5f)), ((int) (dy + 0.5f)));
            shader.setLocalMatrix(matrix);
            invalidate();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        // Replaces the filter used while pressed, not ImageView's colour filter, because super is
        // not called.
        this.pressedFilter = cf;
    }
}
