/*
 * Shows a set of photos in a full-screen swipeable pager, built either from plain URL arrays or
 * from a moment's media list, and lets the user save the current photo, forward it, or fetch its
 * original-resolution version. The two factory methods pack URLs, sizes and flags into the
 * fragment arguments; onCreate reads them back, from arguments or saved state, and onCreateView
 * builds the pager through showPhotos and, when a moment id is present, loads the moment in the
 * background to notice deletion. PhotoPagerAdapter loads each page through the shared ImageLoader
 * disk cache, falling back to thumbnails, and writes per-position results into originalStates,
 * smallImageStates and saveFilePaths. downloadOriginal, the more menu and the save task read those
 * arrays at the shared currentIndex. A tap on a photo hands the saved paths and flags to the
 * PhotoActionListener and then pops the back stack, and the destroyed flag set in onDestroy makes
 * late asynchronous callbacks return early.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ImgLoad;
import com.syvitia.android.linkmessenger.model.SaveFileInfo;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.base.Presenter;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentPresenter;
import com.syvitia.android.linkmessenger.ui.moment.presenter.MomentViewAdapter;
import com.syvitia.android.linkmessenger.ui.widget.LoadingRotateView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtil;
import com.syvitia.android.linkmessenger.utils.img.ImageLoadingFlags;
import com.syvitia.android.linkmessenger.utils.img.ImageOptions;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.thread.CustomAsyncTask;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Moment;
import com.syvitia.im.core.dao.model.MomentMedia;
import com.syvitia.im.core.module.sns.MomentModule;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.DefaultAsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.utils.AppLogger;
import com.syvitia.utils.AppUtils;
import com.syvitia.utils.DisplayUtil;
import com.syvitia.utils.FileUtils;
import com.syvitia.utils.NetworkUtils;
import com.syvitia.widget.dialog.ArrayDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Acts as its own pager page listener, so that swiping updates currentIndex, and as the click
 * handler for the save, download-original and more buttons.
 */
public class PhotoBrowserFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private static final String     TAG = "PhotoBrowserFragment";

    private View rootView;
    private HackyViewPager photoPager;
    private RelativeLayout          bottomLayout;
    private TextView                numberText;
    private TextView saveText;
    private View loadingView;
    /**
     * Shows a "downloading" label, a percentage or a "full image" label for the current page only;
     * clicking it calls downloadOriginal for currentIndex.
     */
    TextView downloadText;
    private ImageView moreButton;
    private PhotoPagerAdapter pagerAdapter;

    /**
     * Callback interface for the host. onPhotoResult receives the moment id, the per-position
     * small-copy paths or URLs, whether a save succeeded, and faceFreshResult. close is called
     * when the moment turns out to be deleted or there is nothing to show.
     */
    public static interface PhotoActionListener {
        void onPhotoResult(String momentId, String[] saveFilePaths, boolean saved, boolean faceFreshResult);
        void close();
    }
    /**
     * May stay null; every call site checks it first.
     */
    public PhotoActionListener      listener;
    /**
     * Set in onDestroy. Image loader, async task and presenter callbacks can arrive after the
     * views are gone, so each one checks this flag before touching the UI or the state arrays.
     */
    boolean                         destroyed       = false;
    /**
     * These keys are shared by the factories, onCreate and onSaveInstanceState; renaming one means
     * changing it in all three places, or restored fragments lose that value.
     */
    private static final String     EXTRA_MOMENT_ID   = "extra_moment_id";
    private static final String     EXTRA_PHOTO_INDEX = "extra_photo_index";
    private static final String     EXTRA_PHOTO_URLS  = "extra_photo_urls";
    private static final String     EXTRA_PHOTO_WIDTHS  = "extra_photo_widths";
    private static final String     EXTRA_PHOTO_HEIGHTS  = "extra_photo_heights";
    private static final String     EXTRA_PHOTO_MINURLS  = "extra_photo_minurls";
    private static final String     EXTRA_PHOTO_ORGURLS  = "extra_photo_orgurls";
    private static final String     EXTRA_PHOTO_MORE  = "extra_photo_more";
    private static final String     EXTRA_FACE_FRESH_RESULT  = "extra_face_fresh_result";

    // Per-position state: 1 = downloading, 2 = failed, 3 = available
    int originalStates[];
    /**
     * Set to 3 only once the displayed image, or its out-of-memory retry, has finished loading for
     * that position. It gates the more menu and whether the "full image" label may be offered.
     */
    private int smallImageStates[];
    String saveFilePaths[];
    /**
     * Application context from AppUtils, used to inflate pages and to register saved files with
     * the media store.
     */
    private Context                 mContext;
    /**
     * Becomes true after a save whose copied file exists; reported through finishWithResult.
     */
    private boolean saved = false;
    /**
     * Defaults to true. newInstanceWithMoment never sets it, so moment browsing shows the more
     * button.
     */
    private boolean showMore = true;
    /**
     * Screen width and height taken in onCreate. They size each page, serve as the target size for
     * original downloads, and are the base for the small-copy widths in createSmallImage.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Computed in newInstanceWithMoment, carried through arguments and saved state, and handed
     * back unchanged in onPhotoResult.
     */
    private boolean faceFreshResult;
    String momentId;
    /**
     * Written by loadMoment's background step and read in its onPostExecute on the main thread.
     */
    private Moment moment;
    /**
     * Pager position of the visible page. Download progress and failure UI only update
     * downloadText when the affected position equals this value.
     */
    int currentIndex;
    /**
     * photoUrls, minUrls, orgUrls, photoWidths and photoHeights are parallel and indexed by page
     * position. orgUrls may be null, or may hold null entries for photos that are shown from local
     * files.
     */
    String[] photoUrls;
    private String[] minUrls;
    private String[] orgUrls;
    private int[] photoWidths;
    private int[] photoHeights;
    private List<MomentMedia> mediaList;
    /**
     * Created with the fragment, so it posts to that thread's looper. downloadOriginal uses it to
     * delay applying a copy result.
     */
    Handler mHandler          = new Handler();
    /**
     * Maps a displayed URI to the type of load failure it hit (only out-of-memory is recorded). A
     * page rebuilt later for that URI then uses local-path display options instead of sized ones.
     */
    private Map<String, String> failReasons = new HashMap<>();

    @Override
    protected Presenter createPresenter() {
        // The presenter reports moment deletion and deletion results; both callbacks only act when
        // they concern this fragment's momentId.
        return new MomentPresenter(new MomentViewAdapter() {
            @Override
            public void onMomentDeleted(Moment moment) {
                if (destroyed) {
                    return;
                }
                // Reloading with isDel true stops loadMoment from asking the server again. If the
                // moment is now gone from the local store, the browser closes; if it is still
                // there, only mediaList is refreshed.
                if (moment != null) {
                    if (!TextUtils.isEmpty(momentId)
                            && momentId.equals(moment.getMomentId())) {
                        loadMoment(true);
                    }
                }
            }

            @Override
            public void onDeleteResult(int result, String error, String snsId) {
                if (destroyed) {
                    return;
                }
                // A result for this moment's id shows the "deleted" toast and closes the listener
                // first, then pops this fragment.
                if (!TextUtils.isEmpty(momentId) && momentId.equals(snsId)) {
                    AppLogger.logDebug(TAG, "onSnsObjectDetailFail_" + snsId);
                    ToastUtil.showToastRes(R.string.moment_comments_delete_txt);
                    if (listener != null) {
                        listener.close();
                    }
                    close();
                }
            }
        });
    }

    /**
     * Instantiates a new photo browse fragment.
     * 
     * @param currentIndex
     *            the current item to browse.
     * @param photoUrls
     *            the photo urls to browse
     * @return the fragment
     */
    public static PhotoBrowserFragment newInstanceWithUrls(FragmentActivity activity, int currentIndex, String[] photoUrls, String[] minUrls, boolean isShowMore) {
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        fm.findFragmentByTag(PhotoBrowserFragment.class.getSimpleName());
        // Arguments carry no moment id, orgUrls or sizes, so onCreateView only shows photos, and
        // updateDownloadButton keeps the original-download label hidden.
        PhotoBrowserFragment f = new PhotoBrowserFragment();
        Bundle args = new Bundle();
        args.putInt(EXTRA_PHOTO_INDEX, currentIndex);
        args.putStringArray(EXTRA_PHOTO_URLS, photoUrls);
        args.putStringArray(EXTRA_PHOTO_MINURLS, minUrls);
        args.putBoolean(EXTRA_PHOTO_MORE, isShowMore);
        f.setArguments(args);
        android.support.v4.app.FragmentTransaction trans = fm.beginTransaction();
        // Added without a back stack entry into the moment photo container.
        trans.add(R.id.moment_photo_browse_view, f, PhotoBrowserFragment.class.getSimpleName());
        // Commits even if the activity state was already saved; in that case the transaction may
        // be lost on restore.
        trans.commitAllowingStateLoss();
        return f;
    }

    @SuppressLint("ResourceAsColor")
    public static PhotoBrowserFragment newInstanceWithMoment(FragmentActivity activity, String momentId, String guid, List<MomentMedia> mediaList, int currentIndex, boolean isSmall) {
        // Becomes true at the first remote media whose imgShowUrl equals its small URL while its
        // big URL is already in the disk cache. Once it is true, later media are not checked.
        boolean faceFreshResult = false;
        String userName = ImCoreProvider.getInstance().getAccountModule().getUserName();
        android.support.v4.app.FragmentManager fm = activity.getSupportFragmentManager();
        fm.findFragmentByTag(PhotoBrowserFragment.class.getSimpleName());
        PhotoBrowserFragment f = new PhotoBrowserFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_MOMENT_ID, momentId);
        args.putInt(EXTRA_PHOTO_INDEX, currentIndex);
        // A null or empty list leaves only the id and index in the arguments. onCreate then keeps
        // the fragment open because momentId is set, and showPhotos shows the "get photo failure"
        // toast because photoUrls is null.
        if (mediaList != null && mediaList.size() > 0) {
            int[] widths = new int[mediaList.size()];
            int[] heights = new int[mediaList.size()];
            String[] photoUrls = new String[mediaList.size()];
            String[] thumbnailUrls = new String[mediaList.size()];
            String[] orgUrls = null;
            for (int i = 0; i < mediaList.size(); i++) {
                MomentMedia media = mediaList.get(i);
                // In small mode every page shows the local file, with no thumbnail and no original
                // URL.
                if (isSmall) {
                    photoUrls[i] = "file://" + media.getFilePath();
                } else {
                    // A media item stored locally for this user and guid is shown from its file,
                    // with the remote small URL as its thumbnail.
                    if (ImCoreProvider.getInstance().getMomentModule().isLocalImage(userName, guid, media.getFilePath())) {
                        photoUrls[i] = "file://" + media.getFilePath();
                        thumbnailUrls[i] = media.getUrlSmall();
                    } else {
                        // Created lazily on the first remote item. If every item is local it stays
                        // null and no original download is offered; in a mixed list the local
                        // positions keep null entries.
                        if (orgUrls == null) {
                            orgUrls = new String[mediaList.size()];
                        }
                        photoUrls[i] = media.getUrlBig();
                        orgUrls[i] = media.getUrlOriginal();
                        thumbnailUrls[i] = media.getUrlSmall();
                        if (!faceFreshResult && !TextUtils.isEmpty(media.imgShowUrl)) {
                            File imgFile = ImageLoader.getInstance().getDiskCache()
                                    .get(media.getUrlBig());
                            if (media.imgShowUrl.equals(media.getUrlSmall()) && imgFile.exists()) {
                                faceFreshResult = true;
                            }
                        }
                    }
                }
                // Sizes are recorded for every item whatever its source; the adapter uses them
                // only when their length matches the URL array.
                widths[i] = media.getWidth();
                heights[i] = media.getHeigth();
            }
            args.putIntArray(EXTRA_PHOTO_WIDTHS, widths);
            args.putIntArray(EXTRA_PHOTO_HEIGHTS, heights);
            args.putStringArray(EXTRA_PHOTO_URLS, photoUrls);
            args.putStringArray(EXTRA_PHOTO_MINURLS, thumbnailUrls);
            args.putStringArray(EXTRA_PHOTO_ORGURLS, orgUrls);
            args.putBoolean(EXTRA_FACE_FRESH_RESULT, faceFreshResult);
        }
        f.setArguments(args);

        // The container view is made visible before the fragment is added into it.
        activity.findViewById(R.id.fragment_photo_browse_view)
                .setVisibility(View.VISIBLE);
        android.support.v4.app.FragmentTransaction trans = fm.beginTransaction();
        trans.add(R.id.fragment_photo_browse_view, f, PhotoBrowserFragment.class.getSimpleName());
        // The back stack entry lets close pop this fragment with popBackStackImmediate.
        trans.addToBackStack((String) null);
        trans.setCustomAnimations(R.anim.zoomin,
                R.anim.zoomin);
        // The zoom-in animation is set for the operations that follow it in this transaction.
        trans.show(f);
        trans.commitAllowingStateLoss();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads arguments on first creation and saved state on recreation, using the same keys in
        // both paths.
        mContext = AppUtils.getAppContext(getActivity());
        // A null savedInstanceState means first creation; otherwise onSaveInstanceState wrote the
        // same keys earlier.
        if (savedInstanceState == null) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                momentId = bundle.getString(EXTRA_MOMENT_ID);
                currentIndex = bundle.getInt(EXTRA_PHOTO_INDEX, 0);
                photoUrls = bundle.getStringArray(EXTRA_PHOTO_URLS);
                minUrls = bundle.getStringArray(EXTRA_PHOTO_MINURLS);
                orgUrls = bundle.getStringArray(EXTRA_PHOTO_ORGURLS);
                photoWidths = bundle.getIntArray(EXTRA_PHOTO_WIDTHS);
                photoHeights = bundle.getIntArray(EXTRA_PHOTO_HEIGHTS);
                // Falls back to true when the key is missing, which is the case for moment-based
                // instances.
                showMore = bundle.getBoolean(EXTRA_PHOTO_MORE, true);
                faceFreshResult = bundle.getBoolean(EXTRA_FACE_FRESH_RESULT);
            }
        } else {
            momentId = savedInstanceState.getString(EXTRA_MOMENT_ID);
            currentIndex = savedInstanceState.getInt(EXTRA_PHOTO_INDEX, 0);
            photoUrls = savedInstanceState.getStringArray(EXTRA_PHOTO_URLS);
            minUrls = savedInstanceState.getStringArray(EXTRA_PHOTO_MINURLS);
            orgUrls = savedInstanceState.getStringArray(EXTRA_PHOTO_ORGURLS);
            photoWidths = savedInstanceState.getIntArray(EXTRA_PHOTO_WIDTHS);
            photoHeights = savedInstanceState.getIntArray(EXTRA_PHOTO_HEIGHTS);
            showMore = savedInstanceState.getBoolean(EXTRA_PHOTO_MORE, true);
            faceFreshResult = savedInstanceState.getBoolean(EXTRA_FACE_FRESH_RESULT);
        }
        // Without a moment id or any URL there is nothing to show: toast, notify the listener if
        // one is already set, and pop the back stack during creation.
        if (TextUtils.isEmpty(momentId) && photoUrls == null) {
            ToastUtil.showToastRes(R.string.dynamic_get_photo_failure);
            if (listener != null) {
                listener.close();
            }
            close();
        } else {
            // Screen size is read once here, and the view and download code rely on it being set
            // before onCreateView runs.
            imageWidth = DisplayUtil.getScreenWidth();
            imageHeight = DisplayUtil.getScreenHeight();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied.
        rootView = inflater.inflate(R.layout.fragment_moment_photo_broswer, null);
        photoPager = (HackyViewPager) rootView.findViewById(R.id.moment_photo_pager);
        loadingView = rootView.findViewById(R.id.moment_photo_loading_view);
        downloadText = (TextView) rootView.findViewById(R.id.moment_photo_downimg_txt);
        saveText = (TextView) rootView.findViewById(R.id.moment_photo_save_txt);
        moreButton = (ImageView) rootView.findViewById(R.id.moment_photo_more_Img);
        numberText = (TextView) rootView.findViewById(R.id.moment_photo_number_txt);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.moment_photo_bottom_layout);
        downloadText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // Both status views start hidden; updateDownloadButton and the page callbacks decide later
        // whether to show downloadText.
        downloadText.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        if (showMore) {
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        // Hides the title bar provided by the base fragment while browsing.
        setTitleBarVisible(false);
        // Photos are shown right away in both cases; with a moment id the moment is also loaded,
        // so a deleted moment closes the browser.
        if (TextUtils.isEmpty(momentId)) {
            showPhotos();
        } else {
            showPhotos();
            loadMoment(false);
        }
        return rootView;
    }

    /**
     * Reads the moment from the local store on a background thread. On the main thread, a missing
     * moment with isDel false and a logged-in user triggers getSnsObjectDetail. Any return other
     * than 0, and every missing-moment case when isDel is true or the user is logged out, closes
     * the browser with the "deleted" toast. A 0 return leaves it open for the presenter callbacks
     * to settle.
     */
    final void loadMoment(final boolean isDel) {
        CustomAsyncTask<Integer, Integer, Boolean> task = new CustomAsyncTask() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Boolean doInBackground(Object[] args) {
                MomentModule module = ImCoreProvider.getInstance().getMomentModule();
                moment = module.momentStore.getMomentDetail(momentId);
                return true;
            }

            @Override
            protected void onPostExecute(Object result) {
                super.onPostExecute((Boolean) result);
                if (destroyed) {
                    return;
                }
                if (moment == null) {
                    int result2 = -1;
                    // result2 starts at -1, so skipping the server request counts as a failure and
                    // closes the browser.
                    if (!isDel && ImCoreProvider.getInstance().getLoginModule().isLogined()) {
                        result2 = ImCoreProvider.getInstance().getMomentModule().getSnsObjectDetail(momentId);
                    }
                    if (result2 != 0) {
                        ToastUtil.showToastRes(R.string.moment_comments_delete_txt);
                        if (listener != null) {
                            listener.close();
                        }
                        close();
                    }
                } else {
                    mediaList = moment.medias;
                }

            }
        };

        // Runs on the shared thread pool when NetworkUtils reports executor support, otherwise
        // through plain execute.
        if (NetworkUtils.isExecutorSupported()) {
            task.executeOnExecutor(CustomAsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }
    }

    /**
     * Builds the per-position state arrays, pre-marks originals already on disk as 3, then
     * installs the adapter and shows the page counter.
     */
    private void showPhotos() {
        if (photoUrls == null) {
            ToastUtil.showToastRes(R.string.dynamic_get_photo_failure);
        } else {
            // All three arrays start at 0 or null and have one entry per photo URL; every later
            // index into them relies on this length.
            originalStates = new int[photoUrls.length];
            smallImageStates = new int[photoUrls.length];
            saveFilePaths = new String[photoUrls.length];
            if (orgUrls != null) {
                // Iterates over orgUrls.length and indexes photoUrls with the same position, which
                // matches when both came from the same media list.
                for (int position = 0; position < orgUrls.length; position++) {
                    String orgUrl = orgUrls[position];
                    if (!TextUtils.isEmpty(orgUrl)) {
                        String photoUrl = photoUrls[position];
                        // When the original URL equals the big URL, the original counts as
                        // available only if downloadOriginal's copy exists. Example: cache file
                        // name "abc" means <images cache dir>/abcorg is checked.
                        if (orgUrl.equals(photoUrl)) {
                            File file = ImageLoader.getInstance().getDiskCache().get(photoUrl);
                            if (file != null && file.exists()) {
                                if (FileUtils.fileExists(getOrgFilePath(file.getName()))) {
                                    originalStates[position] = 3;
                                }
                            }
                        } else {
                            // A separate original URL only needs its own disk cache entry.
                            File file = ImageLoader.getInstance().getDiskCache().get(orgUrl);
                            if (file != null && file.exists()) {
                                originalStates[position] = 3;
                            }
                        }
                    }
                }
            }
            // The adapter keeps references to these same arrays, so it and the fragment see the
            // same data.
            pagerAdapter = new PhotoPagerAdapter(orgUrls, photoUrls, minUrls, photoWidths, photoHeights);
            photoPager.setAdapter(pagerAdapter);
            photoPager.setOnPageChangeListener(this);
            // Jumps to currentIndex and updates the counter and the download label.
            refreshPage();
            // The counter is one-based: currentIndex 2 of 5 photos shows "3/5".
            numberText.setText((currentIndex + 1) + "/"
                            + pagerAdapter.getCount());
        }
    }

    /**
     * Keeps the pager, the counter and downloadText consistent with currentIndex; it is called
     * after showPhotos and on every page selection.
     */
    private void refreshPage() {
        if (!destroyed) {
            // An index outside the URL range leaves the pager on its current item.
            if (currentIndex >= 0 && currentIndex < photoUrls.length) {
                photoPager.setCurrentItem(currentIndex);
            }
            numberText.setText((currentIndex + 1) + "/"
                            + pagerAdapter.getCount());
            updateDownloadButton(currentIndex);
        }
    }


    @Override
    @SuppressLint("ResourceAsColor")
    public void onResume() {
        super.onResume();
        // Re-evaluates the download label for the visible page on every resume, and paints the
        // status bar black when the host is a BaseActivity.
        updateDownloadButton(currentIndex);
        FragmentActivity activity = getHostActivity();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).setStatusBarColor(R.color.black);
        }
    }


    @Override
    public void onDestroy() {
        // Set before the superclass teardown, so callbacks that run during or after it return
        // early.
        destroyed = true;
        super.onDestroy();
    }

    /**
     * Opens a list dialog whose item positions match the array: 0 saves, 1 forwards, 2 cancels.
     */
    private void showMoreMenu(View view) {
        final FragmentActivity activity = getHostActivity();
        if (activity != null) {
            final String[] items = new String[] { getString(R.string.photo_txt_save),
                    getString(R.string.moments_post_friend_txt),
                    getString(R.string.btn_cancel) };
            String title = null;
            ArrayDialog arrayDlg = new ArrayDialog(activity, items);
            AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent,
                        final View view, final int position, long id) {
                    switch (position) {
                    case 0:
                        saveToGallery();
                        break;
                        case 1:
                            int type = 0;
                            String filePath = null;
                            // Forwarding prefers the original (type 1) when it is marked available
                            // and its URL is non-empty; otherwise it uses the displayed URL with
                            // type 0.
                            if (originalStates[currentIndex] == 3 && orgUrls != null
                                    && !TextUtils.isEmpty(orgUrls[currentIndex])) {
                                filePath = orgUrls[currentIndex];
                                type = 1;
                            } else {
                                filePath = photoUrls[currentIndex];
                            }
                            if (filePath == null) {
                                filePath = "";
                            }
                            File forwardFile;
                            if (filePath.indexOf("file://") == -1) {
                                forwardFile = ImageLoader.getInstance().getDiskCache().get(filePath);
                            } else {
                                forwardFile = new File(filePath.replace("file://", ""));
                            }
                            if (forwardFile != null && forwardFile.exists()) {
                                ForwardActivity.startForwardImage(activity, -1,
                                        forwardFile.getPath(), type);
                            } else {
                                // If the chosen image file is missing, the cached thumbnail is
                                // forwarded instead with type 0; when that is missing too, a
                                // failure toast is shown.
                                if (minUrls != null && !TextUtils.isEmpty(minUrls[currentIndex])) {
                                    forwardFile = ImageLoader.getInstance().getDiskCache().get(minUrls[currentIndex]);
                                    if (forwardFile.exists()) {
                                        ForwardActivity.startForwardImage(activity, -1,
                                                forwardFile.getPath(), 0);
                                    } else {
                                        ToastUtil.showToastRes(R.string.chat_forward_image_failure);
                                    }
                                } else {
                                    ToastUtil.showToastRes(R.string.chat_forward_image_failure);
                                }
                            }
                            break;
                    case 2:
                        break;
                    default:
                        break;
                    }
                }

            };
            DialogUtils.showListDialog(activity, title, arrayDlg, listener).show();
        }
    }

    /**
     * Copies the best cached image of the current page into the app storage directory in the
     * background and reports the outcome with a toast.
     */
    private void saveToGallery() {
        // The storage checks run in order, each with its own toast, and any failure returns before
        // the save button is disabled.
        if (currentIndex < 0 || currentIndex > photoUrls.length) {
            ToastUtil.showToastRes(R.string.photo_msg_save_fail);
            return;
        }
        if (!NetworkUtils.isSdCardMounted()) {
            ToastUtil.showToastRes(R.string.msg_unmounted_sd);
            return;
        }
        if (!NetworkUtils.hasEnoughSpace(500L)) {
            ToastUtil.showToastRes(R.string.msg_sdcard_no_space);
            return;
        }
        if (!FileUtils.fileExists(StorageUtil.getAppDir())) {
            ToastUtil.showToastRes(R.string.link_sd_damage_add_txt);
            return;
        }
        // Disabled until onResult runs; if the fragment is destroyed first, onResult returns
        // before re-enabling it.
        saveText.setEnabled(false);
        ThreadManager.getInstance().addAsyncTask(new AsyncResultThread() {

            private Bitmap bitmap        = null;
            // fileName and imagePath are written on the worker thread and read in onResult.
            private String fileName        = null;
            private String imagePath    = null;

            @Override
            protected Object computeResult(Object data) {
                return saveImage(data);
            }

            // Picks the source the same way forwarding does: the original when marked available,
            // else the displayed URL, else the cached thumbnail. It returns false when none of
            // these files exists.
            private Boolean saveImage(Object data) {
                boolean success = false;
                try {
                    String imageUri;
                    if (originalStates[currentIndex] == 3 && orgUrls != null
                            && !TextUtils.isEmpty(orgUrls[currentIndex])) {
                        imageUri = orgUrls[currentIndex];
                    } else {
                        imageUri = photoUrls[currentIndex];
                    }
                    File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    if (!file.exists()) {
                        if (minUrls != null && !TextUtils.isEmpty(minUrls[currentIndex])) {
                            file = ImageLoader.getInstance().getDiskCache().get(minUrls[currentIndex]);
                            if (!file.exists()) {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    }
                    // The copy keeps the cache file name and adds an extension from the detected
                    // format: 1 gives ".gif", 2 gives ".png", anything else ".jpg".
                    fileName = file.getName();
                    int imageFormat = StorageUtil.getImageFormat(file.getPath());
                    if (imageFormat == 1) {
                        fileName += ".gif";
                    } else if (imageFormat == 2) {
                        fileName += ".png";
                    } else {
                        fileName += ".jpg";
                    }
                    File newFile = new File(StorageUtil.getAppStorageDir(), fileName);
                    success = FileUtils.copyFile(file, newFile);
                    // The media store call runs whatever copyFile returned, and imagePath is set
                    // either way; onResult checks that the file exists.
                    StorageUtil.insertImageToMediaStore(mContext, newFile.getAbsolutePath());
                    imagePath = newFile.getAbsolutePath();
                } catch (OutOfMemoryError e) {
                    // 超出最大内存
                    AppLogger.logError(TAG, e.getMessage());
                    success = false;
                } catch (Exception e) {
                    AppLogger.logError(TAG, e.getMessage());
                    success = false;
                }
                return success;
            }

            @Override
            protected void onResult(Object result_) {
                // Success needs both a true result and an existing file at imagePath. On failure,
                // low storage gets its own toast before the generic failure toast.
                final Boolean result = (Boolean) result_;
                if (destroyed) {
                    return;
                }
                saveText.setEnabled(true);
                if (result && FileUtils.fileExists(imagePath)) {
                    // The success message is the "saved" string formatted with the sdcard label
                    // plus a fixed folder path.
                    String toastTxt = String.format(getResources().getString(R.string.photo_msg_save_success)
                            , getString(R.string.sdcard) + "/LINK Messenger/LINK Messenger/");
                    ToastUtil.showToast(toastTxt);
                    saved = true;
                } else {
                    if (!NetworkUtils.hasEnoughSpace(500L)) {
                        ToastUtil.showToastRes(R.string.msg_sdcard_no_space);
                        return;
                    }
                    ToastUtil.showToastRes(R.string.photo_msg_save_fail);
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int index) {
        // Updates the shared index first, since refreshPage and every download callback compare
        // against it.
        currentIndex = index;
        refreshPage();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Mirrors the keys read in onCreate. The state arrays are not saved; showPhotos rebuilds
        // them from the disk cache.
        outState.putString(EXTRA_MOMENT_ID, momentId);
        outState.putInt(EXTRA_PHOTO_INDEX, currentIndex);
        outState.putStringArray(EXTRA_PHOTO_URLS, photoUrls);
        outState.putStringArray(EXTRA_PHOTO_MINURLS, minUrls);
        outState.putStringArray(EXTRA_PHOTO_ORGURLS, orgUrls);
        outState.putIntArray(EXTRA_PHOTO_WIDTHS, photoWidths);
        outState.putIntArray(EXTRA_PHOTO_HEIGHTS, photoHeights);
        outState.putBoolean(EXTRA_PHOTO_MORE, showMore);
        outState.putBoolean(EXTRA_FACE_FRESH_RESULT, faceFreshResult);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.moment_photo_save_txt:
            saveToGallery();
            break;
        case R.id.moment_photo_downimg_txt:
            // Starts the original download for the visible page and records a statistics event.
            downloadOriginal(currentIndex);
            StatisticsAgent.getInstance().onEvent("01060203");
            break;
        case R.id.moment_photo_more_Img:
            // The menu opens when the displayed image or the original is loaded, or when a
            // thumbnail URL exists. With minUrls null and nothing loaded, the click does nothing.
            if (smallImageStates[currentIndex] == 3
                    || originalStates[currentIndex] == 3) {
                showMoreMenu(v);
            } else if (minUrls != null) {
                if (!TextUtils.isEmpty(minUrls[currentIndex])) {
                    showMoreMenu(v);
                } else {
                    ToastUtil.showToastRes(R.string.chat_forward_image_failure);
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Fetches the original of one page and moves its state from 0 or 2 to 1, then to 3 on success
     * or 2 on failure. It returns at once while the state is 1 or 3, or before showPhotos has
     * built the state arrays, and it expects orgUrls to be non-null.
     */
    private void downloadOriginal(final int position) {
        if (originalStates == null || originalStates[position] == 1
                || originalStates[position] == 3) {
            return;
        }
        AppLogger.logDebug(TAG, "downOriginalImage_position:" + position);
        // Marked as downloading before any branch, so further clicks and updateDownloadButton
        // calls ignore this position until a result arrives.
        originalStates[position] = 1;
        String orgUrl = orgUrls[position];
        String photoUrl = photoUrls[position];
        if (TextUtils.isEmpty(orgUrl)) {
            if (position == currentIndex) {
                downloadText.setVisibility(View.GONE);
            }
        } else if (photoUrl.equals(orgUrl)) {
            if (position == currentIndex) {
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText(R.string.profile_msg_downloading);
            }
            // The big image is the original: copy the cached file to the original path
            ThreadManager.getInstance().addAsyncTask(new AsyncResultThread(position) {

                // Taken when the task object is created on the calling thread, so it covers
                // queueing and the copy.
                private long startTime = System.currentTimeMillis();

                @Override
                protected Object computeResult(Object data) {
                    boolean result = false;
                    if (destroyed) {
                        return false;
                    }
                    // The position comes from the value passed to the task's constructor.
                    int position = (Integer) data;
                    File file = ImageLoader.getInstance().getDiskCache().get(photoUrls[position]);
                    if (!file.exists()) {
                        result = false;
                    } else {
                        String newPath = getOrgFilePath(file.getName());
                        result = FileUtils.copyPath(file.getPath(), newPath);
                    }
                    return result;
                }

                @Override
                protected void onResult(Object result) {
                    if (destroyed) {
                        return;
                    }
                    long curTime = System.currentTimeMillis();
                    long halfTime = 0;
                    // A copy finishing in 120 ms has its result applied 300 ms later; one taking
                    // 450 ms is applied with no delay.
                    if (curTime - startTime < 300) {
                        halfTime = 300;
                    }
                    final boolean fResult = (Boolean) result;
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            boolean result = fResult;
                            if (!result) {
                                originalStates[position] = 2;
                                if (position == currentIndex) {
                                    downloadText.setVisibility(View.VISIBLE);
                                    downloadText
                                            .setText(R.string.chat_photo_btn_fullimage);
                                    ToastUtil
                                            .showToastRes(R.string.down_big_picture_failure);
                                }
                            } else {
                                originalStates[position] = 3;
                                if (position == currentIndex) {
                                    downloadText.setVisibility(View.GONE);
                                }
                            }
                        }
                    }, halfTime);
                }
            });
        } else {
            // Each failed storage check resets the state to 0 and clears the shared loading flag
            // for the URL, so a later call can start over.
            if (!NetworkUtils.isSdCardMounted()) {
                ToastUtil.showToastRes(R.string.msg_unmounted_sd);
                ImageLoadingFlags.getInstance().clearLoading(orgUrl);
                originalStates[position] = 0;
                return;
            }
            if (!NetworkUtils.hasEnoughSpace(500L)) {
                ToastUtil.showToastRes(R.string.msg_sdcard_no_space);
                ImageLoadingFlags.getInstance().clearLoading(orgUrl);
                originalStates[position] = 0;
                return;
            }
            if (!FileUtils.fileExists(StorageUtil.getAppDir())) {
                ToastUtil.showToastRes(R.string.link_sd_damage_add_txt);
                ImageLoadingFlags.getInstance().clearLoading(orgUrl);
                originalStates[position] = 0;
                return;
            }
            if (position == currentIndex) {
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText(R.string.profile_msg_downloading);
            }
            // Loads the original at screen size with no scale type. Progress and results are
            // mapped back to positions through getPositionsByUrl, because several positions can
            // share one original URL.
            DisplayImageOptions options = ImageOptions.getInstance().buildPhotoOptions(true, ImageScaleType.NONE);
            ImageLoader.getInstance().loadImage(orgUrl, new ImageSize(imageWidth, imageHeight), options, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The shared flag lets a page that is rebuilt later see the download in progress
                // and rejoin it from its onLoadingComplete.
                ImageLoadingFlags.getInstance().markLoading(imageUri);
                int[] positions = getPositionsByUrl(imageUri);
                if (positions != null) {
                    for (int i = 0, j = positions.length; i < j; i++) {
                        int position = positions[i];
                        AppLogger.logDebug(TAG, "downOriginalImage_onLoadingStarted_position:" + position);
                        // Only the current page, and only while it is still marked downloading,
                        // shows the label; the loop stops at the first such match.
                        if (position == currentIndex && originalStates[position] == 1) {
                            downloadText.setVisibility(View.VISIBLE);
                            downloadText.setText(R.string.profile_msg_downloading);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (destroyed) {
                    return;
                }
                int[] positions = getPositionsByUrl(imageUri);
                if (positions != null) {
                    for (int i = 0, j = positions.length; i < j; i++) {
                        int position = positions[i];
                        AppLogger.logDebug(TAG, "downOriginalImage_onLoadingFailed_position:" + position);
                        // Every position sharing the URL is marked failed, the toast appears only
                        // for the visible one, and the failure is counted and reported to the
                        // presenter.
                        originalStates[position] = 2;
                        if (position == currentIndex) {
                            downloadText.setVisibility(View.VISIBLE);
                            downloadText
                                    .setText(R.string.chat_photo_btn_fullimage);
                            ToastUtil.showToastRes(R.string.down_big_picture_failure);
                        }
                    }
                    StatisticsAgent.getInstance().onEvent("01060204");
                    ((MomentPresenter) getPresenter()).reportImageLoadFailure(imageUri, failReason);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (destroyed) {
                    return;
                }
                int[] positions = getPositionsByUrl(imageUri);
                if (positions != null) {
                    for (int i = 0, j = positions.length; i < j; i++) {
                        int position = positions[i];
                        AppLogger.logDebug(TAG, "downOriginalImage_onLoadingCancelled_position:" + position);
                        // A cancelled load can still leave a complete file in the disk cache; that
                        // case counts as success.
                        File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                        if (file != null && file.exists()) {
                            originalStates[position] = 3;
                            if (position == currentIndex) {
                                downloadText.setVisibility(View.GONE);
                            }
                            // With getItemPosition returning POSITION_NONE this rebuilds every
                            // page, and instantiateItem then shows the original for positions
                            // marked 3.
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            originalStates[position] = 2;
                            if (position == currentIndex) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadText.setText(R.string.chat_photo_btn_fullimage);
                                ToastUtil.showToastRes(R.string.down_big_picture_failure);
                            }
                        }
                    }
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (destroyed) {
                    return;
                }
                int[] positions = getPositionsByUrl(imageUri);
                if (positions != null) {
                    for (int i = 0, j = positions.length; i < j; i++) {
                        int position = positions[i];
                        AppLogger.logDebug(TAG, "downOriginalImage_onLoadingCancelled_position:" + position);
                        // Completion is judged by the disk cache file rather than the bitmap; if
                        // the file is missing the position is marked failed.
                        File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                        if (file != null && file.exists()) {
                            originalStates[position] = 3;
                            if (position == currentIndex) {
                                downloadText.setVisibility(View.GONE);
                            }
                            pagerAdapter.notifyDataSetChanged();
                        } else {
                            originalStates[position] = 2;
                            if (position == currentIndex) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadText.setText(R.string.chat_photo_btn_fullimage);
                                    ToastUtil.showToastRes(R.string.down_big_picture_failure);
                            }
                        }
                    }
                }
            }
        }, new ImageLoadingProgressListener() {

            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                if (destroyed) {
                    return;
                }
                int[] positions = getPositionsByUrl(imageUri);
                if (positions != null) {
                    for (int i = 0, j = positions.length; i < j; i++) {
                        int position = positions[i];
                        // Integer progress becomes a rounded percentage: 512 of 2048 bytes gives
                        // 25, shown as "25%".
                        int cur = Math.round(100.0f * current / total);
                        AppLogger.logDebug(TAG, "onProgressUpdate_org_" + "position:" + position + ",cur:" + cur);
                        if (position == currentIndex) {
                            if (originalStates[position] == 1) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadText.setText(cur + "%");
                            }
                        }
                    }
                }
            }
        });
        }
    }

    /**
     * Writes a scaled-down copy of a loaded moment image next to the cached file
     * and records it in saveFilePaths.
     */
    private void createSmallImage(int position, Bitmap bitmap, File file) {
        // Only moment photos loaded from remote URLs get a small copy. URL-only browsing, local
        // files, and null or recycled bitmaps return at once.
        if (destroyed || photoUrls == null || TextUtils.isEmpty(momentId) || bitmap == null
                || bitmap.isRecycled() || photoUrls[position].startsWith("file://")) {
            return;
        }
        // The copy sits beside the cache file with "_small" appended; if it already exists it is
        // recorded and nothing is rewritten.
        String smallPath = file.getPath() + "_small";
        if (FileUtils.fileExists(smallPath)) {
            if (TextUtils.isEmpty(saveFilePaths[position])) {
                saveFilePaths[position] = "file://" + smallPath;
            }
            return;
        }
        // Until a small copy is written, the position reports its remote big URL to the listener.
        if (!photoUrls[position].startsWith("file://") && TextUtils.isEmpty(saveFilePaths[position])) {
            saveFilePaths[position] = photoUrls[position];
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int smallWidth = imageWidth;
        int smallHeight;
        // A single photo uses the full screen width, or 80% for portrait images, and is skipped
        // when either side is under a third of the screen width. On a 1080 screen, 2000x3000 gives
        // width 864 and height 864*3000/2000 = 1296, with height at least 360.
        if (photoUrls.length == 1) {
            if (width < imageWidth / 3 || height < imageWidth / 3) {
                return;
            }
            if (height > width) {
                smallWidth = (int) (imageWidth * 0.8);
            }
            smallHeight = smallWidth * height / width;
            if (smallHeight < imageWidth / 3) {
                smallHeight = imageWidth / 3;
            }
        } else if (photoUrls.length != 2 && photoUrls.length != 4) {
            if (bitmap.getWidth() <= imageWidth / 3) {
                return;
            }
            smallWidth = (int) (imageWidth * 0.4);
            smallHeight = smallWidth * height / width;
        } else {
            if (width <= imageWidth / 2) {
                return;
            }
            smallWidth = (int) (imageWidth * 0.6);
            smallHeight = smallWidth * height / width;
        }
        // Only the width is capped at 1024; smallHeight keeps the value computed from the uncapped
        // width.
        if (smallWidth > 1024) {
            smallWidth = 1024;
        }
        AppLogger.logDebug(TAG, "createSmallImage_ImageWidth:" + width + ",imageHeight:" + height
                + ",smallWidth:" + smallWidth + ",smallHeight:" + smallHeight);
        SaveFileInfo info = new SaveFileInfo();
        info.position = position;
        info.bitmap = bitmap;
        info.orgFilePath = file.getPath();
        info.saveFilePath = smallPath;
        info.width = smallWidth;
        info.height = smallHeight;
        // Encoding runs on a worker thread with a snapshot of position, bitmap, paths and size.
        // GIFs (format 1) are skipped, PNG sources stay PNG, and everything else is written as
        // JPEG.
        ThreadManager.getInstance().addAsyncTask(new DefaultAsyncResultThread(info) {

            @Override
            public Object computeResult(Object data) {
                SaveFileInfo saveInfo = (SaveFileInfo) data;
                if (destroyed) {
                    return false;
                }
                int imageFormat = StorageUtil.getImageFormat(saveInfo.orgFilePath);
                if (imageFormat == 1) {
                    return false;
                }
                boolean written;
                if (imageFormat == 2) {
                    written = ImageUtil.saveScaledPng(saveInfo.bitmap, saveInfo.saveFilePath, saveInfo.width, saveInfo.height);
                } else {
                    written = ImageUtil.saveScaledJpeg(saveInfo.bitmap, saveInfo.saveFilePath, saveInfo.width, saveInfo.height);
                }
                if (!written) {
                    return false;
                }
                // The small copy is not smaller than the original
                if (FileUtils.getPathSize(saveInfo.saveFilePath) >= FileUtils.getPathSize(saveInfo.orgFilePath)) {
                    FileUtils.copyFile(saveInfo.orgFilePath, saveInfo.saveFilePath);
                    return false;
                }
                // Written from the worker thread into the shared array; finishWithResult reads it
                // on the main thread.
                saveFilePaths[saveInfo.position] = "file://" + saveInfo.saveFilePath;
                return true;
            }
        });
    }

    /**
     * Builds the path for a copied original: file name "abc" gives <images cache dir>/abcorg.
     * showPhotos and downloadOriginal both depend on this exact naming.
     */
    static String getOrgFilePath(String fileName) {
        return StorageUtil.getImagesCacheDir() + "/" + fileName + "org";
    }

    /**
     * Decides the download label for one page. With no original data, or a position past orgUrls,
     * it hides the label; an empty original URL or state 3 also hides it. State 1 shows
     * "downloading", and state 2 with a network retries through downloadOriginal. Any other case
     * shows "full image" only after the displayed image has loaded.
     */
    private void updateDownloadButton(int position) {
        if (orgUrls == null || position >= orgUrls.length
                || originalStates == null) {
            downloadText.setVisibility(View.GONE);
            return;
        }
        String orgUrl = orgUrls[position];
        int orgState = originalStates[position];
        if (TextUtils.isEmpty(orgUrl) || orgState == 3) {
            downloadText.setVisibility(View.GONE);
        } else {
            if (originalStates[position] == 1) {
                downloadText.setVisibility(View.VISIBLE);
                downloadText.setText(R.string.profile_msg_downloading);
            } else if (originalStates[position] == 2 && NetworkUtils.isNetworkAvailable(getHostActivity())) {
                downloadOriginal(position);
            } else {
                if (smallImageStates[position] == 3) {
                    downloadText.setVisibility(View.VISIBLE);
                    downloadText.setText(R.string.chat_photo_btn_fullimage);
                } else {
                    downloadText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Returns every position whose original URL equals url, or null when there is none, when
     * orgUrls is null or when url is empty. For orgUrls {"a","b","a"} and url "a", the builder
     * holds "0,2,", and split drops the trailing empty piece, giving {0, 2}.
     */
    private int[] getPositionsByUrl(String url) {
        int[] positions = null;
        if (orgUrls != null && !TextUtils.isEmpty(url)) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0, j = orgUrls.length; i < j; i++) {
                if (url.equals(orgUrls[i])) {
                    builder.append(i);
                    builder.append(",");
                }
            }
            String str = builder.toString();
            if (!TextUtils.isEmpty(str)) {
                str = str.substring(0, str.length());
                String[] array = str.split(",");
                int length = array.length;
                positions = new int[length];
                for (int i = 0; i < length; i++) {
                    try {
                        positions[i] = Integer.parseInt(array[i]);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return positions;
    }

    /**
     * Builds one PhotoView page per URL and reads the fragment's state arrays directly. Every
     * notifyDataSetChanged rebuilds all pages, because getItemPosition returns POSITION_NONE.
     */
    private final class PhotoPagerAdapter extends PagerAdapter {
        private final String[] orgUrls;
        final String[] urls;
        private final String[] minUrls;
        private final int[] widths;
        private final int[] heights;

        /**
         * Stores the caller's array references as they are; showPhotos passes the fragment's own
         * arrays.
         */
        PhotoPagerAdapter(String[] orgUrls, String[] urls, String[] minUrls, int[] widths, int[] heights) {
            this.orgUrls = orgUrls;
            this.urls = urls;
            this.minUrls = minUrls;
            this.widths = widths;
            this.heights = heights;
        }

        @Override
        public void destroyItem(View view, int position, Object object) {
            ((ViewPager) view).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be destroyed and recreated on notifyDataSetChanged, which is
            // how a finished original download replaces the displayed image.
            return POSITION_NONE;
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a fresh layout inflated against the container without attaching it;
            // addView at the end inserts it.
            View layout = LayoutInflater.from(mContext).inflate(R.layout.item_moment_photo, container, false);
            assert layout != null;
            final PhotoView photoview = (PhotoView) layout.findViewById(R.id.iv_pic);
            final LoadingRotateView imgLoadingView = (LoadingRotateView) layout.findViewById(R.id.loading_view);
            // Pages are sized to the screen dimensions taken in onCreate, and images are fitted
            // inside.
            photoview.getLayoutParams().width = imageWidth;
            photoview.getLayoutParams().height = imageHeight;
            MentionTextUtils.setHardwareLayer(photoview, false); 
            photoview.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String imageUri = urls[position];
            String thumbnail = getMinUrl(position);
            String orgUrl = null;
            // Original URLs and sizes are used only when their array length matches the URL array;
            // otherwise they count as absent.
            if (orgUrls != null && orgUrls.length == urls.length) {
                orgUrl = orgUrls[position];
            }
            int width = 0;
            int height = 0;
            if (widths != null && heights != null && widths.length == urls.length) {
                width = widths[position];
                height = heights[position];
            }
            // isExistOriginal is true when an original URL exists but is not what this page will
            // show. A position marked 3 whose file is cached shows the original instead and clears
            // its loading flag; if that file has gone from the cache, the position is reset to 0.
            boolean isExistOriginal = false;
            if (!TextUtils.isEmpty(orgUrl)) {
                isExistOriginal = true;
                if (originalStates[position] == 3) {
                    File file = ImageLoader.getInstance().getDiskCache().get(orgUrl);
                    if (file != null && file.exists()) {
                        imageUri = orgUrl;
                        isExistOriginal = false;
                        ImageLoadingFlags.getInstance().clearLoading(orgUrl);
                    } else {
                        originalStates[position] = 0;
                    }
                }
            }
            // The thumbnail's local path goes into the display options; with no usable thumbnail,
            // the default placeholder is shown first.
            String thumbnailPath = null;
            if (!TextUtils.isEmpty(thumbnail)) {
                File file;
                if (thumbnail.indexOf("file://") == -1) {
                    file = ImageLoader.getInstance().getDiskCache().get(thumbnail);
                } else {
                    file = new File(thumbnail.replace("file://", ""));
                }
                if (file != null && file.exists()) {
                    thumbnailPath = file.getPath();
                } else {
                    photoview.setImageResource(R.drawable.ic_dynamic_photo_default);
                }
            } else {
                photoview.setImageResource(R.drawable.ic_dynamic_photo_default);
            }
            if (position == currentIndex) {
                // The label is hidden while the current page loads; onLoadingComplete shows it
                // again when an original is available to fetch.
                downloadText.setVisibility(View.GONE);
            }
            AppLogger.logDebug(TAG, "position:" + position + ",showUrl:" + imageUri);
            DisplayImageOptions options;
            // A URI that once hit an out-of-memory failure uses local-path options from then on
            // instead of options built from the photo's width and height.
            if (!TextUtils.isEmpty(failReasons.get(imageUri))) {
                options = ImageOptions.getInstance().getOptionsForLocalPath(thumbnailPath, true);
            } else {
                options = ImageOptions.getInstance().getOptionsForFile(thumbnailPath, width, height, true);
            }
            // The listeners below read position, spinner, original URL and isExistOriginal back
            // from this tag rather than from captured variables.
            photoview.setTag(new ImgLoad(position, imgLoadingView, orgUrl, isExistOriginal));
            ImageLoader.getInstance().displayImage(imageUri, photoview, options,
                    new SimpleImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View viewImg) {
                    if (destroyed || getHostActivity() == null) {
                        return;
                    }
                    ((ImgLoad) viewImg.getTag()).getLoadingView().show();
                }

                @Override
                public void onLoadingFailed(String imageUri, View viewImg, FailReason failReason) {
                    if (destroyed || getHostActivity() == null) {
                        return;
                    }
                    PhotoView photoView = (PhotoView) viewImg;
                    ImgLoad imgLoad = (ImgLoad) photoView.getTag();
                    imgLoad.getLoadingView().hide();
                    // On out-of-memory, the reason is remembered in failReasons and the same URI
                    // is retried with default options. Only if that retry also fails does the page
                    // fall back to the cached thumbnail, or the crack image when the thumbnail
                    // file is missing.
                    if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
                        // The statistics event differs depending on whether the failing URI is the
                        // page's original URL.
                        if (!TextUtils.isEmpty(imgLoad.getOrgUrl()) && imgLoad.getOrgUrl().equals(imageUri)) {
                            StatisticsAgent.getInstance().onEvent("01060205");
                        } else {
                            StatisticsAgent.getInstance().onEvent("01060202");
                        }
                        AppLogger.logError(TAG, "onLoadingFailed_out_of_memory_imageUri:" + imageUri);
                        failReasons.put(imageUri, failReason.getType().toString());
                        ImageLoader.getInstance().displayImage(imageUri, photoView, ImageOptions.getInstance().getDefaultPhotoOptions(true), new SimpleImageLoadingListener() {

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                                if (destroyed || getHostActivity() == null) {
                                    return;
                                }
                                ImgLoad imgLoad = (ImgLoad) view.getTag();
                                PhotoView photoView = (PhotoView) view;
                                String thumbnail = getMinUrl(imgLoad.getPosition());
                                // With no thumbnail URL the page keeps whatever image it already
                                // shows.
                                if (!TextUtils.isEmpty(thumbnail)) {
                                    File file = ImageLoader.getInstance().getDiskCache().get(thumbnail);
                                    if (file != null && file.exists()) {
                                        ImageLoader.getInstance().displayImage(thumbnail, photoView, ImageOptions.getInstance().getDefaultPhotoOptions(true));
                                    } else {
                                        photoView.setImageResource(R.drawable.ic_dynamic_photo_crack);
                                    }
                                }
                                if (imgLoad.getPosition() == currentIndex) {
                                    ToastUtil.showToastRes(R.string.down_big_picture_failure);
                                }
                                // A page that was waiting on an original download is marked failed
                                // and offers "full image" again.
                                if (originalStates[imgLoad.getPosition()] == 1) {
                                    originalStates[imgLoad.getPosition()] = 2;
                                    if (imgLoad.getPosition() == currentIndex) {
                                        downloadText.setVisibility(View.VISIBLE);
                                        downloadText.setText(R.string.chat_photo_btn_fullimage);
                                    }
                                }
                            }

                            @Override
                            public void onLoadingComplete(String arg0, View view, Bitmap arg2) {
                                if (destroyed || getHostActivity() == null) {
                                    return;
                                }
                                ImgLoad imgLoad = (ImgLoad) view.getTag();
                                // A successful retry counts as a loaded image, which enables the
                                // more menu for this position.
                                smallImageStates[imgLoad.getPosition()] = 3;
                            }

                        });
                    } else {
                        AppLogger.logError(TAG, "onLoadingFailed_type:" + failReason.getType() + ",imageUri:" + imageUri);
                        if (!TextUtils.isEmpty(imgLoad.getOrgUrl()) && imgLoad.getOrgUrl().equals(imageUri)) {
                                StatisticsAgent.getInstance().onEvent("01060204");
                        } else {
                            StatisticsAgent.getInstance().onEvent("01060201");
                        }
                        // Other failure types fall back straight to the thumbnail, or to the crack
                        // image if its file is missing, without a retry.
                        String thumbnail = getMinUrl(imgLoad.getPosition());
                        if (!TextUtils.isEmpty(thumbnail)) {
                            File file = ImageLoader.getInstance().getDiskCache().get(thumbnail);
                            if (file != null && file.exists()) {
                                ImageLoader.getInstance().displayImage(thumbnail, photoView, ImageOptions.getInstance().getDefaultPhotoOptions(true));
                            } else {
                                photoView.setImageResource(R.drawable.ic_dynamic_photo_crack);
                            }
                        }
                        if (imgLoad.getPosition() == currentIndex) {
                            ToastUtil.showToastRes(R.string.down_big_picture_failure);
                        }
                        if (originalStates[imgLoad.getPosition()] == 1) {
                            originalStates[imgLoad.getPosition()] = 2;
                            if (imgLoad.getPosition() == currentIndex) {
                                downloadText.setVisibility(View.VISIBLE);
                                downloadText.setText(R.string.chat_photo_btn_fullimage);
                            }
                        }
                    }
                    ((MomentPresenter) getPresenter()).reportImageLoadFailure(imageUri, failReason);
                }

                @Override
                public void onLoadingComplete(String imageUri, View viewImg, Bitmap bitmap) {
                    if (destroyed || getHostActivity() == null || bitmap == null) {
                        return;
                    }
                    if (TextUtils.isEmpty(imageUri)) {
                        return;
                    }
                    PhotoView photoView = (PhotoView) viewImg;
                    final ImgLoad imgLoad = (ImgLoad) photoView.getTag();
                    imgLoad.getLoadingView().hide();
                    File file;
                    // Local URIs map straight to a file; remote ones use the file from the disk cache.
                    // If that file is missing, the bitmap is written there first, so the GIF check
                    // and createSmallImage have a file to read.
                    if (imageUri.startsWith("file://")) {
                        file = new File(imageUri.replace("file://", ""));
                    } else {
                        file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                        if (file == null) {
                            return;
                        }
                        if (!file.exists()) {
                            ImageUtil.saveBitmap(bitmap, file.getPath());
                        }
                    }
                    // Show the file as an animated GIF if it is one, else keep the bitmap
                    try {
                        // GifDrawable construction throws for a file that is not a valid GIF,
                        // which sends control to the catch branch. A GIF is animated in place, and
                        // its position is marked available, so no original download is offered.
                        GifDrawable gif = new GifDrawable(file);
                        gif.reset();
                        gif.start();
                        photoView.setImageDrawable(gif);
                        originalStates[imgLoad.getPosition()] = 3;
                    } catch (Exception e1) {
                        // Images that ImageUtil classes as long are center-cropped instead of
                        // fitted.
                        if (ImageUtil.isLongImage(bitmap.getWidth(), bitmap.getHeight())) {
                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }
                        createSmallImage(imgLoad.getPosition(), bitmap, file);
                        smallImageStates[imgLoad.getPosition()] = 3;
                        // For a page whose original still exists unshown: state 1 shows
                        // "downloading"; state 3 hides the label and rebuilds the pages if the
                        // original file is cached. Otherwise the page rejoins a download flagged
                        // as running elsewhere, or offers "full image".
                        if (imgLoad.isExistOriginal()) {
                            if (originalStates[imgLoad.getPosition()] == 1) {
                                if (imgLoad.getPosition() == currentIndex) {
                                    downloadText.setVisibility(View.VISIBLE);
                                    downloadText.setText(R.string.profile_msg_downloading);
                                }
                            } else if (originalStates[imgLoad.getPosition()] == 3) {
                                if (imgLoad.getPosition() == currentIndex) {
                                    downloadText.setVisibility(View.GONE);
                                }
                                File orgFile = ImageLoader.getInstance().getDiskCache().get(imgLoad.getOrgUrl());
                                if (orgFile != null && orgFile.exists()) {
                                    pagerAdapter.notifyDataSetChanged();
                                }
                            } else {
                                if (ImageLoadingFlags.getInstance().isLoading(imgLoad.getOrgUrl())) {
                                    downloadOriginal(imgLoad.getPosition());
                                } else {
                                    if (imgLoad.getPosition() == currentIndex) {
                                        downloadText.setVisibility(View.VISIBLE);
                                        downloadText.setText(R.string.chat_photo_btn_fullimage);
                                    }
                                }
                            }
                        }
                    }
                }
            }, new ImageLoadingProgressListener() {
                @Override
                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                    if (destroyed || getHostActivity() == null || view == null) {
                        return;
                    }
                    ImgLoad imgLoad = (ImgLoad) view.getTag();
                    // The same rounded percentage as the original download, shown on this page's
                    // spinner.
                    int cur = Math.round(100.0f * current / total);
                    imgLoad.getLoadingView().setRotateTxt(cur+ "%");
                }
            });
            // A tap on the image, or on the view area around it, returns the result and closes the
            // browser.
            photoview.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float v, float v2) {
                    finishWithResult();
                }
            });
            photoview.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                @Override
                public void onViewTap(View view, float v, float v2) {
                    finishWithResult();
                }
            });
            // Any zoom hides the bottom bar, and nothing in this class shows it again.
            photoview.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
                @Override
                public void onScaleChange(float v, float v2, float v3) {
                    if (bottomLayout.isShown()) {
                        bottomLayout.setVisibility(View.GONE);
                    }
                }
            });
            // New pages are inserted at index 0 of the container.
            container.addView(layout, 0);
            return layout;
        }

        /**
         * Returns null when there are no thumbnails or their count differs from the URL count, so
         * callers fall back to the placeholder.
         */
        public String getMinUrl(int index) {
            String imgUrl = null;
            if (minUrls != null && minUrls.length == urls.length) {
                imgUrl = minUrls[index];
            }
            return imgUrl;
        }

        @Override
        public int getCount() {
            return urls.length;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is kept; the page index survives recreation through the fragment's
            // own saved state instead.
            return null;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
    }

    /**
     * Pops with a null name and flag 1 (POP_BACK_STACK_INCLUSIVE), which removes every back stack
     * entry. The IllegalStateException thrown after the state has been saved is caught and
     * printed.
     */
    public void close() {
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            try {
                activity.getSupportFragmentManager().popBackStackImmediate(
                        null, 1);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The listener gets the moment id, the per-position paths, the saved flag and faceFreshResult
     * before the fragment is popped.
     */
    public void finishWithResult() {
        if (listener != null) {
            listener.onPhotoResult(momentId, saveFilePaths, saved, faceFreshResult);
        }
        close();
    }

}
