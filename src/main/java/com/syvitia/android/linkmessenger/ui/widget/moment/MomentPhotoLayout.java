/*
 * Hosts the new-photo strip that LoadPhotosTask fills with up to five square thumbnails sized to
 * share the screen width. hide resets the layout to an empty, gone state. dismissWithGuide also
 * updates a per-user counter in ConfigManager and empties the static MomentFragment.selectedPhotos
 * list. The fields are package-visible so that the task can set them directly.
 */
package com.syvitia.android.linkmessenger.ui.widget.moment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.moment.MomentFragment;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.module.system.ConfigManager;
import com.syvitia.utils.DisplayUtil;

/**
 * 社区新照片提醒
 */
public class MomentPhotoLayout extends LinearLayout {
    final static String TAG = MomentPhotoLayout.class.getSimpleName();
    // 保存最后加载时间
    public long lastLoadTime = 0L;
    LinearLayout photoContainer;
    ImageView closeImage;
    Context mContext;
    Fragment fragment;
    // 照片间距和照片尺寸
    int photoMargin, photoSize;
    // 最多显示的照片数
    private final int maxPhotos = 5;
    // 是否正在加载新照片
    public boolean loading = false;
    // 标识照片列表是否有改变
    public boolean photosChanged = false;
    boolean loaded = false;

    /**
     * Constructor.
     * 
     * @param topFragment
     */
    public MomentPhotoLayout(Fragment topFragment) {
        super(topFragment.getActivity());
        mContext = topFragment.getActivity();
        fragment = topFragment;
        int displayWidth = DisplayUtil.getScreenWidth();
        photoMargin = (int) mContext.getResources().getDimension(R.dimen.MiniMiddleNargin);
        // Example: with a 1080px screen, 30px left and right insets and a 10px margin, the size is
        // (1080 - 30 - 30 - 4*10) / 5 = 196px.
        photoSize = (displayWidth - (int) mContext.getResources().getDimension(R.dimen.moment_topphoto_left) - (int) mContext.getResources().getDimension(R.dimen.moment_topphoto_right) - photoMargin * (maxPhotos - 1)) / maxPhotos;
        hide();
    }

    /***
     * 隐藏视图 hide the layout
     */
    public final void hide() {
        // Resets lastLoadTime, removes all views and clears loaded, so the next LoadPhotosTask
        // starts from an empty, hidden layout.
        lastLoadTime = 0L;
        setVisibility(GONE);
        this.removeAllViews();
        loaded = false;
    }

    /***
     * 隐藏视图，根据flag判断引导次数
     * 
     * @param hide_action Flag
     */
    public final void dismissWithGuide(boolean hide_action) {
        // The counter changes only after a strip has actually been shown; the cache is cleared and
        // the layout hidden either way.
        if (loaded) {
            int userId = ImCoreProvider.getInstance().getAccountModule().getAccountManager().getAccountHelpInfo().getUserId();
            if (hide_action) {
                int hideTopPhotoCount = ConfigManager.getInstance().getInt("guide_hide_top_photo_count_" + userId, 0);
                // The close button raises the count until it reaches 3, then it stays there: a
                // count of 2 becomes 3.
                if (hideTopPhotoCount < 3) {
                    ConfigManager.getInstance().putInt2("guide_hide_top_photo_count_" + userId, ++hideTopPhotoCount);
                    ConfigManager.getInstance().commitEdits();
                }
            } else {
                int hideTopPhotoCount = ConfigManager.getInstance().getInt("guide_hide_top_photo_count_" + userId, 0);
                // Other dismissals reset the count to 0 only while it is below 3; once 3 is
                // reached, the count is never reset here.
                if (hideTopPhotoCount < 3) {
                    ConfigManager.getInstance().putInt2("guide_hide_top_photo_count_" + userId, 0);
                    ConfigManager.getInstance().commitEdits();
                }
            }
        }
        clearPhotoCache();
        hide();
    }

    /** 清空照片缓存 */
    public final void clearPhotoCache() {
        if (MomentFragment.selectedPhotos != null) {
            MomentFragment.selectedPhotos.clear();
        }
        // Marks the list as changed even when it was null.
        photosChanged = true;
    }

    /***
     * 关闭新照片提醒列表图标设置监听器
     * 
     * @param l   The callback that will run
     */
    public void setOnCloseClickListener(OnClickListener l) {
        // Has no effect until LoadPhotosTask has inflated the strip; when it does apply, it
        // replaces the close listener the task set.
        if (closeImage != null) {
            closeImage.setOnClickListener(l);
        }
    }

}
