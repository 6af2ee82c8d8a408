/*
 * Lays out a photo wall of chat images in square cells that are one third of the screen width.
 * Each row resolves a path for its ChatMsg through ChatFileNameBuilder. http(s) paths load with
 * network display options and any other path is loaded as a local file through the shared
 * ImageLoader. The items, inflater and mContext fields come from BaseDataAdapter.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syvitia.util.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 照片墙
 * 
 */
public final class PhotoCollectAdapter extends BaseDataAdapter<ChatMsg> {
    private int width;
    
    public PhotoCollectAdapter(Context mContext) {
        super(mContext);
        this.mContext = mContext;
        // Integer division gives the side of each cell. For a 1080-pixel-wide screen, (1080 - 20)
        // / 3 = 353.
        width = (ScreenUtil.screenWidth()-20)/3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoItemHolder photoHolder;
        if (convertView == null) {
            photoHolder = new PhotoItemHolder();
            convertView = inflater.inflate(R.layout.item_photo_collect, null);
            photoHolder.imageView = (ImageView)convertView.findViewById(R.id.iv_image);
            // The size is set only when the row is created. Recycled rows keep their square size.
            photoHolder.imageView.getLayoutParams().height = width;
            photoHolder.imageView.getLayoutParams().width = width;
            convertView.setTag(photoHolder);
        } else {
            photoHolder = (PhotoItemHolder)convertView.getTag();
        }
        
        ChatMsg chatModel = items.get(position);
        String imgPath = ChatFileNameBuilder.getFilePath(chatModel);
        DisplayImageOptions options;
        if (!TextUtils.isEmpty(imgPath) && (imgPath.startsWith("http://") || imgPath.startsWith("https://"))) {
            ImageOptionsUtil.init();
            options = ImageOptionsUtil.getNetOptions();
        }else{
            imgPath = "file://"+imgPath;
            ImageOptionsUtil.init();
            options = ImageOptionsUtil.getLocalOptions();
        }
        ImageLoader.getInstance().displayImage( imgPath, photoHolder.imageView, options);

        return convertView;
    }
    
    private final class PhotoItemHolder {
        public ImageView imageView;
    }

}
