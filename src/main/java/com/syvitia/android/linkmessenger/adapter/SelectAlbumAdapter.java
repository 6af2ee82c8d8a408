/*
 * Lists photo albums for picking, each row showing a square cover, the album title and its photo
 * count. setAlbums replaces the list and clears every album's selection flag; getView fills
 * recycled rows from the album at that position. The cover size is worked out once in the
 * constructor from the screen width, and covers load from local files through ImageLoader with the
 * shared small-picture options.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectAlbumBean;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.utils.DisplayUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public final class SelectAlbumAdapter extends BaseAdapter {
    
    private final Context context;
    private final LayoutInflater inflater;
    public final List<SelectAlbumBean> albums;

    private final DisplayImageOptions displayOptions;

    private int width;

    public final class ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView countText;
        public ImageView selectImage;
    }

    public SelectAlbumAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.albums = new ArrayList<>();

        ImageOptions.getInstance();
        this.displayOptions = ImageOptions.getSmallPicOptionsNoFade();

        // Four squares per screen width after a 20 pixel margin: a 1080 pixel screen gives (1080 -
        // 20) / 4 = 265.
        width = (DisplayUtil.getScreenWidth() - 20) / 4;
    }

    @Override
    public final int getCount() {
        return albums.size();
    }

    public final SelectAlbumBean getAlbum(int position) {
        return albums.get(position);
    }

    @Override
    public final Object getItem(int position) {
        return getAlbum(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    /**
     * A null list leaves the current albums as they are. Otherwise each album's isSelected is
     * reset to false before the albums are added, so no earlier pick shows as chosen.
     */
    public final void setAlbums(List<SelectAlbumBean> albumList) {
        if (albumList != null) {
            albums.clear();
            for (int i = 0; i < albumList.size(); i++) {
                SelectAlbumBean albumInfo = albumList.get(i);
                if (albumInfo == null) {
                    this.notifyDataSetChanged();
                    return;
                }
                albumInfo.isSelected = false;
            }
            this.albums.addAll(albumList);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sel_album, null);
            holder.coverImage = (ImageView) convertView.findViewById(R.id.dynamic_album_item_cover_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.dynamic_album_item_title_txt);
            holder.countText = (TextView) convertView.findViewById(R.id.dynamic_album_item_num_txt);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.dynamic_album_itm_select_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        SelectAlbumBean album = getAlbum(position);
        // Setting the layout params on every bind keeps a recycled cover square at the computed
        // size.
        holder.coverImage.getLayoutParams().width = width;
        holder.coverImage.getLayoutParams().height = width;
        holder.titleText.setText(album.content);

        // Counts above 1 use the plural string and others the singular one; in both, "1$" is
        // replaced by the count, so 5 photos puts "5" where "1$" stood.
        if (album.count > 1) {
            holder.countText.setText(context.getString(R.string.dynamic_photos_number_more).replace("1$",
                    String.valueOf(album.count)));
        } else {
            holder.countText.setText(context.getString(R.string.dynamic_photos_number).replace("1$",
                    String.valueOf(album.count)));
        }

        // A cover path is turned into a file URI for the image loader; an album with no first
        // image shows the placeholder drawable.
        if (!TextUtils.isEmpty(album.getFirstImagePath())) {
            String imageUri = "file://" + album.getFirstImagePath();
            ImageLoader.getInstance().displayImage(imageUri, holder.coverImage, displayOptions);
        } else {
            holder.coverImage.setImageResource(R.drawable.ic_dynamic_crack_small_pic);
        }

        return convertView;
    }

}
