package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.syvitia.android.linkmessenger.R;

public class CustomProgressBar extends View {

	private Bitmap          rightBitmap;
	private Bitmap			leftBitmap;
	private Bitmap          currentBitmap;
	private Paint			paint;
	private Handler         mHandler;
	private Runnable        animator;
	private final int		FRAME_DELAY = 80;
	/**
	 * Each frame moves trackWidth / 25 pixels using integer division. For example, a 500px bar
	 * moves 20px every 80ms and crosses in about 2s. Below 25px the step is 0.
	 */
	private final int		STEP_DIVISOR = 25; // number of steps to cross the full width
	/**
	 * This is only set in onDraw, so it stays 0 until the first draw.
	 */
	int trackWidth;		// full width of the bar
	boolean movingRight = true;	// direction control
	private int	offset = 0;	// current horizontal offset of the bitmap
	private boolean running = false;
	private boolean resumeOnAttach = false;	// animation was running when the view was detached

	public CustomProgressBar(Context context) {
		super(context);
		mHandler = new Handler();
		animator = new Runnable(){
			public void run() {
				// Once running is false the runnable is not posted again, which ends the loop.
				if(running){
					// The bitmap turns back at -50 on the left and at trackWidth on the right, and
					// swaps to match the new direction.
					if(offset < -50){	// when it reach end of the screen
						currentBitmap = rightBitmap;
						movingRight = true;
					}else if(offset > trackWidth){	// if it hit the end of slider
						movingRight = false;
						currentBitmap = leftBitmap;
					}
					// The movement is skipped while there is no usable bitmap, but the next frame
					// is still scheduled.
					if(currentBitmap != null && !currentBitmap.isRecycled() && paint != null){
						if(movingRight)
							offset += trackWidth / STEP_DIVISOR;
						else
							offset -= trackWidth / STEP_DIVISOR;

						invalidate();
					}
					//schedule next frame
					mHandler.postDelayed(this,FRAME_DELAY);
				}
			}
		};
		//Load the images resources
		initBitmaps();
	}

	public CustomProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mHandler = new Handler();
		animator = new Runnable(){
			public void run() {
				if(running){
					if(offset < -50){
						currentBitmap = rightBitmap;
						movingRight = true;
					}else if(offset > trackWidth){
						movingRight = false;
						currentBitmap = leftBitmap;
					}
					if(currentBitmap != null && !currentBitmap.isRecycled() && paint != null){
						if(movingRight)
							offset += trackWidth / STEP_DIVISOR;
						else
							offset -= trackWidth / STEP_DIVISOR;

						invalidate();
					}
					//Schedule next frame
					mHandler.postDelayed(this,FRAME_DELAY);
				}
			}
		};
		//Load the images resources
		initBitmaps();
	}

	public CustomProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHandler = new Handler();
		animator = new Runnable(){
			public void run() {
				if(running){
					if(offset < -50){
						currentBitmap = rightBitmap;
						movingRight = true;
					}else if(offset > trackWidth){
						movingRight = false;
						currentBitmap = leftBitmap;
					}
					if(currentBitmap != null && !currentBitmap.isRecycled() && paint != null){
						if(movingRight)
							offset += trackWidth / STEP_DIVISOR;
						else
							offset -= trackWidth / STEP_DIVISOR;

						invalidate();
					}

					//Schedule next frame
					mHandler.postDelayed(this,FRAME_DELAY);
				}
			}
		};
		//Load the images resources
		initBitmaps();
	}

	/**
	 * Get the images from drawables
	 */
	private void initBitmaps(){
		rightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_right);
		leftBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.progress_left);

		currentBitmap = rightBitmap;
		paint = new Paint();

		setBackgroundColor(getContext().getResources().getColor(R.color.progressbar_bg));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		trackWidth = getWidth();
		if(canvas != null)
			canvas.drawBitmap(currentBitmap, offset, 0, paint);	
	}

	@Override
	public void onScreenStateChanged (int screenState) {
		super.onScreenStateChanged(screenState);
		// Turning the screen off stops the loop. Only a later setVisibility(VISIBLE) starts it
		// again.
		if(screenState == SCREEN_STATE_OFF)
			running = false;	// stop the timer		
	}

	@Override
	protected void onDetachedFromWindow() {
		resumeOnAttach = running;
		running = false;
		mHandler.removeCallbacks(animator);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(resumeOnAttach && !running && getVisibility() == View.VISIBLE){
			running = true;
			mHandler.postDelayed(animator,FRAME_DELAY);
		}
		resumeOnAttach = false;
	}

	/**
	 * Set the progress as a percentage of the width
	 * @param progress percentage of the width
	 */
	public void setProgress(int progress){
		// Set offset to the percentage of the width
		offset = (int) ((getWidth() * progress * 1.0) / 100);
	}

	@Override
	public void setVisibility(int visibility) {
		if(visibility == View.VISIBLE){
			// The running check keeps a second runnable from being posted, which would double the
			// speed.
			if(!running){
				running = true;
				//we need to start the timer again
				mHandler.postDelayed(animator,FRAME_DELAY);
			}
		} else {
			running = false;
		}
		super.setVisibility(visibility);
	}

}
