/*
 * Shows the device's photo albums as a list whose header is a grid of the first album's leading
 * photos, optionally preceded by a camera tile, above a bottom bar for preview, image quality and
 * completion. onCreateView wires the views and adapters, then loads albums in an AsyncResultThread
 * task; computeResult fills albums, albumName and headPhotos, and onResult shows them or closes
 * the picker when there are none. The selection count and quality live in the PhotoSelectManager
 * singleton, which refreshSelection reads to enable or disable the bottom bar. The host learns
 * outcomes through OnSelectListener.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.SelectAlbumAdapter;
import com.syvitia.android.linkmessenger.adapter.SelectPhotoAdapter;
import com.syvitia.android.linkmessenger.adapter.PopMenuAdapter;
import com.syvitia.android.linkmessenger.model.SelectAlbumBean;
import com.syvitia.android.linkmessenger.model.SelectPhotoBean;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.common.PopMenu;
import com.syvitia.android.linkmessenger.ui.widget.NoScrollGridView;
import com.syvitia.android.linkmessenger.utils.AlbumUtil;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.logging.FileUtils;
import com.syvitia.logging.Logger;
import com.syvitia.logging.ScreenUtil;
import com.syvitia.widget.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SelectAblumFragment extends BaseFragment implements View.OnClickListener {

  public View titleLayout;
  public TextView completeText;
  public TextView previewText;
  public NoScrollGridView headerGridView;
  private TextView titleText;
  private TextView cancelText;
  private TextView countText;
  TextView qualityText;
  public ListView albumListView;
  private View headerView;
  private View bottomLayout;
  LoadingView loadingView;

  public SelectPhotoAdapter photoAdapter;
  SelectAlbumAdapter albumAdapter;

  /**
   * Loaded albums; index 0 is the album that feeds the header grid, the long-press preview and
   * reloadPhotoGrid.
   */
  List<SelectAlbumBean> albums;

  /**
   * Only read here: its first element seeds qualityType in onResult, and finishSelection(false)
   * hands it back to the manager.
   */
  public List<SelectPhotoBean> selectedPhotos;
  /**
   * Header grid contents: the optional camera tile followed by up to 7 photos with the camera
   * tile, or up to 8 without it.
   */
  List<SelectPhotoBean> headPhotos;
  String albumName;

  int sourceType;
  private View completeView;
  private View containerView;
  private View mView;
  public OnSelectListener listener;
  /**
   * onPhotoClick forwards the tapped path to the listener only when this is not 1; finishSelection
   * resets it to 2.
   */
  public int clickAction = 2;
  /**
   * Values 0, 1 and 2 map to the default, full and com image labels in onResult and the quality
   * popup.
   */
  int qualityType = 0;
  boolean showCamera = true;
  boolean showQualityType;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Sets sourceType to 9 and copies it into the manager's maxCount, and clears selectionDone so
    // this picker session starts as not done; sourceType is later passed to
    // SelectPhotoActivity.start.
    super.onCreate(savedInstanceState);

    // 记录来源
    sourceType = 9;

    PhotoSelectManager selectMgr = PhotoSelectManager.getInstance();
    selectMgr.maxCount = sourceType;
    selectMgr.selectionDone = false;
  }

  @Override
  public void onResume() {
    super.onResume();
    // This reads the shared manager's maxCount, which onCreate sets from sourceType (9).
    if (PhotoSelectManager.getInstance().maxCount == 1) {
      // bottomLayout is assigned in onCreateView, which runs before onResume, so it is set by this
      // point.
      bottomLayout.setVisibility(View.GONE);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mView = inflater.inflate(R.layout.fragment_sel_album, null);
    if (getArguments() != null) {
      // Missing arguments leave showQualityType false, which keeps the quality button hidden.
      showQualityType = getArguments().getBoolean("extrs_isshow_qualitytype", false);
    }
    // 初始化标题栏
    titleText = (TextView) mView.findViewById(R.id.title_bar_title);
    cancelText = (TextView) mView.findViewById(R.id.tv_right);

    // 初始化界面
    countText = (TextView) mView.findViewById(R.id.album_count_txt);
    albumListView = (ListView) mView.findViewById(R.id.album_listview);
    loadingView = (LoadingView) mView.findViewById(R.id.album_loading_view);
    headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_album_head, null);
    headerGridView = (NoScrollGridView) headerView.findViewById(R.id.album_head_gridview);
    containerView = mView.findViewById(R.id.rl_container);
    // Added before setAdapter and marked not selectable, so tapping the grid header never reaches
    // the list's item click handler.
    albumListView.addHeaderView(headerView, null, false);

    // 初始化按钮栏
    previewText = (TextView) mView.findViewById(R.id.album_preview_txt);
    completeText = (TextView) mView.findViewById(R.id.album_complete_txt);
    qualityText = (TextView) mView.findViewById(R.id.quality_txt);
    bottomLayout = mView.findViewById(R.id.album_bottom_layout);
    titleLayout = mView.findViewById(R.id.album_title_layout);
    // 初始化适配器
    albumAdapter = new SelectAlbumAdapter(getActivity());
    photoAdapter = new SelectPhotoAdapter(getActivity());

    // 绑定适配器
    albumListView.setAdapter(albumAdapter);
    headerGridView.setAdapter(photoAdapter);

    // 标题栏响应
    titleText.setText(R.string.album);
    cancelText.setVisibility(View.VISIBLE);
    cancelText.setText(R.string.btn_cancel);
    cancelText.setTextColor(getResources().getColorStateList(R.color.white));
    cancelText.setOnClickListener(this);
    // 返回
    mView.findViewById(R.id.rl_title_bar_back).setOnClickListener(this);

    // Both buttons start disabled; refreshSelection enables them once the manager reports at least
    // one selected photo.
    previewText.setEnabled(false);
    completeText.setEnabled(false);
    previewText.setOnClickListener(this);
    completeView = mView.findViewById(R.id.album_complete_view);
    completeView.setOnClickListener(this);
    qualityText.setOnClickListener(this);
    // Hidden by default; refreshSelection shows it only when showQualityType is set.
    qualityText.setVisibility(View.GONE);

    // 事件
    albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition skips the header, yet the raw position passed on still counts it, so
        // the first album arrives as position 1.
        SelectAlbumBean item = (SelectAlbumBean) parent.getItemAtPosition(position);
        if (null != item) {
          SelectPhotoActivity.start(getActivity(), 7, true, showCamera, sourceType, item.content, position, 0, showQualityType, qualityType);
        }
      }
    });

    photoAdapter.listener = new SelectPhotoAdapter.PhotoActionListener() {

      @Override
      public void onPhotoClick(int position) {
        // Refreshed first so the count and buttons match the selection before the path goes to the
        // listener.
        refreshSelection();
        if (listener != null) {
          // 直接发送
          if (position >= 0 && position < photoAdapter.getCount()) {
            SelectPhotoBean photo = photoAdapter.getPhoto(position);
            if (photo != null && !TextUtils.isEmpty(photo.imagePath)) {
              if (clickAction != 1) {
                listener.onPhotoPicked(photo.imagePath);
              }
            }
          }
        }
      }

      @Override
      public void onPhotoLongClick(int position) {
        if (photoAdapter.getCount() == 0 || albums == null || albums.size() == 0) {
          return;
        }
        // The grid only ever holds the first album's photos, so preview always opens albums[0];
        // position is the grid index, so with the camera tile shown the first photo is 1.
        String albumName = albums.get(0).content;
        SelectPreviewActivity.startPreview(getActivity(), 7, albumName, 0, position);
      }
    };

    headerGridView.setVisibility(View.GONE);
    countText.setVisibility(View.INVISIBLE);
    loadingView.setVisibility(View.GONE);

    // 刷新数据
    refreshSelection();
    loadingView.setVisibility(View.VISIBLE);
    ThreadManager.getInstance().addAsyncTask(new AsyncResultThread<Object, Object>() {
      @Override
      protected Object computeResult(Object input) {
        try {
          // If this throws, the catch below logs it and albums keeps its earlier value, null on
          // first load, so onResult closes the picker.
          albums = AlbumUtil.getInstance().loadAlbums(true);

          // 整理图库
          if (albums != null && albums.size() > 0) {
            List<SelectPhotoBean> photos = albums.get(0).imageList;
            albumName = albums.get(0).content;

            if (photos != null) {
              headPhotos = new ArrayList<>();
              int picNum = photos.size();
              // Replaced in both branches below by the photo count, capped at 7 with the camera
              // tile or 8 without.
              int headNum = showCamera ? 7 : 8;
              // 添加照相功能
              if (showCamera) {
                SelectPhotoBean cameraPhoto = new SelectPhotoBean();
                cameraPhoto.imageId = "Camera";
                cameraPhoto.imagePath = "drawable://2130838105";
                cameraPhoto.isSelected = false;
                // Example: 20 photos with the camera tile gives headNum 7, so 8 tiles; 3 photos
                // gives the camera tile plus 3.
                headNum = picNum > 7 ? 7 : picNum;
                headPhotos.add(cameraPhoto);
              } else {
                headNum = picNum > 8 ? 8 : picNum;
              }
              for (int i = 0; i < headNum; i++) {
                headPhotos.add(photos.get(i));
              }
            }
          }
        } catch (Exception e) {
          Logger.error("SelectAlbumActivity", e.getMessage());
          e.printStackTrace();
        }

        return null;
      }

      @Override
      protected void onResult(Object result) {
        loadingView.setVisibility(View.GONE);
        if (albums == null || albums.size() == 0) {
          // With no albums, waits 600 ms on mHandler and then calls finishSelection(true), which
          // calls onComplete and onClose on the listener.
          mHandler.postDelayed(new Runnable() {
            public void run() {
              finishSelection(true);
            }
          }, 600);
        } else if (albumAdapter != null) {
          // 刷新图片列表
          if (headPhotos != null && headPhotos.size() > 0) {
            headerGridView.setVisibility(View.VISIBLE);
            photoAdapter.setPhotos(headPhotos, showCamera, albumName);
          } else {
            headerGridView.setVisibility(View.GONE);
          }

          // 刷新相册列表
          albumAdapter.setAlbums(albums);
        }
        if (showQualityType) {
          // The first already selected photo's quality wins over the default of 0.
          if (selectedPhotos != null && selectedPhotos.size() > 0) {
            qualityType = selectedPhotos.get(0).qualityType;
          }

          // Any other value keeps the current label and leaves the manager's quality unchanged.
          switch (qualityType) {
          case 1:
            PhotoSelectManager.getInstance().setQualityType(qualityType);
            qualityText.setText(R.string.chat_photo_btn_fullimage);
            break;
          case 0:
            PhotoSelectManager.getInstance().setQualityType(qualityType);
            qualityText.setText(R.string.chat_photo_btn_defaultimage);
            break;
          case 2:
            PhotoSelectManager.getInstance().setQualityType(qualityType);
            qualityText.setText(R.string.chat_photo_btn_comimage);
            break;
          }
        }
      }
    });

    return mView;
  }

  /**
   * Syncs the counter and the enabled state of the bottom bar with the manager's count, then drops
   * albums whose first image path is empty from both the adapter's list and albums.
   */
  public final void refreshSelection() {
    int count = PhotoSelectManager.getInstance().getCount();
    if (count > 0) {
      countText.setVisibility(View.VISIBLE);
      countText.setText(String.valueOf(count));
      previewText.setEnabled(true);
      completeText.setEnabled(true);
      completeView.setEnabled(true);
      qualityText.setEnabled(true);
    } else {
      countText.setVisibility(View.INVISIBLE);
      previewText.setEnabled(false);
      completeText.setEnabled(false);
      completeView.setEnabled(false);
      qualityText.setEnabled(false);
    }
    if (showQualityType) {
      qualityText.setVisibility(View.VISIBLE);
    }

    List<SelectAlbumBean> removeList = new ArrayList<SelectAlbumBean>();

    // Removals are collected first and applied after the loop, so the adapter's list is never
    // changed while it is being indexed.
    int albumCount = albumAdapter.getCount();

    if (albums != null && albumCount > 0) {
      for (int i = 0; i < albumCount; i++) {
        SelectAlbumBean album = albumAdapter.getAlbum(i);
        if (TextUtils.isEmpty(album.getFirstImagePath())) {
          removeList.add(album);
        }
      }
    }
    if (removeList.size() > 0) {
      if (removeList.size() != 0) {
        albumAdapter.albums.removeAll(removeList);
      }
      albums.removeAll(removeList);
    }
    // Called on every refresh, even when nothing was removed, so the list redraws to match the
    // current selection.
    albumAdapter.notifyDataSetChanged();
  }

  // 完成选择
  public final void finishSelection(boolean isOut) {
    // Back and cancel pass false: the fragment's selectedPhotos goes into the manager, and every
    // header tile, camera tile included, takes its isSelected from the manager by path and album
    // name. Complete passes true and skips this.
    if (!isOut) {
      PhotoSelectManager.getInstance().selectedPhotos = selectedPhotos;

      int count = photoAdapter.getCount();
      SelectPhotoBean photo = null;
      for (int i = 0; i < count; i++) {
        photo = photoAdapter.getPhoto(i);
        photo.isSelected = PhotoSelectManager.getInstance().isSelected(photo.imagePath, photo.albumName);
      }

    }

    // Without a listener nothing is hidden or closed; with one, onClose always fires, and
    // onComplete fires only when isOut is true.
    if (listener != null) {
      titleLayout.setVisibility(View.GONE);
      clickAction = 2;
      if (isOut) {
        listener.onComplete();
      }
      listener.onClose();
    }

  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.rl_title_bar_back:
      finishSelection(false);
      break;
    case R.id.album_preview_txt:
      // 点击预览
      if (photoAdapter.getCount() == 0 || albums == null || albums.size() == 0) {
        return;
      }
      SelectPreviewActivity.startSelectList(getActivity(), 1);
      break;
    case R.id.quality_txt:
      int count = PhotoSelectManager.getInstance().getCount();
      // Sums the file sizes of all selected photos for the full image label; a total of 0 falls
      // back to the plain label without a size.
      long allSize = 0;
      for (int i = 0; i < count; i++) {
        allSize = allSize + FileUtils.getFileSize(PhotoSelectManager.getInstance().getPhoto(i).imagePath);
      }
      String fullTxt = allSize == 0 ? getString(R.string.chat_photo_btn_fullimage) : String.format(getString(R.string.chat_photo_txt_fullimage), StorageUtil.formatFileSize(allSize));
      String[] comstrs = new String[] {
          fullTxt,
          getString(R.string.chat_photo_txt_defaultimage),
          getString(R.string.chat_photo_txt_comimage) };
      // Puts the check mark on the current choice; rows are full (1), default (0) and com (2), and
      // any other value marks default.
      int[] images = null;
      if (qualityType == 1) {
        images = new int[] { R.drawable.ic_me_selected, 0, 0 };
      } else if (qualityType == 2) {
        images = new int[] { 0, 0, R.drawable.ic_me_selected };
      } else {
        images = new int[] { 0, R.drawable.ic_me_selected, 0 };
      }

      PopMenuAdapter adapter = new PopMenuAdapter(getActivity(), comstrs, null);
      adapter.rightIcons = images;
      // The popup is anchored to the quality button with offsets converted from dp to pixels.
      PopMenu.showPopMenuWithOffsets(qualityText, 1, adapter, 0, ScreenUtil.dpToPx(-10.0F), ScreenUtil.dpToPx(70.0F), new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // The menu row order differs from the numeric values: row 0 sets 1, row 1 sets 0 and row
          // 2 sets 2.
          switch (position) {
          case 0:
            qualityType = 1;
            PhotoSelectManager.getInstance().setQualityType(qualityType);
            qualityText.setText(R.string.chat_photo_btn_fullimage);

            StatisticsAgent.getInstance().onEvent("01060101");// 发送图片，选择-原图

            break;
          case 1:
            qualityType = 0;
            PhotoSelectManager.getInstance().setQualityType(qualityType);
            qualityText.setText(R.string.chat_photo_btn_defaultimage);
            break;
          case 2:
            qualityType = 2;
            PhotoSelectManager.getInstance().setQualityType(qualityType);
            qualityText.setText(R.string.chat_photo_btn_comimage);
            StatisticsAgent.getInstance().onEvent("01060102");
            break;
          }
        }
      });

      StatisticsAgent.getInstance().onEvent("01060100");// 发送图片-选中图片点击图片质量
      break;
    case R.id.album_complete_view:
      finishSelection(true);
      break;
    case R.id.tv_right:
      finishSelection(false);
      break;
    }
  }

  /**
   * Disables the header grid along with hiding the title bar.
   */
  public final void hideTitleBar() {
    titleLayout.setVisibility(View.GONE);
    headerGridView.setEnabled(false);
  }

  // 重新设置图片网格
  public final void reloadPhotoGrid() {
    // Drops the adapter's missing photos and refreshes the counter first, then rebuilds the header
    // from albums[0] once headPhotos and albums exist.
    photoAdapter.removeMissingPhotos();
    refreshSelection();
    int picNum;
    int headNum = showCamera ? 7 : 8;
    // After removeMissingPhotos the adapter count should be below 8, so this depends mainly on headPhotos
    // and albums having been loaded.
    if (headPhotos != null && photoAdapter.getCount() < 8 && albums != null && albums.size() > 0) {
      List<SelectPhotoBean> photos = albums.get(0).imageList;
      List<SelectPhotoBean> removeList = new ArrayList<SelectPhotoBean>();

      picNum = photos.size();
      for (int i = 0; i < picNum; i++) {
        SelectPhotoBean photo = photos.get(i);
        // Entries with no path or no file on disk are removed from the album's own image list, not
        // just from the header.
        if (TextUtils.isEmpty(photo.imagePath) || !FileUtils.isFileExists(photo.imagePath)) {
          removeList.add(photo);
        }
      }
      if (removeList.size() > 0) {
        photos.removeAll(removeList);
      }

      // Example: camera shown so headNum is 7; if 4 files remain it becomes 4, giving the camera
      // tile plus 4 photos.
      headNum = photos.size() < headNum ? photos.size() : headNum;
      headPhotos.clear();
      // 添加照相功能
      if (showCamera) {
        SelectPhotoBean cameraPhoto = new SelectPhotoBean();
        cameraPhoto.imageId = "Camera";
        cameraPhoto.imagePath = "drawable://2130838105";
        cameraPhoto.isSelected = false;
        headNum = headNum > 7 ? 7 : headNum;
        headPhotos.add(cameraPhoto);
      }
      for (int i = 0; i < headNum; i++) {
        headPhotos.add(photos.get(i));
      }
      // The adapter is left as it was when nothing could be rebuilt.
      if (headPhotos.size() > 0) {
        photoAdapter.setPhotos(headPhotos, showCamera, albumName);
      }
    }
  }

  /**
   * Callbacks to the host: onComplete on completion or an empty library, onClose on every finish,
   * and onPhotoPicked on a tile tap unless clickAction is 1.
   */
  public interface OnSelectListener {
    void onComplete();

    void onClose();

    void onPhotoPicked(String photo);
  }

  /**
   * The no-argument Handler binds to the looper of the thread that builds the fragment; it is only
   * used for the delayed close in onResult.
   */
  Handler mHandler = new Handler();

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (photoAdapter != null) {
      // Only the adapter's released flag is set here; this class reads nothing back from it.
      photoAdapter.released = true;
    }
  }

}
