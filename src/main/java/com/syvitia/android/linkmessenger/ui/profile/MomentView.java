/*
 * Shows a preview of one Moment as a title line plus up to three thumbnails. onFinishInflate looks
 * up the child views that setMoment uses, so setMoment only works after inflation. setMoment picks
 * one of two modes. A moment with no media but an HTML link shows the link title and one decoded
 * link image. Otherwise it shows the content text with mention spans, and as many media thumbnails
 * as fit the content layout's width.
 */
package com.syvitia.android.linkmessenger.ui.profile;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.utils.AppUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心自定义view
 * 
 */
public class MomentView extends RelativeLayout {
	private TextView            titleView;
	private View                contentLayout;
	/**
	 * Filled from index 0 in setMoment, so slot order follows iv_moment_img, iv_moment_img2,
	 * iv_moment_img3.
	 */
	private ImageView[]         momentImages         = new ImageView[3];

    public MomentView(Context context) {
        super(context);
    }

    public MomentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        momentImages[0] = (ImageView) findViewById(R.id.iv_moment_img);
        momentImages[1] = (ImageView) findViewById(R.id.iv_moment_img2);
        momentImages[2] = (ImageView) findViewById(R.id.iv_moment_img3);
        titleView = (TextView) findViewById(R.id.tv_moment_title);
        contentLayout = findViewById(R.id.content_layout);
    }

    /**
     * Returns the title text size in pixels, truncated to int, or 0 when no title view was found.
     * setMoment passes it to the mention and emoticon builders as their width limit.
     */
    private int getMomentTextSize() {
        if (titleView != null) {
            return (int) titleView.getTextSize();
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    public void setMoment(Moment item) {
        // Every slot is hidden first so that thumbnails from an earlier moment do not stay
        // visible; only slots that are filled below are shown again.
        for (int i = 0; i < momentImages.length; i++) {
            momentImages[i].setVisibility(GONE);
        }
        if (item == null) {
            titleView.setText(null);
        } else {
            List<String> imgUrls = new ArrayList<String>(3);
        	int mediaSize = 0;
            String url = null;
            boolean isLinkContent = false;
            CharSequence txt = null;
            if (item.medias != null) {
                mediaSize = item.medias.size();
                if (mediaSize > 0) {
                	MomentMedia momentItem;
                    // Takes at most the first three media and skips null entries, so imgUrls can
                    // be shorter than mediaSize. With five medias whose second is null, the URLs
                    // come from indexes 0 and 2, while mediaSize stays 5.
                    for (int i = 0; i < mediaSize && i < 3; i++) {
                    	momentItem = item.medias.get(i);
                        if (momentItem != null) {
                            imgUrls.add(momentItem.getRealImageUrl());
                        }
                    }
                }
            }
            // Link mode needs both conditions: no media at all and a non-empty HTML URL.
            if (mediaSize <= 0 && !TextUtils.isEmpty(item.getHtmlUrl())) {
                isLinkContent = true;
            }
            if (isLinkContent) {
                String htmlImage = item.getHtmlImage();
                try {
                    // Decodes the percent-encoded image URL; if the charset were rejected, the raw
                    // value is used instead.
                    url = URLDecoder.decode(htmlImage, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    url = item.getHtmlImage();
                }
                
                txt = item.getHtmlTitle();
                if (!TextUtils.isEmpty(txt)) {
                    // The link title is parsed as HTML after a zero-width space is appended.
                    txt = Html.fromHtml(MentionTextUtils.appendZeroWidthSpace(txt.toString()));
                }
            }
            // Content text is used only with fewer than two media and no link title. With one
            // photo the content is shown; with two or more, txt stays null and the title is
            // cleared.
            if (mediaSize < 2 && TextUtils.isEmpty(txt)) {
                String content = MentionTextUtils.appendZeroWidthSpace(item.getContent());
                txt = content;
                Context context = getContext();
                int maxWidth = getMomentTextSize();
                String[] atUserArr = item.atUserArr;
                String[] atNickNameArr = item.atNickNameArr;
                CharSequence text;
                // Plain content is kept when it is empty and there are no mentioned users.
                // Otherwise mention spans are built, falling back to chunked emoticon text only
                // when no spans came back and the width limit is positive.
                if (TextUtils.isEmpty(txt) && atUserArr == null) {
                    text = content;
                } else {
                    Context appContext = AppUtils.getAppContext(context);
                    Spannable spannable = MentionTextUtils.buildMentionText(appContext, 1, content, atUserArr,
                            atNickNameArr, maxWidth);
                    // fall back to plain styled text when no mention spans were built
                    if (spannable == null && maxWidth > 0) {
                        text = EllipsizeUtils.buildEmoticonSpannableChunked(appContext, content, maxWidth);
                    } else {
                        text = spannable;
                    }
                }
                // The built text replaces the plain content only when it is non-empty, so the
                // content string remains the fallback.
                if (!TextUtils.isEmpty(text)) {
                    txt = text;
                }
            }
            titleView.setText(txt);
            if (isLinkContent) {
                momentImages[0].setVisibility(VISIBLE);
                momentImages[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
                momentImages[0].setPadding(-10, -10, -10, -10);
                momentImages[0].setBackgroundResource(R.drawable.image_loading);
                ImageLoader.getInstance().displayImage(url, momentImages[0], ImageOptions.getInstance().getBlurredPhotoOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public final void onLoadingComplete(String imageUri,
                            View view, Bitmap loadedImage) {
                        // A loaded bitmap 20 px tall or less is replaced by a transparent image,
                        // which leaves the loading background visible.
                        if (getContext() != null && view != null && loadedImage != null && !loadedImage.isRecycled()
                                && loadedImage.getHeight() <= 20) {
                            ((ImageView) view).setImageResource(R.color.transparent);
                        }
                    }
                });
            } else {
                int count = imgUrls.size();
                // getWidth is 0 before layout, so the width check below then stops at the first
                // slot with a positive width.
                int maxW = contentLayout.getWidth();
                int actualW = 0;
                DisplayImageOptions options = ImageOptions.getInstance().buildScaledOptions(true,
                        ImageScaleType.IN_SAMPLE_POWER_OF_2);
                for (int i = 0; i < count; i++) {
                	ImageView iv = momentImages[i];
                    MarginLayoutParams lp = (MarginLayoutParams) iv.getLayoutParams();
                    // Adds each slot's width and right margin, and stops at the first slot that
                    // overflows. With 100 px slots, 10 px margins and maxW 300, the totals are
                    // 110, 220, then 330, so two thumbnails are shown.
                    actualW += lp.width + lp.rightMargin;
                    if (actualW > maxW) {
                        break;
                    }
                    url = imgUrls.get(i);
                    iv.setVisibility(VISIBLE);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.getInstance().displayImage(url, iv, options);
                }
            }
        }
    }
}
