/*
 * Shows a group's avatar as one composite image of member pictures, stored as a file whose path is
 * remembered per group key. loadAvatarWithCallback works out that path. If the file exists, it
 * displays the file through the image loader with rounded options. Otherwise it shows the default
 * avatar while a background task loads up to four member pictures, combines and saves them, then
 * displays the result. The view's tag holds the expected path, so a late result is shown only if
 * the view still expects that file. The rounded options and the corner radius are built once and
 * shared by all calls.
 */
package com.syvitia.android.linkmessenger.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.widget.RoundedAvatarDrawable;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.GroupKeyInfoDao;
import com.syvitia.im.core.dao.GroupMemberInfoDao;
import com.syvitia.im.core.dao.model.GroupKeyInfo;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.module.contact.GroupContactManager;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public final class AvatarLoader {
    /**
     * Corner radius in pixels. 0 means not yet computed; once set, it is never recomputed.
     */
    private static int avatarRadius;
    private static DisplayImageOptions displayOptions = null;
    /**
     * Built on the first getRoundedOptions call. After that, the context passed in no longer
     * changes the result.
     */
    private static DisplayImageOptions cachedOptions = null;

    static DisplayImageOptions getRoundedOptions(Context context) {
        if (cachedOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(new RoundedAvatarDrawable(context, R.drawable.ic_contact_default_male));
            builder.showImageForEmptyUri(new RoundedAvatarDrawable(context, R.drawable.ic_contact_default_male));
            builder.showImageOnFail(new RoundedAvatarDrawable(context, R.drawable.ic_contact_default_male));
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            DisplayImageOptions.Builder configBuilder = builder.bitmapConfig(Bitmap.Config.RGB_565);
            // Without a context the radius falls back to 4 dp converted to pixels. Otherwise it
            // comes from the avatar_radius_corners dimension.
            if (avatarRadius == 0) {
                if (context == null) {
                    avatarRadius = DisplayUtil.dpToPx(4.0F);
                } else {
                    avatarRadius = (int) context.getResources().getDimension(R.dimen.avatar_radius_corners);
                }
            }
            configBuilder.displayer(new RoundedBitmapDisplayer(avatarRadius));
            cachedOptions = configBuilder.build();
        }
        return cachedOptions;
    }

    /**
     * Relies on the default avatar resource being a BitmapDrawable. Its bitmap is used both for
     * direct display and as a tile in the composite.
     */
    static Bitmap getDefaultBitmap(Context context) {
        return ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_contact_default_male)).getBitmap();
    }

    public interface AvatarLoadCallback {

    }

    public static void loadAvatar(ImageView imageView, long groupKey, long gMemberKey) {
        loadAvatarWithCallback(imageView, groupKey, gMemberKey, null);
    }

    /**
     * With a null imageView the path is still resolved and members are still queried, but no task
     * is started, so no composite is created on that call.
     */
    public static void loadAvatarWithCallback(final ImageView imageView, final long groupKey, long gMemberKey, AvatarLoadCallback callback) {
        GroupContactManager contactManager = ImCoreProvider.getInstance().getGroupContactManager();
        // On a hit in memberCachePaths the database is not read. Only a miss queries the group key
        // info and stores the built path.
        String mergePath = contactManager.memberCachePaths.get(groupKey);
        if (TextUtils.isEmpty(mergePath)) {
            GroupKeyInfoDao groupKeyInfoDao = contactManager.core.getDbManager().getUserDaoSession().groupKeyInfoDao;
            WhereCondition groupCondition = GroupKeyInfoDao.Properties.RoomId.eq(groupKey);
            GroupKeyInfo groupKeyInfo = (GroupKeyInfo) QueryBuilder.internalCreate(groupKeyInfoDao).where(groupCondition).build().unique();
            if (groupKeyInfo == null) {
                // Example: group 42 with no key info gives <avatar dir>/42_0. With current member
                // key 7 it gives <avatar dir>/42_7, so a different member key points at a
                // different file and a new composite.
                mergePath = StorageUtil.getAvatarCacheDir() + "/" + groupKey + "_0";
            } else {
                mergePath = StorageUtil.getAvatarCacheDir() + "/" + groupKey + "_" + groupKeyInfo.getCurMemberKey();
            }
            contactManager.memberCachePaths.put(groupKey, mergePath);
        }

        if (FileUtils.fileExists(mergePath)) {
            // 图片文件存在，加载合成图
            if (imageView != null) {
                // The tag records which composite this view now expects; onResult compares the
                // finished path against it.
                imageView.setTag(mergePath);
                ImageLoader.getInstance().displayImage("file://" + mergePath, imageView, AvatarLoader.getRoundedOptions(imageView.getContext()));
            }
        } else {
            if(imageView != null){
                imageView.setTag(mergePath);
                // 加载默认图
                imageView.setImageBitmap(getDefaultBitmap(imageView.getContext()));
            }
            // 获取群成员pc_smallImage
            final List<String> memberImageUrls = new ArrayList<String>();
            GroupContactManager memberManager = ImCoreProvider.getInstance().getGroupContactManager();
            WhereCondition groupCondition = GroupMemberInfoDao.Properties.RoomId.eq(groupKey);
            WhereCondition statusCondition = GroupMemberInfoDao.Properties.ModType.eq(1);
            // Takes at most 20 members of the group with ModType 1. Those with a null or empty
            // PC_SMALL_IMG_URL sort last, so real pictures are tried first.
            List<GroupMemberInfo> groupMemberInfoList = QueryBuilder.internalCreate(memberManager.core.getDbManager().getUserDaoSession().groupMemberInfoDao)
                    .orderRaw("(case when PC_SMALL_IMG_URL is null or PC_SMALL_IMG_URL='' then 1 else 0 end)").limit(20)
                    .where(groupCondition, statusCondition).build().list();
            for(GroupMemberInfo groupMemberInfo : groupMemberInfoList){
                memberImageUrls.add(groupMemberInfo.getPcSmallImgUrl());
            }

            if(imageView != null){
                final ImageView finalImageView = imageView;
                final String finalMergePath = mergePath;
                final List<Bitmap> bitmapList = new ArrayList<Bitmap>();
                final Context appContext = AppUtils.getAppContext(imageView.getContext());
                ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {

                    private Bitmap thumbnail = null;
                    @Override
                    public Object computeResult(Object input) {
                        for (String url : memberImageUrls) {
                            // An empty URL adds the default avatar, and it counts toward the
                            // four-image limit like a downloaded picture.
                            if(TextUtils.isEmpty(url)){
                                Bitmap bitmap  = getDefaultBitmap(appContext);
                                bitmapList.add(bitmap);
                                if(bitmapList.size() >= 4){
                                    break;
                                }
                                continue;
                            }

                            int defCount = 3;
                            Bitmap bitmap  = null;
                            // Each URL gets up to three synchronous load attempts: defCount goes
                            // 2, 1, 0 and the loop stops at 0 or at the first non-null bitmap. A
                            // URL that still fails adds nothing.
                            do {
                                defCount--;
                                //用同步方式
                                bitmap = ImageLoader.getInstance().loadImageSync(url, (ImageSize) null, (DisplayImageOptions) null);
                            }while(defCount > 0&& bitmap == null);
                            if (bitmap != null) {
                                bitmapList.add(bitmap);
                                // 取满四张图，退出循环
                                if(bitmapList.size() >= 4){
                                    break;
                                }
                            }
                        }

                        String result = null;
                        // If no bitmap was collected, or saving fails, result stays null and no
                        // file is written for this path.
                        if (bitmapList.isEmpty() != true) {
                            //合成图片
                            thumbnail = ImageUtil.combineBitmaps(bitmapList, 132);
                            boolean save = ImageUtil.saveBitmap(thumbnail, finalMergePath, 80);
                            if (save) {
                                result = finalMergePath;
                            }
                        }

                        return result;
                    }

                    @Override
                    public void onResult(Object object) {
                        // A null or empty result leaves the default avatar set earlier in place.
                        if(TextUtils.isEmpty((String) object)){
                            return;
                        }
                        // If the view's tag changed while the task ran, for example because the
                        // view was bound to another group, the composite is not shown there. The
                        // saved file is still found on the next load.
                        if(imageView != null && ((String)object).equals(imageView.getTag().toString())){
                            ImageLoader.getInstance().displayImage("file://" + (String) object, finalImageView, AvatarLoader.getRoundedOptions(finalImageView.getContext()));
                        }

                    }
                });
            }
        }
    }
}
