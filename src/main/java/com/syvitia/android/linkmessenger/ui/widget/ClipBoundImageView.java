package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.AppResourceIds;

/**
 * 圆形裁剪的图片，带边框
 */
public class ClipBoundImageView extends AvatarImageView {
	// These are the only scale types supported right now.
	private final static ImageView.ScaleType CENTER_CROP_SCALE_TYPE = ImageView.ScaleType.CENTER_CROP;

	// Bitmap configuration used to create shaded bitmap.
	private final static Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

	// Where to draw the image within the view.
	private final RectF imageRect = new RectF();

	// The radius of the image within the view after scaling is applied.
	private float imageRadius;

	// Where to draw the border within the view.
	private final RectF viewRect = new RectF();

	// The radius of the view after border has been drawn.
	private float borderRadius;

	// The bitmap that will be drawn (in the image rectangle area).
	private Bitmap bitmap;

	// The width of the bitmap. We save this in a member variable to avoid
	// querying.
	private int bitmapWidth;

	// The height of the bitmap. We save this in a member variable to avoid
	// querying.
	private int bitmapHeight;

	// The {@link BitmapShader} that will be drawn inside the image rectangle
	// area.
	private BitmapShader bitmapShader;

	// A Matrix used for scaling and translating the bitmap inside the image
	// area.
	private final Matrix shaderMatrix = new Matrix();

	// Paint used to draw the image area.
	private final Paint imagePaint = new Paint();

	// Paint used to draw border area.
	private final Paint borderPaint = new Paint();

	private int borderColor;
	private int borderWidth;

	/**
	 * The superclass constructor can call the overridden image setters before borderWidth and
	 * borderColor are read. Until then setup() only records pendingSetup, and the three-argument
	 * constructor runs it once the attributes are loaded.
	 */
	private boolean initialized;
	private boolean pendingSetup;

	public ClipBoundImageView(Context context) {
		super(context);

		borderColor = 0;
		borderWidth = 0;

		initialized = true;

		if (pendingSetup) {
			setup();
			pendingSetup = false;
		}
	}

	public ClipBoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClipBoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// This goes to super because the override below only checks its argument and never
		// forwards it.
		super.setScaleType(CENTER_CROP_SCALE_TYPE);

		TypedArray ta = context.obtainStyledAttributes(attrs, AppResourceIds.attrIdSet10, defStyle, 0);

		// Index 0 is the border width in pixels and index 1 its color; both default to 0 when the
		// attribute is absent.
		borderWidth = ta.getDimensionPixelSize(0, 0);
		borderColor = ta.getColor(1, 0);

		ta.recycle();

		initialized = true;

		if (pendingSetup) {
			setup();
			pendingSetup = false;
		}
	}

	@Override
	public ImageView.ScaleType getScaleType() {
		return CENTER_CROP_SCALE_TYPE;
	}

	@Override
	public void setScaleType(ImageView.ScaleType scaleType) {
		if (scaleType != CENTER_CROP_SCALE_TYPE) {
			throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With no drawable, neither the image nor the border circle is drawn.
		if (getDrawable() == null) {
			return;
		}

		// The image circle is drawn first so the border stroke lies on top of its edge.
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
		canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Non-bitmap drawables are rasterized so the BitmapShader has a bitmap to sample.
		bitmap = drawableToBitmap(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = drawableToBitmap(getDrawable());
		setup();
	}

	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable != null) {
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			} else {
				try {
					// Create Bitmap object out of the drawable
					if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
						// A ColorDrawable has no intrinsic size. A 1x1 bitmap is drawn instead,
						// and the CLAMP shader stretches that one color over the whole circle.
						bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
					} else {
						bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
					}
					// Create canvas to draw on the Bitmap
					Canvas canvas = new Canvas(bitmap);
					drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					drawable.draw(canvas);
				} catch (OutOfMemoryError e) {
					bitmap = null;
				}
			}
		}

		return bitmap;
	}

	private void setup() {
		if (!initialized) {
			pendingSetup = true;
			return;
		}

		// With no bitmap, the paints, radii and shader keep whatever the last successful setup
		// left.
		if (bitmap == null) {
			return;
		}

		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

		imagePaint.setAntiAlias(true);
		imagePaint.setShader(bitmapShader);

		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setAntiAlias(true);

		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		bitmapHeight = bitmap.getHeight();
		bitmapWidth = bitmap.getWidth();

		viewRect.set(0f, 0f, getWidth(), getHeight());
		// The stroke is centered on the circle, so the radius is pulled in by half the border
		// width. For example, a 100x100 view with a 4px border gives a radius of 48, and the
		// stroke covers 46 to 50.
		borderRadius = Math.min((viewRect.height() - borderWidth) / 2f, (viewRect.width() - borderWidth) / 2f);

		// Every side is inset by the border. For example, a 100x100 view with a 4px border gives
		// a rect from (4,4) to (96,96) and an imageRadius of 46.
		imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
		imageRadius = Math.min(imageRect.height() / 2, imageRect.width() / 2);

		shaderMatrix.set(null);

		float scale;
		float dx = 0;
		float dy = 0;

		// CENTER_CROP
		if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
			scale = imageRect.height() / (float) bitmapHeight;
			dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
		} else {
			scale = imageRect.width() / (float) bitmapWidth;
			dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
		}

		shaderMatrix.setScale(scale, scale);
		// The centering offset is rounded to whole pixels and then shifted by borderWidth to line
		// up with imageRect's top-left corner.
		shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

		bitmapShader.setLocalMatrix(shaderMatrix);

		invalidate();
	}
}
