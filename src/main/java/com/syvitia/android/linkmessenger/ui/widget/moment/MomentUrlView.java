/*
 * Shows a link preview card with a title, a host line and a thumbnail for a URL, and fills it
 * through a task queued on ThreadManager. load sets the loading flag, shows a spinning loading row
 * and queues the task; computeResult parses the page into an HtmlBean, falling back to an empty
 * title and the URL's host, and onResult stops the spinner and fills the card through showHtml.
 * The public fields htmlBean, url and loading are the state these steps share. clear drops the
 * bean and url and hides the card, and the UrlListener hears about a finished load, taps on the
 * loading row and closing.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.app.common.storage.HtmlParser;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.utils.AppUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.net.URL;

/**
 * Moments的URL画面。
 *
 */
public class MomentUrlView extends LinearLayout {
    /**
     * onLoaded fires at the end of a non-null showHtml, onLoadingClick on taps of the loading row,
     * and onClose after the close image has already cleared the view.
     */
    public static interface UrlListener {
        public void onLoaded();

        public void onLoadingClick();

        public void onClose();
    }

    private View mainView;
    private TextView titleText;
    private TextView urlText;
    private ImageView htmlImg;

    private ImageView closeImg;

    private View loadingView;
    private ImageView loadingImg;
    private TextView loadingText;

    public HtmlBean htmlBean;
    /**
     * Set at the start of load and reset only in onResult after the card is filled; while it is
     * true, further load calls do nothing.
     */
    public boolean loading = false;
    public String url;
    /**
     * When true, showHtml keeps the close image hidden even after a successful load.
     */
    public boolean closeHidden = false;

    private UrlListener listener;

    public MomentUrlView(Context context) {
        super(context);
        init();
    }

    public MomentUrlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        View mainLayout = LayoutInflater.from(getContext()).inflate(R.layout.layout_moment_url, null);
        mainView = mainLayout.findViewById(R.id.url_main_view);
        titleText = (TextView) mainLayout.findViewById(R.id.url_title_txt);
        urlText = (TextView) mainLayout.findViewById(R.id.url_url_txt);
        htmlImg = (ImageView) mainLayout.findViewById(R.id.url_html_img);
        closeImg = (ImageView) mainLayout.findViewById(R.id.url_close_img);
        loadingView = mainLayout.findViewById(R.id.url_loading_view);
        loadingImg = (ImageView) mainLayout.findViewById(R.id.url_loading_img);
        loadingText = (TextView) mainLayout.findViewById(R.id.url_loading_txt);

        MentionTextUtils.setHardwareLayer(htmlImg, true);
        closeImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears before notifying, so the listener already sees an empty url and a null
                // htmlBean.
                clear();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        loadingView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onLoadingClick();
                }
            }
        });
        // Hides only the inner parts; loadingView and this outer view keep their visibility.
        hide();
        addView(mainLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes this view, the card, the close image and the loading image and text visible;
     * loadingView itself is left as it is.
     */
    public void show() {
        setVisibility(View.VISIBLE);
        mainView.setVisibility(VISIBLE);
        closeImg.setVisibility(VISIBLE);

        loadingImg.setVisibility(View.VISIBLE);
        loadingText.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves this outer view's own visibility unchanged, unlike show, which sets it.
     */
    private void hide() {
        mainView.setVisibility(GONE);
        closeImg.setVisibility(GONE);

        loadingImg.setVisibility(GONE);
        loadingText.setVisibility(GONE);
    }

    public HtmlBean getHtmlBean() {
        return htmlBean;
    }

    /**
     * Does nothing for a null or empty url or while an earlier load is still pending. A non-empty
     * inputTitle replaces whatever title the parser finds.
     */
    public final void load(final String url, final String inputTitle) {
        if (!TextUtils.isEmpty(url) && !loading) {
            loading = true;
            this.url = url;
            show();
            // show made everything visible; the card and close image are hidden again so that only
            // the loading row appears until the result arrives.
            mainView.setVisibility(GONE);
            closeImg.setVisibility(GONE);

            loadingView.setVisibility(VISIBLE);
            loadingImg.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.anim_rotate_re));
            // Taken here and handed to the parser inside the task instead of the view's own
            // context.
            final Context mAppContext = AppUtils.getAppContext(getContext());
            ThreadManager.getInstance().addAsyncTask(
                    new AsyncResultThread(inputTitle) {
                        @Override
                        public Object computeResult(Object param) {

                            return fetchHtmlBean((String) param);
                        }

                        @Override
                        public void onResult(Object result) {
                            HtmlBean htmlBean = (HtmlBean) result;
                            // Stops the spinner, fills the card, and only then clears loading, so
                            // no new load can start until the card is filled.
                            MomentUrlView.this.stopLoading();
                            showHtml(htmlBean);
                            loading = false;
                        }

                        private HtmlBean fetchHtmlBean(String inputTitle) {
                            // Writes the htmlBean field itself, so getHtmlBean returns the new
                            // bean even before onResult runs. The url field is read at this point,
                            // so a clear in the meantime leaves it empty.
                            htmlBean = HtmlParser.loadHtmlBean(mAppContext, MomentUrlView.this.url);
                            if (htmlBean == null) {
                                // Fallback when parsing gives nothing: an empty title and, if the
                                // URL parses, just its host part. A malformed URL leaves host
                                // unset, and showHtml then shows the raw url.
                                htmlBean = new HtmlBean();
                                htmlBean.title = "";
                                try {
                                    URL urls = new URL(MomentUrlView.this.url);
                                    htmlBean.host = urls.getHost();
                                } catch (Exception e) {
                                    //do nothing
                                }
                            }
                            // A non-empty caller title wins over both the parsed title and the
                            // empty fallback.
                            if (!TextUtils.isEmpty(inputTitle)) {
                                htmlBean.title = inputTitle;
                            }
                            return htmlBean;
                        }
                    }
            );

        }

    }

    /**
     * Clears the rotation set in load and hides the whole loading row.
     */
    public final void stopLoading() {
        loadingImg.clearAnimation();
        loadingView.setVisibility(GONE);
    }

    /**
     * Does nothing for null. The thumbnail is first reset to transparent over a loading
     * background; when firstImgURL is empty no image is requested and that loading background
     * stays.
     */
    public final void showHtml(HtmlBean htmlBean) {
        if (htmlBean != null) {
            mainView.setVisibility(VISIBLE);
            if (closeHidden) {
                closeImg.setVisibility(GONE);
            } else {
                closeImg.setVisibility(VISIBLE);
            }
            htmlImg.setImageResource(R.color.transparent);
            htmlImg.setBackgroundResource(R.drawable.image_loading);
            htmlImg.setPadding(-10, -10, -10, -10);
            htmlImg.setTag(htmlBean);
            if (!TextUtils.isEmpty(htmlBean.firstImgURL)) {
                ImageLoader.getInstance().displayImage(htmlBean.firstImgURL, htmlImg, ImageOptions.getInstance().getBlurredPhotoOptions(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The callback can arrive after the view has lost its context, so it
                        // returns early then.
                        if (getContext() == null) {
                            return;
                        }
                        if (view != null) {
                            // 高度过小的图片不显示
                            if (loadedImage != null && !loadedImage.isRecycled() && loadedImage.getHeight() <= 20) {
                                ((ImageView) view).setImageResource(R.color.transparent);
                            }
                            // Once an image arrives, the loading background gives way to a plain
                            // gray one, whether or not the image was blanked for being 20 px high
                            // or less.
                            htmlImg.setBackgroundResource(R.color.gray_weak);
                        }
                    }
                });
            }
            titleText.setText(htmlBean.title);
            // Prefers the host; when it is empty, the full url field is shown instead.
            if (!TextUtils.isEmpty(htmlBean.host)) {
                urlText.setText(htmlBean.host);
            } else {
                urlText.setText(url);
            }
            // Notified only after the title and host text are set.
            if (listener != null) {
                listener.onLoaded();
            }
        }
    }

    /**
     * Does not reset loading, so a load already queued still delivers its result through showHtml
     * and fills the card again.
     */
    public final void clear() {
        htmlBean = null;
        url = "";
        hide();
    }

    public String getUrl() {
        return url;
    }

    public void setOnMomentUrlListener(UrlListener listener) {
        this.listener = listener;
    }
}
