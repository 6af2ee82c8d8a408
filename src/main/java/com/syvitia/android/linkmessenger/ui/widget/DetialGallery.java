/*
 * A gallery that turns each fling into a single step, by simulating a left or right d-pad key
 * press. A fling therefore moves one item, whatever its speed.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DetialGallery extends Gallery {

	public DetialGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	    int kEvent;    
	    // A finger moving right means going back to the previous item.
	    if(e2.getX() > e1.getX()){ //Check if scrolling left
	        kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
	    }
	    else{ //Otherwise scrolling right
	        kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
	    }  
	    onKeyDown(kEvent, null);
	    // Returning true reports the fling as handled after the key press.
	    return true;
	}

}
