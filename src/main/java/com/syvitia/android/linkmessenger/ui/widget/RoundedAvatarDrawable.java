/*
 * Drawable that paints a bitmap clipped to a rounded rectangle. The bitmap is installed as a
 * clamped shader on an anti-aliased paint, and drawRoundRect fills the current bounds with it. The
 * public constructor uses the default contact avatar resource and a corner radius from
 * R.dimen.avatar_radius_corners.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.syvitia.android.linkmessenger.R;

public final class RoundedAvatarDrawable extends Drawable {

    private Bitmap		bitmap;
    private Paint		mPaint;
    private RectF		bounds;
    private int			cornerRadius;

    public RoundedAvatarDrawable(Context context, int userId) {
        this(BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_contact_default_male),
                (int)context.getResources().getDimension(R.dimen.avatar_radius_corners));
    }

    private RoundedAvatarDrawable(Bitmap bitmap, int cornerRadius) {
        this.bitmap = bitmap;
        this.cornerRadius = cornerRadius;

        // The shader is not scaled to the bounds: pixels map one to one from the canvas origin,
        // and CLAMP repeats the edge pixels wherever the bounds extend past the bitmap.
        BitmapShader bitmapShader = new BitmapShader(this.bitmap,
                Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setShader(bitmapShader);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        // draw reads this RectF, so setBounds must run before the first draw; until then bounds is
        // null.
        bounds = new RectF(left, top, right, bottom);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The intrinsic size equals the bitmap size, so layouts that use it get bounds matching
        // the unscaled shader.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
