/*
 * Keeps one shared, app-wide list of photos picked for sending, with the picker's scroll position
 * and the album in view. getInstance creates the manager on first use and recreates the list if
 * clearData nulled it, so callers should go through it again after clearing. Photos are added
 * through addImageDetailed, which gives each entry an id and a type and rejects oversized GIFs
 * when large GIFs are not allowed. openCamera stores the path of the expected camera shot in the
 * static cameraImagePath, so the result handler can read it back.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.MyApplication;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotoSelectionManager {

    private static PhotoSelectionManager instance;
    /**
     * Set to null by clearData, so the accessors below guard against null.
     */
    public List<SelectPhotoBean> selectedPhotos = new ArrayList<>();
    /**
     * canAddMore compares against this limit.
     */
    public int maxCount = 9;//最大图片数量
    public String currentAlbum;
    public int lastPosition;
    public int lastOffset;
    /**
     * Static, so the path survives until the camera result is handled.
     */
    public static String cameraImagePath = null;
    boolean allowLargeGif = true;

    public static synchronized PhotoSelectionManager getInstance() {
        if (null == instance) {
            instance = new PhotoSelectManager();
        }
        // clearData leaves the list null, so it is rebuilt here before being handed out.
        if (instance.selectedPhotos == null) {
            instance.selectedPhotos = new ArrayList<SelectPhotoBean>();
        }
        return instance;
    }

    public final boolean addImage(String imagePath, String album) {
        return addImageDetailed(imagePath, album, false, 0, false);
    }

    public final boolean addTempImage(String imagePath, String album, boolean isHd, int qualityType) {
        //目前的做法是不管如何选择，原图就是原图
        return addImageDetailed(imagePath, album, true, qualityType, false);
    }

    @SuppressLint("DefaultLocale")
    public final boolean addImageDetailed(String imagePath, String album, boolean isTempFile, int qualityType, boolean isNewCamera) {
        // Stays false when the path is empty, the list is null or a GIF is rejected.
        boolean isAdd = false;
        if (null != selectedPhotos && !TextUtils.isEmpty(imagePath)) {
            if (album == null && imagePath != null) {
                album = MyApplication.getContext().getString(R.string.dynamic_all_images);
            }

            SelectPhotoBean photo = new SelectPhotoBean();
            if (isTempFile) {
                if (!TextUtils.isEmpty(imagePath)) {
                    // For a temp file the id is the file name, so "/tmp/a.jpg" gives "a.jpg"; with
                    // no slash, lastIndexOf gives -1, index becomes 0 and the whole path is the
                    // id.
                    int index = imagePath.lastIndexOf("/") + 1;
                    if (index >= 0) {
                        photo.imageId = imagePath.substring(index, imagePath.length());
                    } else {
                        photo.imageId = String.valueOf(System.currentTimeMillis());
                    }
                }
            } else {
                // A non-temp photo gets a millisecond timestamp as its id, so two adds in the same
                // millisecond share an id.
                photo.imageId = String.valueOf(System.currentTimeMillis());
            }

            //判断是否是gif
            if (StorageUtil.getImageFormat(imagePath) == 1) {

                photo.type = 6;
                // 5 * 1024 * 1024 is 5242880 bytes; a larger GIF is refused with a toast only
                // while allowLargeGif is false.
                if (FileUtils.getPathSize(imagePath) > 5 * 1024 * 1024 && !allowLargeGif) {
                    ToastUtil.showToastRes(R.string.err_gif_too_large);
                    return isAdd;
                }
            } else {
                photo.type = 2;
            }

            isAdd = true;

            photo.imagePath = imagePath;
            photo.albumName = album;
            photo.isTempFile = isTempFile;
            photo.qualityType = qualityType;
            photo.isSelected = true;
            photo.isNewCamera = false;
            // Duplicates are not checked here; callers can use containsImage first.
            selectedPhotos.add(photo);
        }
        return isAdd;
    }

    public final void remove(int index) {
        // An out-of-range index is ignored rather than throwing.
        if (index >= 0 && index < getCount()) {
            selectedPhotos.remove(index);
        }
    }

    public final SelectPhotoBean getPhoto(int index) {
        return null != selectedPhotos && index < selectedPhotos.size() && index >= 0 ? selectedPhotos
                .get(index) : null;
    }

    public final int getCount() {
        int count = 0;

        if (selectedPhotos != null) {
            count = selectedPhotos.size();
        }

        return count;
    }

    public final boolean canAddMore() {
        boolean canAdd = false;

        if (selectedPhotos == null) {
            canAdd = true;
        } else {
            // Only entries with a path count toward maxCount, so with the default of 9, eight
            // entries with paths still allow another add.
            int currentImages = 0;
            for (SelectPhotoBean selectPhotoBean : selectedPhotos) {
                if (selectPhotoBean.imagePath != null) {
                    currentImages++;
                }
            }
            if (currentImages < maxCount) {
                canAdd = true;
            }
        }

        return canAdd;
    }

    public final void clearData() {
        // The flag and the list are reset only when something was selected; an empty list is kept
        // as it is.
        if (null != selectedPhotos && selectedPhotos.size() > 0) {
            selectedPhotos.clear();
            selectedPhotos = null;
            allowLargeGif = true;
        }
        // The album and scroll state are reset in every case.
        resetState();
    }

    public final void removeByPath(String path) {
        if (selectedPhotos != null && selectedPhotos.size() != 0 && !TextUtils.isEmpty(path)) {
            int size = selectedPhotos.size();
            // Only the first entry with this path is removed; the break also stops the loop before
            // it reads past the shortened list.
            for (int i = 0; i < size; i++) {
                if (path.equals(selectedPhotos.get(i).imagePath)) {
                    selectedPhotos.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * The parameter hides the field of the same name.
     */
    public final boolean containsImage(String imageUrl, String currentAlbum) {
        if (null != imageUrl && null != selectedPhotos) {
            int size = selectedPhotos.size();
            for (int i = 0; i < size; i++) {
                SelectPhotoBean selectPhotoBean = selectedPhotos.get(i);
                if (null != selectPhotoBean.imagePath) {
                    if (selectPhotoBean.imagePath.equals(imageUrl)) {
                        if (currentAlbum != null) {
                            // The first entry with a matching path decides the result; when an
                            // album is given, that entry must also belong to it, and later entries
                            // with the same path are not checked.
                            return currentAlbum.equals(selectPhotoBean.albumName);
                        } else {
                            return true;
                        }
                    }

                }
            }
            return false;
        }

        return false;
    }

    public final void resetState() {

        currentAlbum = null;
        lastPosition = 0;
        lastOffset = 0;

    }

    public final void setQualityType(int qualityType) {
        // Every selected photo gets the same quality, which is why getQualityType can read it from
        // the first entry.
        int count = selectedPhotos.size();

        for (int i = 0; i < count; i++) {
            SelectPhotoBean selectPhotoBean = selectedPhotos.get(i);
            selectPhotoBean.qualityType = qualityType;
        }

    }

    public final int getQualityType() {
        if (selectedPhotos.size() > 0) {
            SelectPhotoBean selectPhotoBean = selectedPhotos.get(0);

            return selectPhotoBean.qualityType;
        } else {
            return 0;
        }

    }

    /**
     * 打开相机拍照，照片路径保存在cameraImagePath中.
     *
     * @param act         当前Activity
     * @param requestCode 未使用，请求码固定为100
     */
    @SuppressLint("SimpleDateFormat")
    public static void openCamera(Activity act, int requestCode) {
        // With too little free space the camera is not started and cameraImagePath keeps its old
        // value.
        if (NetworkUtils.hasFreeSpace(500L)) {
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
            String timeStamp = timeStampFormat.format(new Date());
            // The file name has one-second precision, so two shots in the same second get the same
            // path.
            cameraImagePath = StorageUtil.getTempDir() + "/IMG_" + timeStamp + ".jpg";
            File file = new File(cameraImagePath);
            Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
            act.startActivityForResult(intent, 100);
        } else {
            Toast.makeText(act, R.string.msg_sdcard_no_space, Toast.LENGTH_LONG).show();
        }
    }

}
