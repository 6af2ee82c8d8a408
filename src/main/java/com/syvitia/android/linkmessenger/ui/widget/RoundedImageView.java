/*
 * Gives the view rounded corners. The normal drawing goes into an offscreen ARGB bitmap, each of
 * the four corners is erased along a quarter-ellipse, and the result is copied onto the real
 * canvas. The corner size is a fixed 3dp, converted to pixels once in init.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundedImageView extends ImageView {
    
    /**
     * Corner radii in pixels after init; the bitmap, the paths and the erase paint are rebuilt on
     * every draw, but these two values are not.
     */
    private int cornerWidth = 3;
    private int cornerHeight = 3;
    private Paint cornerPaint;

    private Paint bitmapPaint;
    
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }
    
    private void init(Context context, AttributeSet attrs) {
        
        float density = context.getResources().getDisplayMetrics().density;
        
        // The compound assignment casts the float product back to int and truncates it, so density
        // 1.5 gives 3 * 1.5 = 4.5, which becomes 4px, and density 3 gives 9px.
        cornerWidth *= density;
        cornerHeight *= density;
        
        cornerPaint = new Paint();  
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);
        // DST_OUT clears destination pixels wherever the source is opaque. The white colour only
        // supplies full alpha, so each corner path becomes transparent instead of white.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        
        bitmapPaint = new Paint();
        bitmapPaint.setXfermode(null);    
    }
     
    @Override
    public void draw(Canvas canvas) {
        // A fresh bitmap the size of the view is made on each draw, and createBitmap throws for a
        // zero width or height, so drawing depends on the view having a non-empty size.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(),getHeight(), Bitmap.Config.ARGB_8888);  
        
        Canvas bitmapCanvas = new Canvas(bitmap);    
        
        // Drawing the superclass into the offscreen canvas puts the background and image there
        // first, so the corner erase cuts through all of them.
        super.draw(bitmapCanvas);
        
        // 左上角
        
        Path path1 = new Path();
        // The region runs from the left edge at the radius, into the corner, and along the top
        // edge to (cornerWidth, 0). It then returns along the arc, so only the sliver outside the
        // curve is filled.
        path1.moveTo(0, cornerHeight);
        path1.lineTo(0, 0);
        path1.lineTo(cornerWidth, 0);
        // The arc starts at -90 degrees, the top middle of a 2r-sized oval, which is the current
        // point (cornerWidth, 0). It sweeps -90 degrees counter-clockwise to 180 degrees, ending
        // at (0, cornerHeight).
        path1.arcTo(new RectF(0, 0, cornerWidth * 2, cornerHeight * 2), -90, -90);
        path1.close();
        
        bitmapCanvas.drawPath(path1, cornerPaint);  
        
        // 右上角
        
        Path path2 = new Path();
        path2.moveTo(getWidth(), cornerHeight);
        path2.lineTo(getWidth(), 0);
        path2.lineTo(getWidth() - cornerWidth, 0);
        // The arc starts at the top middle of the top-right oval, (width - cornerWidth, 0), and
        // sweeps clockwise to 0 degrees at (width, cornerHeight).
        path2.arcTo(new RectF(getWidth() - cornerWidth * 2, 0, getWidth(), 0 + cornerHeight * 2), -90, 90);
        path2.close();
        
        bitmapCanvas.drawPath(path2, cornerPaint); 
        
        // 左下角
        
        Path path3 = new Path();
        path3.moveTo(0, getHeight() - cornerHeight);
        path3.lineTo(0, getHeight());
        path3.lineTo(cornerWidth, getHeight());
        // The arc starts at 90 degrees, the bottom middle (cornerWidth, height), and sweeps to 180
        // degrees, the left edge at height - cornerHeight.
        path3.arcTo(new RectF(0, getHeight() - cornerHeight * 2, 0 + cornerWidth * 2, getHeight()), 90, 90);
        path3.close();
        
        bitmapCanvas.drawPath(path3, cornerPaint);
        
        // 右下角
        
        Path path4 = new Path();
        path4.moveTo(getWidth() - cornerWidth, getHeight());
        path4.lineTo(getWidth(), getHeight());
        path4.lineTo(getWidth(), getHeight() - cornerHeight);
        // The arc starts at 0 degrees, (width, height - cornerHeight), which matches the current
        // point, and sweeps to 90 degrees at (width - cornerWidth, height).
        path4.arcTo(new RectF(getWidth() - cornerWidth * 2, getHeight() - cornerHeight * 2, getWidth(), getHeight()), 0, 90);
        path4.close();
        
        bitmapCanvas.drawPath(path4, cornerPaint);  
        
        // With no xfermode the copy uses normal SRC_OVER blending, so whatever lies behind the
        // view shows through the cleared corners.
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        
        // The bitmap is used only for this one frame, so its pixel memory is freed straight after
        // the copy.
        bitmap.recycle();
    }
}
