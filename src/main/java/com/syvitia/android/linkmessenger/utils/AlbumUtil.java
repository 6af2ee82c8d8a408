/*
 * Builds lists of device images from the external MediaStore for photo picking. loadAlbums first
 * maps each image ID to its thumbnail path, then walks images newest first, grouping them by
 * bucket into albums plus one all-images album. The results are cached in the singleton's maps
 * until reload is asked for or clear drops the instance. After loading, it merges albums named
 * Camera, moves Camera and DCIM to the front and puts the all-images album first. getRecentPhotos
 * runs its own query and keeps images whose files changed in the last two days and that
 * MomentModule.isShownNew does not report. getInstance must be used to get the object, since it
 * alone sets context and resolver.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.model.SelectAlbumBean;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumUtil {

    /**
     * Created on first getInstance call. clear() sets it back to null, so the next call builds a
     * fresh object with empty caches.
     */
    private static AlbumUtil instance;
    ContentResolver resolver;
    Context context;
    /**
     * Image ID as a string, mapped to its thumbnail file path. Refilled on each load.
     */
    HashMap<String, String> thumbnailPaths = new HashMap<String, String>();
    List<HashMap<String, String>> resultRows = new ArrayList<HashMap<String, String>>();
    /**
     * Bucket ID mapped to its album. It persists between calls, so a call without reload rebuilds
     * the returned list from this cache.
     */
    HashMap<String,SelectAlbumBean> albumsById = new HashMap<String,SelectAlbumBean>();
    /**
     * Set only after the image query returns a cursor. A null cursor leaves it false, so the next
     * call queries again.
     */
    boolean albumsLoaded = false;
    
    private SelectAlbumBean allImagesAlbum;

    public static synchronized AlbumUtil getInstance() {
        if (instance == null) {
            instance = new AlbumUtil();

            Context context = MyApplication.getContext();

            if (instance.context == null) {
                instance.context = context;
                instance.resolver = instance.context.getContentResolver();
            }
        }
        return instance;
    }

    public static void clear() {
        if (instance != null) {
            instance.thumbnailPaths.clear();
            instance.resultRows.clear();
            instance.albumsById.clear();
            instance = null;
        }
    }

    /**
     * 获取相册
     */
    public final List<SelectAlbumBean> loadAlbums(boolean reload) {
        // Reduces to reload || !albumsLoaded. When false, both queries are skipped and the list is
        // rebuilt from albumsById and the last allImagesAlbum.
        if (reload || !reload && !albumsLoaded) {
            resultRows.clear();
            albumsById.clear();
            thumbnailPaths.clear();
            Cursor thumbnailCursor;
            {
                final String[] PROJECTION_BUCKET = {
                        MediaStore.Images.Thumbnails._ID,
                        MediaStore.Images.Thumbnails.IMAGE_ID,
                        MediaStore.Images.Thumbnails.DATA
                };
                thumbnailCursor = resolver.query(
                        MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        PROJECTION_BUCKET, null, null, null);
                if (thumbnailCursor != null) {
                    if (thumbnailCursor.moveToFirst()) {
                        int thumbnailIdIndex = thumbnailCursor
                                .getColumnIndex(MediaStore.Images.Thumbnails._ID);
                        int thumbnailImageIdIndex = thumbnailCursor
                                .getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                        int thumbnailPathIndex = thumbnailCursor
                                .getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                        do {
                            int thumbnailId = thumbnailCursor.getInt(thumbnailIdIndex);
                            int thumbnailImageId = thumbnailCursor.getInt(thumbnailImageIdIndex);
                            String thumbnailPath = thumbnailCursor.getString(thumbnailPathIndex);
                            // Keyed by IMAGE_ID so the lookup by image _ID below finds it. A later
                            // thumbnail row for the same image overwrites an earlier one.
                            thumbnailPaths.put(String.valueOf(thumbnailImageId), thumbnailPath);
                        } while (thumbnailCursor.moveToNext());
                    }

                    if(thumbnailCursor !=null)
                    {
                    	thumbnailCursor.close();
                    }
                }
            }

            {
                String[] PROJECTION_BUCKET = {
                        ImageColumns._ID, ImageColumns.BUCKET_ID,
                        ImageColumns.PICASA_ID, ImageColumns.DATA,
                        ImageColumns.DISPLAY_NAME, ImageColumns.TITLE,
                        ImageColumns.SIZE, ImageColumns.BUCKET_DISPLAY_NAME
                };
                // Sorted by DATE_ADDED ascending. The loop starts at the last row and moves back,
                // so images are taken newest first.
                Cursor cur = resolver.query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        PROJECTION_BUCKET, null, null,
                        ImageColumns.DATE_ADDED);
                if (cur != null) {
                    if (cur.moveToLast()) {
                        int idColumn = cur.getColumnIndexOrThrow(ImageColumns._ID);
                        int dataColumn = cur.getColumnIndexOrThrow(ImageColumns.DATA);
                        int displayNameColumn = cur
                                .getColumnIndexOrThrow(ImageColumns.DISPLAY_NAME);
                        int titleColumn = cur.getColumnIndexOrThrow(ImageColumns.TITLE);
                        int sizeColumn = cur.getColumnIndexOrThrow(ImageColumns.SIZE);
                        int nameColumn = cur
                                .getColumnIndexOrThrow(ImageColumns.BUCKET_DISPLAY_NAME);
                        int bucketIdColumn = cur.getColumnIndexOrThrow(ImageColumns.BUCKET_ID);
                        int PICASA_ID = cur.getColumnIndexOrThrow(ImageColumns.PICASA_ID);
                        String bucketId = null;
                        int count = cur.getCount();
                        allImagesAlbum = null;
                        allImagesAlbum = new SelectAlbumBean();
                        // Counts every row, including images whose file is missing, while
                        // imageList only gets existing files; so count can exceed the list size.
                        // Per-bucket counts below work the same way.
                        allImagesAlbum.count = count;
                        allImagesAlbum.isSelected = false;
                        allImagesAlbum.imageList = new ArrayList<SelectPhotoBean>();
                        allImagesAlbum.content = context.getString(R.string.dynamic_all_images);
                        do {
                        	String id_Name = cur.getString(idColumn);
                            String displayName = cur.getString(displayNameColumn);
                            String data = cur.getString(dataColumn);
                            String title = cur.getString(titleColumn);
                            String size = cur.getString(sizeColumn);
                            String bucketNamem = cur.getString(nameColumn);
                            bucketId = cur.getString(bucketIdColumn);
                            String picasaId = cur.getString(PICASA_ID);

                            SelectAlbumBean item = albumsById.get(bucketId);

                            // The album name comes from the first row seen for that bucket.
                            if (item == null) {
                                item = new SelectAlbumBean();
                                albumsById.put(bucketId, item);
                                item.imageList = new ArrayList<SelectPhotoBean>();
                                item.content = bucketNamem;
                            }
                            item.count++;

                            SelectPhotoBean image = new SelectPhotoBean();
                            // Every image gets the all-images label as its album name, even the
                            // ones also placed in a bucket album.
                            image.albumName = allImagesAlbum.content;
                            image.imageId = id_Name;
                            image.imagePath = data;
                            image.thumbnailPath = thumbnailPaths.get(id_Name);
                            // Falls back to the full image path when there is no thumbnail or its
                            // file is gone.
                            if (TextUtils.isEmpty(image.thumbnailPath)
                                    || !new File(image.thumbnailPath).exists()) {
                                image.thumbnailPath = data;
                            }

                            // The same SelectPhotoBean object goes into both the bucket album and
                            // the all-images album.
                            if (FileUtils.fileExists(data)) {
                                item.imageList.add(image);
                                allImagesAlbum.imageList.add(image);
                            }
                        } while (cur.moveToPrevious());
                    }
                    if (cur != null) {
                        cur.close();
                    }
                    // Also set when the cursor has no rows. In that case allImagesAlbum keeps the
                    // value from any earlier load, or stays null.
                    albumsLoaded = true;
                }
            }
        }
        List<SelectAlbumBean> valueList = new ArrayList<SelectAlbumBean>();
        // HashMap order, so albums have no set order apart from the moves below.
        for (Map.Entry<String, SelectAlbumBean> item : albumsById.entrySet()) {
            valueList.add(item.getValue());
        }
        // 将多个名为Camera的相册合并到第一个Camera相册中
        List<SelectAlbumBean> sabItemList = new ArrayList<SelectAlbumBean>();
        SelectAlbumBean sabItem = null;
        // The first album named Camera absorbs the rest. Example: three Camera buckets with 5, 3
        // and 2 images give one album of 10, with count 10, and the other two are queued for
        // removal.
        for (int j = 0, k = valueList.size(); j < k; j++) {
            SelectAlbumBean item = valueList.get(j);
            if ("Camera".equals(item.content)) {
                if(sabItem!=null)
                {
                    sabItem.imageList.addAll(item.imageList);
                    sabItem.count = sabItem.imageList.size();
                    sabItemList.add(item);
                }
                else
                {
                    sabItem = item;
                }
            }
        }
        valueList.removeAll(sabItemList);
        // They are also removed from the cache, so a later call without reload does not merge them
        // again or return them.
        albumsById.values().removeAll(sabItemList);
        
        // Camera相册移到最前
        for (int j = 0, k = valueList.size(); j < k; j++) {
            SelectAlbumBean item = valueList.get(j);
            // Only the first Camera album is moved; after the merge there is at most one.
            if ("Camera".equals(item.content)) {
                valueList.remove(j);
                valueList.add(0, item);
                break;
            }
        }
         
         // DCIM相册移到最前
         for (int j = 0, k = valueList.size(); j < k; j++) {
             SelectAlbumBean item = valueList.get(j);
             // Runs after the Camera move, so it ends up ahead of it. Example: [X, DCIM, Y,
             // Camera] becomes [Camera, X, DCIM, Y], then [DCIM, Camera, X, Y], and finally [All,
             // DCIM, Camera, X, Y].
             if ("DCIM".equals(item.content)) {
                 valueList.remove(j);
                 valueList.add(0, item);
                 break;
             }
         }
        
        if (allImagesAlbum != null){ 
            valueList.add(0, allImagesAlbum);
        }
        // Clears only the local merge list; the returned list and the cache keep their albums.
        sabItemList.clear();
        return valueList;
    }

    /**
     * 最近的图片
     */
    public final List<SelectPhotoBean> getRecentPhotos() {
        String[] PROJECTION_BUCKET = {
                ImageColumns._ID, ImageColumns.BUCKET_ID,
                ImageColumns.PICASA_ID, ImageColumns.DATA,
                ImageColumns.DISPLAY_NAME, ImageColumns.TITLE,
                ImageColumns.SIZE, ImageColumns.BUCKET_DISPLAY_NAME
        };
        Cursor cur = null;
        List<SelectPhotoBean> imageList = null;
        try {
            cur = resolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    PROJECTION_BUCKET, null, null,
                    ImageColumns.DATE_ADDED);
            if (cur != null) {
                int idColumn = cur.getColumnIndexOrThrow(ImageColumns._ID);
                int dataColumn = cur.getColumnIndexOrThrow(ImageColumns.DATA);

                // With zero rows the list is never created, so the method returns null rather than
                // an empty list.
                if (cur.getCount() > 0) {
                    imageList = new ArrayList<SelectPhotoBean>();
                }
                if (cur.moveToLast()) {
                    do {
                        String data = cur.getString(idColumn);
                        String imgPath = cur.getString(dataColumn);
                        File imgFile = new File(imgPath);
                        if (imgFile.exists()) {
                            long lastModify = imgFile.lastModified();
                            // 两天内修改过的图片
                            if (System.currentTimeMillis() - lastModify < 2 * 24 * 60 * 60 * 1000) {
                                SelectPhotoBean image = new SelectPhotoBean();
                                image.addTime = lastModify;
                                image.albumName = context.getString(R.string.dynamic_all_images);
                                image.imageId = data;
                                image.imagePath = imgPath;
                                ImCoreProvider.getInstance().getMomentModule();
                                // Images that MomentModule.isShownNew reports true for are left
                                // out.
                                if (!MomentModule.isShownNew(image.imagePath)) {
                                    imageList.add(image);
                                }
                            }
                        }
                    } while (cur.moveToPrevious());
                }
                // The finally block still closes the cursor after this return.
                return imageList;
            }
        } catch (Exception e) {
            // Any exception, such as a row with a null path, ends the walk. The list gathered so
            // far, or null, is then returned below.
            AppLogger.logError("AlbumUtil", e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return imageList;
    }

}
