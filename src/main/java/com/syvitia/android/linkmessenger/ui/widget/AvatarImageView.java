/*
 * Image view that loads contact avatars with gender-specific placeholder icons and, when a corner
 * radius is set, clips its bitmap to a rounded rectangle while drawing. Six static
 * DisplayImageOptions are built lazily. Each gender code (2, -1, anything else) gets one variant
 * that shows the placeholder while loading and one that does not. The view listens to its own
 * loads and records the last successfully loaded URL. Reloading that same URL uses the variant
 * without a loading placeholder, so the placeholder does not flash over an image that was already
 * shown.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.AppResourceIds;
import com.syvitia.android.linkmessenger.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;

@SuppressLint("DrawAllocation")
public class AvatarImageView extends ImageView implements ImageLoadingListener {

	/**
	 * Radius in pixels; 0 or less turns off rounding in onDraw.
	 */
	private int cornerRadius;

	/**
	 * Last URL requested through loadAvatar or loadCachedAvatar.
	 */
	public String url;
	/**
	 * Set only by onLoadingComplete, so it holds the last URL that loaded successfully.
	 */
	private String loadedUrl;

	private static DisplayImageOptions defaultFemaleOptions = null;
	private static DisplayImageOptions defaultMaleOptions = null;
	private static DisplayImageOptions defaultPhoneOptions = null;
	private static DisplayImageOptions femaleOptions = null;
	private static DisplayImageOptions maleOptions = null;
	private static DisplayImageOptions phoneOptions = null;

	public AvatarImageView(Context context) {
		this(context, null);
	}

	public AvatarImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AvatarImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Reads the first attribute of the styleable set, falling back to the
		// avatar_radius_corners dimension, then recycles the TypedArray to release it.
		TypedArray sidebarSettings = context.obtainStyledAttributes(attrs, AppResourceIds.Styleable.attrIdSet07);
		cornerRadius = (int) sidebarSettings.getDimension(0, getContext().getResources().getDimension(R.dimen.avatar_radius_corners));
		sidebarSettings.recycle();
	}

	/**
	 * Returns the static fields as they are, so the result is null until initDefaultOptions has
	 * run. Gender 1 and every value other than 2 or -1 share the male options.
	 */
	private static DisplayImageOptions getDisplayOptions(int gender, boolean isDefault) {
		if (gender == -1) {
			return isDefault ? defaultPhoneOptions : phoneOptions;
		} else if (gender == 2) {
			return isDefault ? defaultFemaleOptions : femaleOptions;
		} else {
			return isDefault ? defaultMaleOptions : maleOptions;
		}
	}

	/**
	 * A missing URI and a failed load both show the gender icon. Results are cached in memory and
	 * on disk, decoded with integer downsampling and stored as RGB_565, which drops alpha and
	 * halves memory compared with ARGB_8888. Only the default variant also shows the icon while
	 * loading.
	 */
	private static DisplayImageOptions buildDisplayOptions(int gender,
			boolean isDefault) {
		int defaultIcon = R.drawable.ic_contact_default_male;
		if (gender == 2) {
			defaultIcon = R.drawable.ic_contact_default_female;
		} else if (gender == -1) {
			defaultIcon = R.drawable.ic_contact_default_phone;
		}

		DisplayImageOptions.Builder optionBuilder = new DisplayImageOptions.Builder();
		optionBuilder.showImageForEmptyUri(defaultIcon)
				.showImageOnFail(defaultIcon)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565);
		if (isDefault) {
			optionBuilder.showImageOnLoading(defaultIcon);
		}

		return optionBuilder.build();
	}

	public void setCornerPix(int cornerPix) {
		this.cornerRadius = cornerPix;
		postInvalidate();
	}

	/**
	 * Safe to call repeatedly: each field is built only while it is still null.
	 */
	public static void initDefaultOptions() {
		// 默认图片
		if (defaultFemaleOptions == null) {
			defaultFemaleOptions = buildDisplayOptions(2, true);
		}
		if (defaultMaleOptions == null) {
			defaultMaleOptions = buildDisplayOptions(1, true);
		}
		if (defaultPhoneOptions == null) {
			defaultPhoneOptions = buildDisplayOptions(-1, true);
		}

		// 网络图片
		if (femaleOptions == null) {
			femaleOptions = buildDisplayOptions(2, false);
		}
		if (maleOptions == null) {
			maleOptions = buildDisplayOptions(1, false);
		}
		if (phoneOptions == null) {
			phoneOptions = buildDisplayOptions(-1, false);
		}
	}

	/**
	 * 加载头像
	 *
	 * @param gender 性别, 1 男, 2 女, -1 手机联系人
	 * @param avatarUrl 联系人头像下载地址，此值可为空
	 */
	public final void loadAvatar(String avatarFlag, int gender, String avatarUrl) {
		// All six fields are checked, so a load that runs before initDefaultOptions still gets
		// options.
		if (defaultFemaleOptions == null || defaultMaleOptions == null
				|| femaleOptions == null || maleOptions == null
				|| defaultPhoneOptions == null || phoneOptions == null) {
			initDefaultOptions();
		}

		url = avatarUrl;
		// For example, the first load of "a" uses the loading placeholder. After onLoadingComplete
		// records "a", a later load of "a" uses the options without it. A null URL never matches,
		// so it always gets the default variant.
		if (loadedUrl != null && loadedUrl.equals(url)) {
			SingletonImageLoader.getInstance().displayImage(
					url, this,
					getDisplayOptions(gender, false), this);
		} else {
			SingletonImageLoader.getInstance().displayImage(
					url, this,
					getDisplayOptions(gender, true), this);
		}
	}

    /** 加载缓存头像 */
    public final void loadCachedAvatar(int gender, String userName, String url) {
        // When the URL has a file in the image loader's disk cache, the image is shown straight
        // from there with the no-placeholder options. If the URL is empty or not cached, the
        // method falls back to loadAvatar with userName passed as the URL argument. No listener is
        // passed on the direct path, so loadedUrl is not updated there.
        if (!TextUtils.isEmpty(url)) {
            File file = ImageLoader.getInstance().getDiskCache().get(url);
            // The double negation keeps file only when it is non-null and exists.
            if (!(file == null || !file.exists() ? false : true)) {
                file = null;
            }

            if (file != null) {
                // The option fields are read directly below, so they must be built first.
                initDefaultOptions();

                this.url = url;
                DisplayImageOptions dispOpt;
    
                if (gender == 2) {
                    dispOpt = femaleOptions;
                } else if (gender == -1) {
                    dispOpt = phoneOptions;
                } else {
                    dispOpt = maleOptions;
                }
                ImageLoader.getInstance().displayImage(url, this, dispOpt);
                return;
            }

        }
        loadAvatar(null, gender, userName);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		// Rounding applies only to a BitmapDrawable outside edit mode; every other case draws
		// normally.
		if (cornerRadius > 0 && !isInEditMode()) {
			Drawable drawable = getDrawable();
			if (drawable != null && drawable instanceof BitmapDrawable) {
				Paint paint = ((BitmapDrawable) drawable).getPaint();
				RectF rectF = new RectF(0, 0, this.getWidth(), this.getHeight());
				// 得到画布状态标记保存所有图层，当前图层
				int layerId = canvas.saveLayer(rectF, null,
						Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
								| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
								| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
								| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(Color.BLACK);
				// The mask is drawn with the drawable's own paint. Switching that same paint to
				// SRC_IN makes super.onDraw paint the bitmap only where the mask is opaque.
				canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
				Xfermode xfermode = paint.getXfermode();
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				super.onDraw(canvas);
				// The previous xfermode is restored because the paint belongs to the drawable and
				// is reused in later draws.
				paint.setXfermode(xfermode);
				canvas.restoreToCount(layerId);
				return;
			}
		}
		super.onDraw(canvas);
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Only a successful load records its URL; failures and cancels leave loadedUrl unchanged.
		loadedUrl = imageUri;
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
