/*
 * Shows group avatars in image views. If a composed image already exists on disk at the group's
 * path, it is displayed with rounded corners. Otherwise a default image is shown while a
 * background task downloads up to four member pictures, merges them into one bitmap, saves it at
 * that path and then displays it. The view's tag holds the target path, and the finished image is
 * applied only if the tag still matches, so a view rebound to another group is left alone. The
 * rounded display options are built once and kept in static fields shared by all calls.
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
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.GroupMemberInfo;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.utils.AppContextUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.ScreenUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public final class AvatarUtils {
    /**
     * Corner radius in pixels, computed on first use. Zero means it has not been computed yet.
     */
    private static int defaultRadius = 0;
    private static DisplayImageOptions placeholderOptions = null;
    private static DisplayImageOptions roundedOptions = null;

    /**
     * Builds the options on the first call and returns the same instance afterwards, so the
     * context passed to later calls is ignored. The radius comes from the avatar corner dimension
     * resource, or 4dp converted to pixels when the context is null. Loading, empty-URI and
     * failure placeholders all use the rounded default male image, and bitmaps are decoded as
     * RGB_565 and cached in memory and on disk.
     */
    private static DisplayImageOptions getRoundedOptions(Context context) {
        if (roundedOptions == null) {
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageOnLoading(new RoundedAvatarDrawable(context, R.drawable.ic_contact_default_male));
            builder.showImageForEmptyUri(new RoundedAvatarDrawable(context, R.drawable.ic_contact_default_male));
            builder.showImageOnFail(new RoundedAvatarDrawable(context, R.drawable.ic_contact_default_male));
            builder.cacheInMemory(true);
            builder.cacheOnDisk(true);
            builder.considerExifParams(true);
            DisplayImageOptions.Builder configured = builder.bitmapConfig(Bitmap.Config.RGB_565);
            if (defaultRadius == 0) {
                if (context == null) {
                    defaultRadius = ScreenUtil.dpToPx(4.0f);
                } else {
                    defaultRadius = (int) context.getResources().getDimension(R.dimen.avatar_radius_corners);
                }
            }
            configured.displayer(new RoundedBitmapDisplayer(defaultRadius));
            roundedOptions = configured.build();
        }
        return roundedOptions;
    }

    /**
     * Casts the default contact drawable to BitmapDrawable, so that resource must be a bitmap
     * drawable or the cast throws.
     */
    private static Bitmap getDefaultBitmap(Context context) {
        return ((BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.ic_contact_default)).getBitmap();
    }

    public static interface AvatarCallback {
    }

    /**
     * Same as the four-argument form with a null callback.
     */
    public static void loadAvatar(ImageView view, long groupId, long id) {
        loadAvatar(view, groupId, id, (AvatarCallback) null);
    }

    /**
     * The composed file's path is looked up by group id. If the file exists, it is shown
     * immediately and nothing is rebuilt. Otherwise the default bitmap is shown and a new avatar
     * is composed from the small image URLs of up to 20 members returned by the group manager.
     */
    public static void loadAvatar(ImageView imageView, long groupId, long id, AvatarCallback callback) {
        String avatarPath = CoreManager2.getInstance().getGroupManager().getGroupKeyPath(Long.valueOf(groupId));
        if (FileUtils.fileExists(avatarPath)) {
            if (imageView != null) {
                imageView.setTag(avatarPath);
                ImageLoader.getInstance().displayImage("file://" + avatarPath, imageView, getRoundedOptions(imageView.getContext()));
                return;
            }
            return;
        }
        if (imageView != null) {
            // Tagging the view with the path before starting the async work lets onResult check
            // that the view still belongs to this group.
            imageView.setTag(avatarPath);
            imageView.setImageBitmap(getDefaultBitmap(imageView.getContext()));
        }
        ArrayList arrayList = new ArrayList();
        for (GroupMemberInfo memberInfo : CoreManager2.getInstance().getGroupManager().getGroupMembersMissingAvatar(Long.valueOf(groupId), 20)) {
            arrayList.add(memberInfo.getPcSmallImgUrl());
        }
        loadGroupAvatar(imageView, avatarPath, (List<String>) arrayList, callback);
    }

    /**
     * Same flow as loadAvatar, but the caller supplies the URLs. The urls array is iterated
     * directly, so it must not be null.
     */
    public static void loadAvatarFromUrls(ImageView imageView, long groupId, long id, AvatarCallback callback, String[] urls) {
        String avatarPath = CoreManager2.getInstance().getGroupManager().getGroupKeyPath(Long.valueOf(groupId));
        if (FileUtils.fileExists(avatarPath)) {
            if (imageView != null) {
                imageView.setTag(avatarPath);
                ImageLoader.getInstance().displayImage("file://" + avatarPath, imageView, getRoundedOptions(imageView.getContext()));
                return;
            }
            return;
        }
        if (imageView != null) {
            imageView.setTag(avatarPath);
            imageView.setImageBitmap(getDefaultBitmap(imageView.getContext()));
        }
        List arrayList = new ArrayList();
        for (String url : urls) {
            arrayList.add(url);
        }
        loadGroupAvatar(imageView, avatarPath, arrayList, callback);
    }

    /**
     * Does nothing when imageView is null, so no file is composed without a view. computeResult
     * downloads, combines and saves the bitmaps in a ThreadManager async task, and its returned
     * path is handed to onResult for display.
     */
    private static void loadGroupAvatar(final ImageView imageView, final String cachePath, final List<String> urls, AvatarCallback avatarCallback) {
        if (imageView != null) {
            // Collects the bitmaps to combine. The loop stops once it holds four.
            final ArrayList<Bitmap> arrayList = new ArrayList();
            // The background task uses the application context rather than the view's context.
            final Context appContext = AppContextUtil.getAppContext(imageView.getContext());
            ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {
                Bitmap combined = null;

                // Combines up to four member avatars into one image and saves it to cachePath
                @Override
                public final Object computeResult(Object obj) {
                    String str = null;
                    for (String str2 : urls) {
                        // Empty URLs add the default bitmap. Default and downloaded bitmaps
                        // count alike towards the four-image limit.
                        if (TextUtils.isEmpty(str2)) {
                            Bitmap defaultBitmap = AvatarUtils.getDefaultBitmap(appContext);
                            arrayList.add(defaultBitmap);
                            if (arrayList.size() >= 4) {
                                break;
                            }
                        } else {
                            // Up to three attempts per image
                            int requestCount = 3;
                            Bitmap bitmap;
                            // The counter goes 3 to 2 after the first load and 2 to 1 after the
                            // second, and each of those retries on null. After the third load it
                            // reaches 0 and the loop exits, so at most three loads are made per
                            // URL.
                            do {
                                bitmap = ImageLoader.getInstance().loadImageSync(str2, (ImageSize) null, (DisplayImageOptions) null);
                                requestCount--;
                                if (requestCount <= 0) {
                                    break;
                                }
                            } while (bitmap == null);
                            // A URL whose loads all return null is skipped and does not count
                            // toward the four.
                            if (bitmap != null) {
                                arrayList.add(bitmap);
                                if (arrayList.size() >= 4) {
                                    break;
                                }
                            }
                        }
                    }
                    // With no bitmaps at all, nothing is saved and null is returned, which
                    // onResult ignores.
                    if (!arrayList.isEmpty()) {
                        this.combined = ImageUtil.combineBitmaps(arrayList, 132);
                        // The path is returned only when saving reports success, so a failed write
                        // leaves the view on the default image.
                        if (ImageUtil.saveBitmap(this.combined, cachePath, 80)) {
                            str = cachePath;
                        }
                    }
                    return str;
                }

                @Override
                public final void onResult(Object obj) {
                    String str = (String) obj;
                    // Displays the saved file only if the view's tag still equals the path,
                    // meaning the view has not been rebound to another group since the task
                    // started.
                    if (!TextUtils.isEmpty(str) && imageView != null && str.equals(imageView.getTag().toString())) {
                        ImageLoader.getInstance().displayImage("file://" + str, imageView, AvatarUtils.getRoundedOptions(imageView.getContext()));
                    }
                }
            });
        }
    }
}
