package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.helper.ChatMsgUtils;
import com.syvitia.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片
 */
public final class ImageAdapter extends BaseDataAdapter<ChatMsg> {

    private int width;

    public ImageAdapter(Context context) {
        super(context);
        mContext = context;
        // The cell side is a third of the screen width after 20 pixels are taken off, e.g. a
        // 1080-pixel screen gives (1080 - 20) / 3 = 353.
        width = (DisplayUtil.getScreenWidth() - 20) / 3;
    }

    private final class ImageViewHolder {
        public ImageView imageView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageViewHolder holder;
        if (null == convertView) {
            holder = new ImageViewHolder();
            convertView = inflater.inflate(R.layout.item_photo_collect, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            // Width and height are set only when a view is first inflated; recycled views keep the
            // square size.
            holder.imageView.getLayoutParams().height = width;
            holder.imageView.getLayoutParams().width = width;
            convertView.setTag(holder);
        } else {
            holder = (ImageViewHolder) convertView.getTag();
        }

        ImageLoader imageLoader = ImageLoader.getInstance();
        final ChatMsg chatMsg = items.get(position);
        String storageImgName = ChatMsgUtils.getDisplayUrl(chatMsg);
        String imageUrl = storageImgName;
        DisplayImageOptions imageOptions;
        if (!TextUtils.isEmpty(storageImgName) && (storageImgName.startsWith("http://") || storageImgName.startsWith("https://"))) {
            imageOptions = ImageOptions.getInstance().getSmallPicOptions();
        } else {
            imageUrl = "file://" +storageImgName;
            imageOptions = ImageOptions.getInstance().getSmallPicOptionsNoFade();
        }
        imageLoader.displayImage(imageUrl, holder.imageView, imageOptions);
        return convertView;
    }
}
