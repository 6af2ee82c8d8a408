/*
 * Shows the photos of one album in a four-column grid for picking, with an optional camera tile
 * marked by imageId "Camera". The chosen paths live in the PhotoSelectionManager singleton, and
 * each bean's isSelected flag mirrors it: setPhotos and removeMissingPhotos refresh the flags by
 * path, and a row click adds or removes the path there before updating the mark. Thumbnails load
 * through ImageLoader, and clicks and long clicks reach the host through PhotoActionListener. The
 * click handlers read the holder from the row's tag, which getView rebinds on every call, so a
 * recycled row always acts on the bean it currently shows.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvitia.utils.AppLogger;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.util.VersionUtils;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectionManager;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageCache;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.report.SignStepEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public final class SelectPhotoAdapter extends BaseAdapter {
    
    private Activity activity;
    private LayoutInflater inflater;

    /**
     * Public; it holds the beans in the order they are drawn, including the camera bean when there
     * is one.
     */
    public List<SelectPhotoBean> list;
     
    public interface PhotoActionListener {
        void onPhotoClick(int position);
        void onPhotoLongClick(int position);
    }
    
    /**
     * May stay null; every call to it is guarded.
     */
    public PhotoActionListener listener;
    
    private String albumName;
    /**
     * Once true, finished thumbnail loads no longer swap in the thumbnail file.
     */
    public boolean released = false;
    
    private DisplayImageOptions displayOptions;
    
    private Handler handler;
    
    private int width;

    /**
     * Its only effect here is that opening the camera is reported through SignStepEvent.
     */
    private boolean fromChat = false;

    /**
     * Stored as the row's tag; photoBean and position are rewritten on each bind and read back by
     * the click and long-click handlers.
     */
    public final class PhotoViewHolder {
        public ImageView photoImage;
        RelativeLayout bgLayout;
        public ImageView selectImage;
        public RelativeLayout selectBg;

        public SelectPhotoBean photoBean;
        public int position;
    }
    
    /**
     * Set by setPhotos; when true, the "Camera" bean opens the camera on click and long-click
     * positions are shifted by one.
     */
    private boolean showCamera;

    public SelectPhotoAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.list = new ArrayList<>();
        
        ImageOptions.getInstance();
        this.displayOptions = ImageOptions.getSmallPicOptionsNoFade();
        
        this.handler = new Handler();
        
        // Each cell is a quarter of the screen width after a 20 pixel margin: 1080 pixels gives
        // (1080 - 20) / 4 = 265.
        width = (DisplayUtil.getScreenWidth() - 20) / 4;
    }

    /**
     * Same setup as the other constructor, plus the flag that turns on camera reporting.
     */
    public SelectPhotoAdapter(Activity activity, boolean isfromchat) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.list = new ArrayList<>();

        ImageOptions.getInstance();
        this.displayOptions = ImageOptions.getSmallPicOptionsNoFade();

        this.handler = new Handler();

        width = (DisplayUtil.getScreenWidth() - 20) / 4;
        fromChat = isfromchat;
    }
    
    /**
     * Each bean's isSelected is read back from the selection manager by path, so photos picked
     * earlier show as chosen when the album is reopened. The beans passed in are changed in place;
     * a null list leaves the grid empty but still refreshes it.
     */
    public final void setPhotos(List<SelectPhotoBean> arrPhoto, boolean showCamera, String albumName) {
        this.showCamera = showCamera;
        this.albumName = albumName;
        
        this.list.clear();
        
        if(arrPhoto!=null) {
            int icount = arrPhoto.size();
            for (int i = 0; i < icount; i++) {
                final SelectPhotoBean imageInfo = arrPhoto.get(i);
                imageInfo.isSelected = PhotoSelectionManager.getInstance().containsImage(imageInfo.imagePath, null);
            }
            this.list.addAll(arrPhoto);
        }
        
        this.notifyDataSetChanged();
    }
    
    /**
     * 遍历图片，不存在的图片从列表和已选图片中删除，其余的刷新选中状态
     */
    public final void removeMissingPhotos() {
        // Missing photos are gathered first and removed after the loop, so the list is not changed
        // while it is being walked.
        List<SelectPhotoBean> removePhotos = new ArrayList<>();
        
        int icount = list.size();
        for(int i = 0; i < icount; i++) {
            final SelectPhotoBean imageInfo = list.get(i);
            // The camera bean is never checked for a file and never removed.
            if(!("Camera").equals(imageInfo.imageId)) {
                if(TextUtils.isEmpty(imageInfo.imagePath) || !FileUtils.fileExists(imageInfo.imagePath)) {
                    removePhotos.add(imageInfo);
                } else {
                    imageInfo.isSelected = PhotoSelectionManager.getInstance().containsImage(imageInfo.imagePath, null);
                }
            }
        }
        
        // Each missing path is also dropped from the selection manager, so a deleted file does not
        // stay among the picked images.
        if(removePhotos.size() > 0) {
            int i = 0;
            while(i < removePhotos.size()) {
                PhotoSelectionManager.getInstance().removeByPath(removePhotos.get(i).imagePath);
                i++;
            }
            
            list.removeAll(removePhotos);
        }
        
        notifyDataSetChanged();
    }
    
    /**
     * Returns true at the first selected bean and false for an empty list.
     */
    public final boolean hasSelection() {
        int icount = getCount();
        for(int i = 0; i < icount; i++) {
            SelectPhotoBean imageInfo = getPhoto(i);
            if(imageInfo.isSelected) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public final int getCount() {
        return list.size();
    }

    @Override
    public final Object getItem(int i) {
        return getPhoto(i);
    }
    
    public final SelectPhotoBean getPhoto(int position) {
        return list.get(position);
    }

    @Override
    public final long getItemId(int i) {
        return 0;
    }

    @Override
    public final View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            holder = new PhotoViewHolder();
            convertView = inflater.inflate(R.layout.item_selphoto, null);
            holder.bgLayout = (RelativeLayout) convertView.findViewById(R.id.dynamic_sel_photo_item_bg_layout);
            holder.photoImage = (ImageView) convertView.findViewById(R.id.dynamic_sel_photo_item_img);
            holder.selectBg = (RelativeLayout) convertView.findViewById(R.id.dynamic_sel_photo_item_sel_bg);
            holder.selectImage = (ImageView)convertView.findViewById(R.id.dynamic_sel_photo_item_sel_img);
            // The selection overlay is sized only when the row is created, since width stays fixed
            // for the adapter's life.
            holder.selectBg.getLayoutParams().width = width;
            holder.selectBg.getLayoutParams().height = width;
            
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        
        final SelectPhotoBean imageInfo = getPhoto(position);
        holder.photoBean = imageInfo;
        holder.position = position;
        
        // The mark is shown only for a selected photo in multi-pick mode; with a maxCount of 1, or
        // on the camera tile, it stays hidden.
        if (imageInfo.isSelected && PhotoSelectionManager.getInstance().maxCount > 1 && !("Camera").equals(imageInfo.imageId)) {
            holder.selectImage.setVisibility(View.VISIBLE);

            holder.selectImage.setImageResource(R.drawable.ic_selected_photo);
        } else {
            holder.selectImage.setVisibility(View.GONE);
        }

        String imageUri = null;
        // The camera tile gets a rounded background and a wrap-content icon, while photo cells are
        // forced to the square width.
        if(("Camera").equals(imageInfo.imageId)) {
            holder.bgLayout.setBackgroundResource(R.drawable.bg_white_gray_radius);
            holder.bgLayout.setMinimumWidth(width);
            holder.bgLayout.setMinimumHeight(width);
            holder.photoImage.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.photoImage.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            
            imageUri = imageInfo.imagePath;
            // Cancelling any pending load on a recycled image view stops an earlier photo from
            // landing on top of the camera icon.
            ImageLoader.getInstance().cancelDisplayTask(holder.photoImage);
            holder.photoImage.setImageResource(R.drawable.ic_max_camera_nor);
        } else {
            holder.bgLayout.setBackgroundResource(R.color.transparent);
            holder.photoImage.getLayoutParams().width = width;
            holder.photoImage.getLayoutParams().height = width;
            
            // Photo paths are local files, so they are turned into file URIs for the loader.
            imageUri = "file://" + imageInfo.imagePath;
        }
        
        // The bean is tagged on the image view itself so the load callback can read whichever bean
        // that view shows when loading ends.
        holder.photoImage.setTag(imageInfo);
        
        // The camera tile never goes through ImageLoader; its icon was set directly above.
        if(!("Camera").equals(imageInfo.imageId)) {
            ImageLoader.getInstance().displayImage(imageUri, holder.photoImage, displayOptions, new SimpleImageLoadingListener() {

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Callbacks that arrive after release, or without an activity, do nothing.
                    if (!released && activity != null) {

                        if(view != null) {
                            SelectPhotoBean photoBean = (SelectPhotoBean)view.getTag();
                            if(photoBean != null) {

                                try {
                                    // Very tall images are shown from their thumbnail instead
                                    if(loadedImage.getHeight() > 3 * loadedImage.getWidth() && !TextUtils.isEmpty(photoBean.thumbnailPath)) {
                                        if(!imageUri.equals(photoBean.thumbnailPath)) {
                                            ImageLoader.getInstance().displayImage("file://" + photoBean.thumbnailPath,
                                                    (ImageView)view, displayOptions);
                                        }
                                    }
                                } catch (OutOfMemoryError oomError) {
                                    AppLogger.logError("SelectPhotoAdapter", oomError.getMessage());
                                } catch (Exception ex) {
                                    AppLogger.logError("SelectPhotoAdapter", ex.getMessage());
                                }

                                AppLogger.logDebug("SelectPhotoAdapter", "onLoadingComplete_imageUri:" + imageUri);
                            }
                        }
                    }
                }

            });
        }
        
        // A new listener is set on each bind, but it reads position and bean from the holder tag,
        // not from this call's arguments.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                PhotoViewHolder holder2 = (PhotoViewHolder) view.getTag();
                
                if(showCamera) {
                    if(("Camera").equals(holder2.photoBean.imageId)) {
                        // The camera opens only while the selection manager still allows another
                        // image; otherwise the limit toast is shown.
                        if (PhotoSelectionManager.getInstance().canAddMore()) {
                            PhotoSelectionManager.getInstance();
                            PhotoSelectionManager.openCamera(activity, 100);
                            if (fromChat) {
                                SignStepEvent.reportAction("camera");
                            }
                        } else {
                            // The message defaults to the multi-pick limit with "1$" replaced by
                            // maxCount, so a limit of 9 shows "9". A limit of 1 switches to the
                            // single-pick text and a limit of 3 to the screenshot text.
                            String model = activity.getString(R.string.dynamic_photo_select_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            if(PhotoSelectionManager.getInstance().maxCount == 1) {
                                model = activity.getString(R.string.dynamic_photo_single_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            }  
                            if(PhotoSelectionManager.getInstance().maxCount == 3) {
                                model = activity.getString(R.string.more_feedback_txt_screenshot_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            } 

                            ToastUtil.showToast(model);
                        }
                    } else {
                        SelectPhotoBean photoBean = holder2.photoBean;
                        ImageView selectImage = holder2.selectImage;
                        int curPos = holder2.position;
                        
                        // In single-pick mode a tap picks the photo at once, hides the mark and
                        // tells the listener, with no toggle.
                        if(PhotoSelectionManager.getInstance().maxCount == 1) {
                            selectImage.setVisibility(View.GONE);
                            PhotoSelectionManager.getInstance().addImage(photoBean.imagePath, albumName);
                            
                            if(listener != null) {
                                listener.onPhotoClick(curPos);
                            }
                        } else {
                            // In multi-pick mode a tap toggles: a selected photo is removed from
                            // the manager and cleared, and an unselected one is added only if
                            // there is room left.
                            if (photoBean.isSelected) {
                                selectImage.setVisibility(View.GONE);
                                PhotoSelectionManager.getInstance().removeByPath(photoBean.imagePath);
                                photoBean.isSelected = false;
                            } else if (PhotoSelectionManager.getInstance().canAddMore()) {
                                // If the manager refuses the path, the handler returns before the
                                // mark is changed or the listener is told.
                                if(!PhotoSelectionManager.getInstance().addImage(photoBean.imagePath, albumName)) {
                                    return;
                                }
                                
                                ImageCache imageCache = ImageCache.getInstance();
                                String imagePath = photoBean.imagePath;
                                // The newly picked image is decoded into the shared ImageCache in
                                // the background: on the thread pool executor where VersionUtils
                                // reports Honeycomb or later, otherwise through execute().
                                CustomAsyncTask task = new ImageCache.DecodeToCacheTask(imageCache, imagePath, false);
                                if (VersionUtils.isHoneycombOrLater()) {
                                    task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                                } else {
                                    task.execute();
                                }
                                
                                selectImage.setVisibility(View.VISIBLE);

                                selectImage.setImageResource(R.drawable.ic_selected_photo);
                                photoBean.isSelected = true;
                                
                                if(PhotoSelectionManager.getInstance().maxCount == 1) {
                                    photoBean.currentSelectedImg = selectImage;
                                }
                            } else {
                                // Same limit message as for the camera tile: the multi-pick text
                                // by default, with the single-pick and screenshot texts for limits
                                // of 1 and 3.
                                String model = activity.getString(R.string.dynamic_photo_select_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                                if(PhotoSelectionManager.getInstance().maxCount == 1) {
                                    model = activity.getString(R.string.dynamic_photo_single_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                                }  
                                if(PhotoSelectionManager.getInstance().maxCount == 3) {
                                    model = activity.getString(R.string.more_feedback_txt_screenshot_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                                } 

                                ToastUtil.showToast(model);
                            }

                            // The listener is told after every multi-pick tap, including one that
                            // only showed the limit toast.
                            if(listener != null) {
                                listener.onPhotoClick(curPos);
                            }
                        }
                    }
                } else {
                    // Without a camera tile every row is a photo, so the same pick or toggle steps
                    // run without the camera check.
                    SelectPhotoBean photoBean = holder2.photoBean;
                    ImageView selectImage = holder2.selectImage;
                    int curPos = holder2.position;
                    
                    // A single-pick tap adds the path and tells the listener straight away.
                    if(PhotoSelectionManager.getInstance().maxCount == 1) {
                        selectImage.setVisibility(View.GONE);
                        PhotoSelectionManager.getInstance().addImage(photoBean.imagePath, albumName);
                        
                        if(listener != null) {
                            listener.onPhotoClick(curPos);
                        }
                    } else {
                        if (photoBean.isSelected) {
                            selectImage.setVisibility(View.GONE);
                            PhotoSelectionManager.getInstance().removeByPath(photoBean.imagePath);
                            photoBean.isSelected = false;
                        } else if (PhotoSelectionManager.getInstance().canAddMore()) {
                            // A refused add returns here as well, so the mark and listener stay
                            // untouched.
                            if(!PhotoSelectionManager.getInstance().addImage(photoBean.imagePath, albumName)) {
                                return;
                            }
                            
                            ImageCache imageCache = ImageCache.getInstance();
                            String imagePath = photoBean.imagePath;
                            // The decode into ImageCache runs in the background, on the thread
                            // pool where VersionUtils allows it.
                            CustomAsyncTask task = new ImageCache.DecodeToCacheTask(imageCache, imagePath, false);
                            if (VersionUtils.isHoneycombOrLater()) {
                                task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
                            } else {
                                task.execute();
                            }
                            
                            selectImage.setVisibility(View.VISIBLE);

                            selectImage.setImageResource(R.drawable.ic_selected_photo);
                            photoBean.isSelected = true;
                            
                            if(PhotoSelectionManager.getInstance().maxCount == 1) {
                                photoBean.currentSelectedImg = selectImage;
                            }
                        } else {
                            // The toast text follows the same three-way choice by maxCount as the
                            // other branches.
                            String model = activity.getString(R.string.dynamic_photo_select_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            if(PhotoSelectionManager.getInstance().maxCount == 1) {
                                model = activity.getString(R.string.dynamic_photo_single_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            }  
                            if(PhotoSelectionManager.getInstance().maxCount == 3) {
                                model = activity.getString(R.string.more_feedback_txt_screenshot_max).replace("1$", String.valueOf(PhotoSelectionManager.getInstance().maxCount));
                            }

                            ToastUtil.showToast(model);
                        }

                        // The listener hears about every multi-pick tap, whether it toggled the
                        // photo or only showed the toast.
                        if(listener != null) {
                            listener.onPhotoClick(curPos);
                        }
                    }
                }
            }
        });
        
        // Because onLongClick returns false, Android leaves the long press unconsumed and still
        // delivers the click when the finger lifts.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                PhotoViewHolder holder2 = (PhotoViewHolder) view.getTag();
                int curPos = holder2.position;
                
                // With the camera item in front, positions are shifted by one
                if(showCamera) {
                    // A long press on the camera tile is ignored and the listener is not told.
                    if(("Camera").equals(holder2.photoBean.imageId)) {
                        return false;
                    } else {
                        // With the camera tile at row 0, a long press on row 3 reports position 2.
                        curPos = curPos - 1;
                    }
                }
                if(listener != null) {
                    listener.onPhotoLongClick(curPos); 
                }
                    
                return false;
            }
        });
        
        return convertView;
    }
}
