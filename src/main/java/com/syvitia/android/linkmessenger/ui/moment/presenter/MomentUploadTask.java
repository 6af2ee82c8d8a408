/*
 * Prepares a moment's local images and then asks the SNS module to repost the moment by its client
 * id. computeResult points each qualifying media entry at a copied, rotated or compressed file in
 * the temp directory, refreshes its stored size and marks it with isUpdate. It then saves every
 * marked entry. onResult runs after it and passes the repost outcome, the moment, its media list
 * and a size-change flag to the presenter's view.
 */
package com.syvitia.android.linkmessenger.ui.moment.presenter;

import android.os.Environment;
import android.text.TextUtils;

import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.sns.SnsDbManager;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.FileUtils;

import java.util.List;

public final class MomentUploadTask extends AsyncResultCallable {

    final MomentPresenter presenter;
    /**
     * Becomes true once any processed image's measured size differs from its stored width or
     * height; it is never reset within this task.
     */
    private boolean dimensionsChanged;
    private List<MomentMedia> mediaList;
    private Moment moment;

    public MomentUploadTask(MomentPresenter presenter, Moment moment) {
        super(moment);
        this.dimensionsChanged = false;
        this.presenter = presenter;
    }

    @Override
    protected final Object computeResult(Object momentData) {

        this.moment = (Moment) momentData;
        AccountInfo userInfo = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
        int userId = userInfo.getAccountHelpInfo().getUserId();
        this.mediaList = this.moment.medias;
        if (this.mediaList != null && this.mediaList.size() > 0) {
            int count = this.mediaList.size();
            for (int index = 0; index < count; index++) {
                MomentMedia entry = this.mediaList.get(index);
                // Only types 6 and 2 are processed, and only with external storage mounted and a
                // non-empty file path; other entries stay as they are.
                if ((entry.getType().intValue() == 6 || entry.getType().intValue() == 2) && Environment.getExternalStorageState().equals("mounted") && entry != null && !TextUtils.isEmpty(entry.getFilePath())) {
                    AppLogger.logDebug("SNSPresenter", "submitMoment_qualityType:" + entry.getQualityType());
                    int degree = ImageUtil.readPictureDegree(entry.getFilePath());
                    // An image needing no rotation also gets its original path as urlBig.
                    if (degree == 0) {
                        entry.setUrlBig(entry.getFilePath());
                    }
                    // Format code 1 forces type 6 with quality 0; every other format becomes type
                    // 2.
                    if (StorageUtil.getImageFormat(entry.getFilePath()) == 1) {
                        entry.setType(6);
                        entry.setQualityType(0);
                    } else {
                        entry.setType(2);
                    }
                    String filePath = null;
                    // For quality 1 or type 6, the file is copied when the type is 6 or no
                    // rotation is needed; otherwise a rotated copy is written. All other entries
                    // go through compressImageToTemp, with the flag true for quality 0.
                    if (entry.getQualityType().intValue() == 1 || entry.getType().intValue() == 6) {
                        //存储到本地
                        filePath = StorageUtil.getTempDir() + "/" + entry.getMediaId() + index + userId;
                        if (entry.getType().intValue() == 6 || degree == 0) {
                            if (FileUtils.copyFile(entry.getFilePath(), filePath)) {
                                entry.setFilePath(filePath);
                            } else {
                                filePath = null;
                            }
                        } else if (ImageUtil.rotateImage(degree, entry.getFilePath(), filePath)) {
                            entry.setFilePath(filePath);
                        } else {
                            filePath = null;
                        }
                    } else {
                        filePath = StorageUtil.compressImageToTemp(entry.getFilePath(), entry.getClientId(), entry.getQualityType().intValue() == 0);
                    }
                    // When filePath is null or empty, the entry keeps its path, size and isUpdate
                    // as before; a failed copy or rotation gives null.
                    if (!TextUtils.isEmpty(filePath)) {
                        entry.setFilePath(filePath);
                        int[] size = ImageUtil.getImageSize(filePath);
                        int width = size[0];
                        int height = size[1];
                        if (!(width == entry.getWidth().intValue() && height == entry.getHeigth().intValue())) {
                            entry.setWidth(width);
                            entry.setHeigth(height);
                            this.dimensionsChanged = true;
                        }
                        entry.isUpdate = true;
                    }
                }
            }

            // Saving is a second pass over the list and covers every entry whose isUpdate is true,
            // including ones already true before this task.
            for (int index = 0; index < count; index++) {
                MomentMedia entry = this.mediaList.get(index);
                if (entry.isUpdate) {
                    SnsDbManager.updateMedia(entry);
                }
            }
        }

        // Runs even when no image was processed; the result is true only when the repost call
        // returned 0.
        boolean result = MomentPresenter.isMomentSent(this.moment.getClientId());

        return result;
    }

    @Override
    protected final void onResult(Object compute) {
        boolean result = ((Boolean) compute).booleanValue();
        if (this.presenter.view != null) {
            this.presenter.view.onMediaUploaded(result, this.dimensionsChanged, this.moment, this.mediaList);
        }
    }
}
