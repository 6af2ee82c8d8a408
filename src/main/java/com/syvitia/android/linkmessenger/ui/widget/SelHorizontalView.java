/*
 * Draws a selection marker bitmap centred on one tab of a horizontal strip. Its position comes
 * from the public offset and itemWidth fields, which are set from outside and read on each draw.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.util.AppUtils;

public class SelHorizontalView extends View {
	private Bitmap bitmap;
	private int bitmapWidth;
	public  int itemWidth;
	public  int offset;
	
	public SelHorizontalView(Context context) {
		super(context);
		init();
	}
	public SelHorizontalView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public SelHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
	}
	
	private void init() {
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_face_tab_sel);
		// The bitmap width is stored once, so that onDraw can centre the marker without querying
		// the bitmap again.
		bitmapWidth = bitmap.getWidth();

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// If no tab width has been set, it falls back to a quarter of the screen width, which
		// treats the strip as four tabs.
		if (itemWidth == 0) {
			itemWidth = AppUtils.getScreenWidth()/4;
		}
		
		// Centres the marker in its tab: offset 0, itemWidth 270 and bitmap width 60 give 135 − 30
		// = 105.
		int x =  offset  + itemWidth / 2 - bitmapWidth / 2 ;
		canvas.drawBitmap(bitmap , x, 0, null);
	}
	
}
