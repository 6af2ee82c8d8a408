/*
 * Background job for ShareUrlDialog that parses the page at the given URL with HtmlParser and, if
 * the result names a first image, loads that image into the dialog's logo view. The URL goes to
 * the base class as the key that computeResult receives, and onResult gets the parsed HtmlBean.
 */
package com.syvitia.android.linkmessenger.ui.widget;

import android.content.Context;
import android.text.TextUtils;

import com.syvitia.app.common.model.HtmlBean;
import com.syvitia.app.common.storage.HtmlParser;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.nostra13.universalimageloader.core.ImageLoader;

final class FetchFirstImageTask extends AsyncResultThread {

    /**
     * Application context obtained by the dialog through AppUtils.getAppContext and passed on to
     * HtmlParser.
     */
    final Context appContext;
    final ShareUrlDialog outer;

    FetchFirstImageTask(ShareUrlDialog outer, String htmlUrl, Context appContext) {
        super(htmlUrl);
        this.outer = outer;
        this.appContext = appContext;
    }

    @Override
    public final Object computeResult(Object key) {
        String htmlUrl = (String)key;
        return HtmlParser.parse(appContext, htmlUrl);
    }

    @Override
    public final void onResult(Object result) {
        HtmlBean htmlBean = (HtmlBean)result;
        // Drops the result if the dialog was closed in the meantime or no first image URL was
        // found, leaving the placeholder set by show().
        if (outer.dialog != null && outer.dialog.isShowing()
                && htmlBean != null && !TextUtils.isEmpty(htmlBean.firstImgURL)) {
            ImageLoader.getInstance().displayImage(htmlBean.firstImgURL, outer.logoView, ImageOptions.getInstance().getSmallPicOptions());
        }
    }
}
