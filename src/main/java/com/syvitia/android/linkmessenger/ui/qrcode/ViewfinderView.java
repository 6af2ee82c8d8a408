/*
 * Draws the scanner overlay on top of the camera preview. It darkens everything outside the camera
 * manager's framing rectangle, draws colored corner marks and slides a scan-line bitmap down
 * inside the frame. Each onDraw moves the line forward and schedules the next redraw, limited to
 * the frame area, after frameDelay milliseconds. setCameraManager and setHintView must be called
 * before the first draw. The first frame places the hint view below the frame and does not draw
 * the line.
 */
package com.syvitia.android.linkmessenger.ui.qrcode;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder rectangle and partial
 * transparency outside it, as well as the scanner animation.
 * 
 */
@SuppressLint("DrawAllocation")
public final class ViewfinderView extends View {
    private static float density;
    /** distance the scan line moves per frame */
    private final int scanStep;
    private final int laserOffset;

    private final int scanSpeed;
    private final long frameDelay;

    boolean hintPositioned = false;
    private final Paint paint;
    private Bitmap scannerBitmap;
    private Rect bitmapRect;
    private final int maskColor;
    private final int boxColor;
    
    private CameraManager cameraManager;
    private final String introText;
    private int scanLineY;

    private int cornerLength;

    List<com.google.zxing.ResultPoint> possibleResultPoints;

    private View hintView;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // A 33 ms delay with a 5 px step gives about 30 frames a second, with the line moving
        // about 150 px per second.
        frameDelay = 33;
        scanSpeed = 20;
        scanStep = 5;
        laserOffset = 14;

        density = context.getResources().getDisplayMetrics().density;
        cornerLength = DisplayUtil.dpToPx(20f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.viewfinder_mask);
        boxColor = resources.getColor(R.color.qr_scanner_box);
        introText = resources.getString(R.string.addfriend_txt_QRcode_intro);

        possibleResultPoints = new ArrayList<com.google.zxing.ResultPoint>(5);

        scannerBitmap = BitmapFactory.decodeResource(resources, R.drawable.qr_scanner_animation);
        // The source rectangle covers the whole scanner bitmap, so drawBitmap scales it to
        // whatever destination rectangle is given.
        bitmapRect = new Rect(0, 0, scannerBitmap.getWidth(), scannerBitmap.getHeight());

        // A transparent background lets the camera preview show through outside the painted areas.
        setBackgroundColor(0);
    }

    public final void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public final void setHintView(View v) {
        hintView = v;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Rect frame = this.cameraManager.getFramingRect();

        // While the framing rect is null, nothing is drawn and no redraw is scheduled. The
        // animation stops until the view is invalidated again.
        if (frame != null) {
            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Draw the exterior (i.e. outside the framing rect) darkened
            paint.setColor(maskColor);
            canvas.drawRect(0, 0, width, frame.top, paint);
            // The side and bottom bands start one pixel past the right and bottom edges, so the
            // frame stays unmasked from left to right inclusive.
            canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
            canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
            canvas.drawRect(0, frame.bottom + 1, width, height, paint);

            // Position the hint view on the first frame, afterwards draw the scanning animation
            paint.setAlpha(0xFF);
            // This branch runs once. It starts the line at the frame top and places the hint 70 dp
            // below the frame bottom before making the hint visible.
            if (!hintPositioned) {
                hintPositioned = true;
                scanLineY = frame.top;
                RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) hintView
                        .getLayoutParams();
                layoutParams.setMargins(layoutParams.leftMargin, frame.bottom + DisplayUtil.dpToPx(70f),
                        layoutParams.rightMargin, layoutParams.bottomMargin);
                hintView.setLayoutParams(layoutParams);
                hintView.setVisibility(View.VISIBLE);
            } else if (this.cameraManager.getPreviewSize() != null) {
                // The strip spans the frame width and is frame height times bitmap height divided
                // by bitmap width tall. A 600 px frame with a 600 by 60 bitmap gives a 60 px
                // strip.
                Rect dstRect = new Rect(frame.left, scanLineY, frame.right, scanLineY + frame.height()
                        * scannerBitmap.getHeight() / scannerBitmap.getWidth());
                canvas.drawBitmap(scannerBitmap, bitmapRect, dstRect, null);
            }
            scanLineY += scanStep;
            if (scanLineY >= frame.bottom) {
                // After the line passes the bottom, it is moved above the top by the strip's
                // height so that it slides back in from above. With a top of 300 and a 60 px
                // strip, it restarts at 240.
                scanLineY = frame.top - frame.height() * scannerBitmap.getHeight() / scannerBitmap.getWidth();
            }
            paint.setColor(boxColor);
            // Each corner is two bars, one horizontal and one vertical, each cornerLength long and
            // 6 px thick.
            int broder = 6;
            // Corner Left-Top
            canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + broder, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + broder, frame.top + cornerLength, paint);
            // Corner Right-Top
            canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + broder, paint);
            canvas.drawRect(frame.right - broder, frame.top, frame.right, frame.top + cornerLength, paint);
            // Corner Left-Bottom
            canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + broder, frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - broder, frame.left + cornerLength, frame.bottom, paint);
            // Corner Right-Bottom
            canvas.drawRect(frame.right - broder, frame.bottom - cornerLength, frame.right, frame.bottom, paint);
            canvas.drawRect(frame.right - cornerLength, frame.bottom - broder, frame.right, frame.bottom, paint);

            // Request another update at the animation interval, but only repaint the framing rect,
            // not the entire viewfinder mask.
            postInvalidateDelayed(
                    frameDelay,
                    frame.left,
                    frame.top,
                    frame.right,
                    frame.bottom);
        }
    }

}
