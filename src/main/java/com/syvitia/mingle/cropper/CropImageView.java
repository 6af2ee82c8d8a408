/*
 * Keeps two rectangles in view pixels: imageRect, where the bitmap is drawn scaled and centred,
 * and cropRect, the window inside it. layoutImage rebuilds imageRect whenever the bitmap or the
 * view size changes and then calls resetCropRect. Changing the image, size, ratio or fixed flag
 * therefore discards the user's window. Touches only move or resize cropRect within imageRect, and
 * getCroppedImage maps it back to bitmap pixels.
 */
package com.syvitia.mingle.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap fitted into the view with a crop window over it. The window keeps the aspect
 * ratio while that is fixed; dragging inside it moves it, dragging near its lower right corner
 * resizes it. getCroppedImage() returns the part of the bitmap under the window.
 */
public class CropImageView extends View {

    /** Guidelines: never, while touching, always. */
    private static final int GUIDELINES_ON_TOUCH = 1;
    /**
     * Any other guidelines value draws no grid.
     */
    private static final int GUIDELINES_ON = 2;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    /**
     * 24 dp in pixels, for example 72 at density 3: the grab radius of the resize corner, and
     * twice it is the smallest window side when resizing.
     */
    private final float touchSlop;

    private Bitmap bitmap;
    private int aspectX = 1;
    private int aspectY = 1;
    private boolean fixedAspectRatio;
    private int guidelines = GUIDELINES_ON_TOUCH;
    /**
     * Set on ACTION_DOWN inside the window or at its corner and cleared when the gesture ends; it
     * gates moves and touch-only guidelines.
     */
    private boolean touching;
    private boolean resizing;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        shadePaint.setColor(0x99000000);
    }

    public void setAspectRatio(int aspectX, int aspectY) {
        // Positive parts also keep aspectX / aspectY from dividing by zero in resetCropRect and
        // resizeTo.
        if (aspectX <= 0 || aspectY <= 0) {
            throw new IllegalArgumentException("Cannot set aspect ratio value to a number less than or equal to 0.");
        }
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixed) {
        fixedAspectRatio = fixed;
        resetCropRect();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
    }

    /** Turns the image by the given degrees (clockwise) and starts a new crop window. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // createBitmap sizes the copy to the rotated bounds, so at 90 degrees width and height
        // swap and layoutImage must refit the image.
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        layoutImage();
    }

    /** The part of the bitmap under the crop window, or null without a bitmap. */
    public Bitmap getCroppedImage() {
        if (bitmap == null || imageRect.width() <= 0 || imageRect.height() <= 0) {
            return null;
        }
        // One factor serves both axes because layoutImage scaled them equally.
        float scale = bitmap.getWidth() / imageRect.width();
        int left = clamp(Math.round((cropRect.left - imageRect.left) * scale), 0, bitmap.getWidth() - 1);
        int top = clamp(Math.round((cropRect.top - imageRect.top) * scale), 0, bitmap.getHeight() - 1);
        // Example: a 2000x1000 bitmap in imageRect (0,690)-(1080,1230) gives a scale of about
        // 1.852, so cropRect (270,690)-(810,1230) becomes left 500, top 0, 1000x1000. Width and
        // height stay at least 1 and inside the bitmap.
        int width = clamp(Math.round(cropRect.width() * scale), 1, bitmap.getWidth() - left);
        int height = clamp(Math.round(cropRect.height() * scale), 1, bitmap.getHeight() - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Width and height are 0 before the first layout, so a bitmap set earlier is only placed
        // here.
        layoutImage();
    }

    /** Fits the bitmap into the view, centred, and starts a new crop window on it. */
    private void layoutImage() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            cropRect.setEmpty();
            invalidate();
            return;
        }
        // The smaller axis scale fits the whole bitmap: 2000x1000 in 1080x1920 gives min(0.54,
        // 1.92) = 0.54, so imageRect is (0,690)-(1080,1230).
        float scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        resetCropRect();
    }

    /** The largest window of the ratio (or 80% of the image when it is free), centred. */
    private void resetCropRect() {
        if (imageRect.isEmpty()) {
            invalidate();
            return;
        }
        float w = imageRect.width();
        float h = imageRect.height();
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            // An image wider than the ratio keeps full height, otherwise full width: 1080x540 at
            // 1:1 gives 540x540, while free mode gives 864x432.
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        } else {
            w *= 0.8f;
            h *= 0.8f;
        }
        cropRect.set(imageRect.centerX() - w / 2, imageRect.centerY() - h / 2, imageRect.centerX() + w / 2, imageRect.centerY() + h / 2);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        // Four bands shade the image outside the window without overlapping: full-width strips
        // above and below it, then left and right strips between its top and bottom.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, shadePaint);
        canvas.drawRect(cropRect, borderPaint);
        if (guidelines == GUIDELINES_ON || (guidelines == GUIDELINES_ON_TOUCH && touching)) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3;
                float y = cropRect.top + cropRect.height() * i / 3;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, borderPaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || cropRect.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The corner zone is a square of side twice touchSlop that reaches outside the
                // window. It is tested first, so a press there resizes rather than moves.
                resizing = Math.abs(x - cropRect.right) < touchSlop && Math.abs(y - cropRect.bottom) < touchSlop;
                touching = resizing || cropRect.contains(x, y);
                lastX = x;
                lastY = y;
                invalidate();
                // Returning false for a press outside the window means the view gets no further
                // events of that gesture.
                return touching;
            case MotionEvent.ACTION_MOVE:
                if (!touching) {
                    return false;
                }
                if (resizing) {
                    resizeTo(x, y);
                } else {
                    // The step is clamped so the window stays inside imageRect: with its right
                    // edge at 810 and the image's at 1080, a 400 px drag right moves it only 270.
                    float dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, x - lastX));
                    float dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, y - lastY));
                    cropRect.offset(dx, dy);
                }
                lastX = x;
                lastY = y;
                invalidate();
                return true;
            // Up, cancel and any other action end the gesture.
            default:
                touching = false;
                resizing = false;
                invalidate();
                return true;
        }
    }

    /** Moves the lower right corner to (x, y) inside the image, keeping a fixed ratio. */
    private void resizeTo(float x, float y) {
        float min = touchSlop * 2;
        // The left and top edges stay put; the corner is held inside the image, and each side
        // starts at least twice touchSlop.
        float w = Math.max(min, Math.min(imageRect.right, x) - cropRect.left);
        float h = Math.max(min, Math.min(imageRect.bottom, y) - cropRect.top);
        if (fixedAspectRatio) {
            float ratio = (float) aspectX / aspectY;
            // If the ratio's height passes the image bottom, height is cut and width follows:
            // ratio 1, top 690, bottom 1230 and width 700 give 540x540.
            h = w / ratio;
            if (cropRect.top + h > imageRect.bottom) {
                h = imageRect.bottom - cropRect.top;
                w = h * ratio;
            }
        }
        cropRect.right = cropRect.left + w;
        cropRect.bottom = cropRect.top + h;
    }
}
