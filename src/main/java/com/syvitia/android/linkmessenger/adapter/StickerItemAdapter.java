package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.dao.model.StickerItem;
import com.syvitia.im.core.module.sticker.StickerInfoCopy;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public final class StickerItemAdapter extends BaseAdapter {
    private List<StickerItem> items;
    private Context context;
    /**
     * Public and set by the caller. The last two keyed tags dereference it for every cell.
     */
    public StickerInfoCopy stickerInfo;
    
    public StickerItemAdapter(Context context , List<StickerItem> list ) {
        this.context = context ;
        items = list ;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return  0 ;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        StickerItemViewHolder spath=null;
        if(view == null){
            view = View.inflate(context,R.layout.item_expr, null);
            spath=new StickerItemViewHolder();
            spath.thumbView = (ImageView) view.findViewById(R.id.iv_expr);
            view.setTag(spath);
        } else {
        	 spath = (StickerItemViewHolder) view.getTag();
        }
        
        // Any exception while resolving or displaying the image is swallowed. The cell then keeps
        // its previous image, and the keyed tags below are still set.
        try {
        	String path = items.get(pos).getThumbPath();
            if(TextUtils.isEmpty(path)){
                path=items.get(pos).getFilePath();
            }
            String url = "file://"+path; 
            // remove the image loader's disk-cached copy of this file
            if(url.contains("Robots")){
            	File file = ImageLoader.getInstance().getDiskCache().get(url);
            	if(file.exists()){
            		StorageUtil.deleteFile(file);
            	}
            }
            // The ImageView tag holds the path last displayed, so rebinding the same path skips a
            // reload. The tag is updated only when the file exists, so a missing file leaves the
            // old image and tag in place.
            if(!path.equals(spath.thumbView.getTag())){
            	File imageFile = new File(path);
                if(imageFile.exists()){
                	spath.thumbView.setTag(path);
                	ImageLoader.getInstance().displayImage(url, spath.thumbView, ImageOptions.getInstance().getBlurredOptions());
                }
            }
            
        } catch (Exception e) {
        }
        // These tags are set outside the try, so they are refreshed on every bind even when image
        // loading failed.
        view.setTag(R.id.STICKER_MD5,items.get(pos).getMd5());
        view.setTag(R.id.STICKER_FILEPATH,items.get(pos).getFilePath());
        view.setTag(R.id.STICKER_GROUPID,items.get(pos).getGroupId());
        view.setTag(R.id.STICKER_URL,stickerInfo.getPcEmojiIconUrlPrefix());
        // The gif flag is the pack-level status bit 4 and is the same for every cell.
        view.setTag(R.id.STICKER_ISGIF,stickerInfo.hasStatusFlag(4L));
        return view;
    }
    /**
     * Holds the cell's thumbnail view, stored in the cell's default tag.
     */
    public static final class StickerItemViewHolder {
    	ImageView thumbView;
    }
}
