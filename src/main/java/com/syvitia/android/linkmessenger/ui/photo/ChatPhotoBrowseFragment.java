/*
 * Shows the images of one chat in a swipeable full-screen pager and lets the user fetch each
 * image's full-size original, forward it, save it to device storage or open a collection screen.
 * onCreate reads the chat and message ids, and onCreateView loads the message list on a worker
 * thread; setupPager then sizes the per-position arrays, finds the opened message and installs
 * PhotoPagerAdapter. The adapter's load callbacks, downloadOriginal and updateDownloadButton all
 * share msgList, downStates, existOriginal and currentPos, and each asynchronous callback checks
 * the destroyed flag before touching them. Menu actions come back through onActivityResult, and
 * close hides the fragment and reports through OnCloseListener whether an original was stored.
 */
package com.syvitia.android.linkmessenger.ui.photo;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.syvitia.util.AppContextUtil;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.FileUtils;
import com.syvitia.util.Logger;
import com.syvitia.util.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ImgLoad;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.ForwardActivity;
import com.syvitia.android.linkmessenger.ui.common.PopupMenuBottom;
import com.syvitia.android.linkmessenger.ui.widget.LoadingRotateView;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ImageUtils;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.android.linkmessenger.utils.img.ImageOptionsUtil;
import com.syvitia.android.linkmessenger.utils.img.OriginalDownloadRecorder;
import com.syvitia.app.common.storage.StorageUtil;
import com.syvitia.app.common.storage.ImageUtil;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.ChatMsg;
import com.syvitia.im.core.module.chat.model.SendMsgMedia;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.report.ClientErrorFileEvent;
import com.syvitia.im.core.thread.AsyncResultCallable;
import com.syvitia.im.core.thread.AsyncResultThread;
import com.syvitia.im.core.thread.ThreadManager;
import com.syvitia.libstatistics.StatisticsAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import uk.co.senab.photoview.HackyViewPager;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The fragment registers itself in onCreateView as the pager's page-change listener and as the
 * click listener of the operate button, the download text and the root view.
 */
public class ChatPhotoBrowseFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private HackyViewPager viewPager;
    private TextView countText;
    private ImageButton operateButton;

    private LayoutInflater inflater;

    /**
     * Assigned by the worker task started in onCreateView and cleared in onDestroy; each index
     * lines up with the same index in downStates and existOriginal and with the pager position.
     */
    ArrayList<ChatMsg> msgList;
    
    
    /**
     * Called by close with originalSaved, so the host learns whether any loaded image was written
     * back to the message record.
     */
    public OnCloseListener closeListener;

    private final int initialCount = 1;
    /**
     * Replaced by msgList.size() in setupPager; it is the denominator of the "n/count" counter and
     * decides whether onPageSelected must be called by hand.
     */
    int count = 1;

    /**
     * Read from the "from_collect" argument; when true, the collect action in onActivityResult
     * only closes this fragment.
     */
    private boolean fromCollect ;
    String friendName;
    String strGroupId;

    private Context mContext;

    private TextView statusBarView;

    private boolean hasLoaded = false;

    PhotoPagerAdapter pagerAdapter;

    /**
     * Taken from ScreenUtil in onCreateView; used as the decode target of original downloads and
     * as the fixed layout size of every PhotoView.
     */
    private int screenWidth, screenHeight;
    TextView downOriginalText;
    private String strClientMsgId;

    /**
     * Per-position original-image state as the code sets it: 3 when a local original exists or
     * there is nothing to download, 1 while a loader download runs, 2 after a failed download or
     * copy, 0 after a reset. It is allocated in setupPager, so it is null until the list has
     * loaded.
     */
    int[] downStates;
    /**
     * Set to true by the worker in onLoadingComplete once a loaded image is written to the message
     * record, and handed to closeListener by close.
     */
    boolean originalSaved;
    /**
     * Derived in onCreate from whether strGroupId is present; it selects the group or friend
     * message source and the collect screen variant.
     */
    boolean isGroup = false; 
    /**
     * The message the browser was opened on, looked up by friendName and clientMsgId; it may be
     * null, and the list loader checks for that.
     */
    ChatMsg chatMsg;

    private View view;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = AppContextUtil.getAppContext(getActivity());
        originalSaved = false;
         // A fresh start takes the ids from the arguments; a re-creation takes them from the
         // bundle written by onSaveInstanceState, which uses the same keys.
         if(savedInstanceState == null){
             Bundle arg = getArguments();
             if(arg!= null){
                strGroupId = arg.getString("groupId");
                friendName =  arg.getString("friendName");
                strClientMsgId = arg.getString("clientMsgId");
                fromCollect = arg.getBoolean("from_collect");
               
             }
         }else{
             strGroupId = savedInstanceState.getString("groupId");
             friendName = savedInstanceState.getString("friendName");
             strClientMsgId = savedInstanceState.getString("clientMsgId");
             fromCollect = savedInstanceState.getBoolean("from_collect");
            
         }
        // Runs before the list loads, so computeResult in onCreateView can already test this
        // message's type.
        chatMsg = CoreManager.getInstance().getChatDao().getChatMsg(friendName, strClientMsgId);
        // Any non-null group id switches the fragment into group mode, even an empty string.
        if (strGroupId==null) {
        	isGroup = false;
        } else {
        	isGroup = true;
        }
    }
    
    /**
     * 查找消息是否存在
     * @param clientMsgid
     * @return true  存在   false 不存在
     */
    private boolean checkMessageValid(String clientMsgid){
        // The lookup uses the given id with friendName, so it reflects the current database row
        // and not the copy held in msgList.
        ChatMsg msg = CoreManager.getInstance().getChatDao().getChatMsg(friendName, clientMsgid);
        boolean b = true;
        // Type 10000 marks a message that is no longer available
        if(msg == null|| msg.getMsgType().intValue() == 10000){
            // A missing message always gets the retract text; a secret message of type 10000 gets
            // the destroy text instead. Pressing OK dismisses the dialog and closes the whole
            // browser.
            int resIdStr = msg != null && msg.getSecret()?R.string.chat_destroy_extreme_txt_fail:R.string.chat_retract_extreme_txt_fail;
            String strDesr = mContext.getString(resIdStr); 
            DialogUtils.showOkDialog(getActivity(), strDesr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    close();
                }
            }).show();
            b =  false;
        }
        return b;
    }
    
	
    @Override
    @SuppressLint("ResourceAsColor")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // The layout is kept in the view field; the adapter later inflates pages through the
         // application-context inflater stored below.
         view = inflater.inflate(R.layout.fragment_chat_photo_browse, null);
        this.inflater = LayoutInflater.from(mContext);
        viewPager = (HackyViewPager) view.findViewById(R.id.view_pager_photo);
        countText = (TextView) view.findViewById(R.id.tv_count);
        operateButton = (ImageButton) view.findViewById(R.id.btn_photo_operate);
        statusBarView = (TextView) view.findViewById(R.id.tv_status_bar_high);
		downOriginalText = (TextView) view.findViewById(R.id.chat_photo_downimg_txt);

        // The spacer view is given the status bar height so the counter and buttons start below
        // it.
        statusBarView.setHeight(ScreenUtil.getStatusBarHeight());

        screenWidth = ScreenUtil.getScreenWidth();
        screenHeight = ScreenUtil.getScreenHeight();

        operateButton.setOnClickListener(this);
        downOriginalText.setOnClickListener(this);

        view.findViewById(R.id.root_view).setOnClickListener(this);

        viewPager.setOnPageChangeListener(this);

        // The list is fetched in computeResult, and onResult builds the pager only when the
        // fragment is not destroyed and the result is true.
        ThreadManager.getInstance().addCallableTask(new AsyncResultCallable() {

            @Override
            protected Object computeResult(Object obj) {
                boolean b =true;
                // A message of type 48 is shown alone instead of with the chat's image list
                if(chatMsg != null && chatMsg.getMsgType().intValue() == 48){
                    if(chatMsg.getMsgType().intValue()==48){
                         ArrayList<ChatMsg> dlist =  new ArrayList<ChatMsg>();
                         dlist.add(chatMsg);
                         msgList=dlist;
                    }else{
                        b= false;
                    }
                }else{
	                // Group mode reads the group's messages by group id; otherwise the friend's
	                // media messages are read from the chat DAO.
	                if (isGroup) {
	                	msgList = CoreManager.getInstance().getGroupContactManager().getChatMsgsByType(strGroupId);
	                } else {
	                	msgList = CoreManager.getInstance().getChatDao().getMediaMsgs(friendName);
	                }
                }
                return b;
            }

            @Override
            protected void onResult(Object result) {
                // The cast relies on computeResult always returning a Boolean.
                Boolean isLoad = (Boolean) result;
                if (!destroyed && isLoad) {
                    setupPager();
                }
            }
        });
        setStatusBarColor(R.color.black);
        return view;
    }

	
    @Override
    public void onSaveInstanceState(Bundle outState) {
    	 // The two names are written only when present, so a friend chat stores no group id and
    	 // onCreate again sees null and restores friend mode.
    	 if (strGroupId != null) {
    		 outState.putString("groupId", strGroupId);
         }
         if (friendName != null) {
        	 outState.putString("friendName", friendName);
         }
        outState.putString("clientMsgId", strClientMsgId);
        outState.putBoolean("from_collect", fromCollect);
        super.onSaveInstanceState(outState);

    }

    /**
     * Stays -1 until setupPager finds the opened message; updateDownloadButton treats -1 as "hide
     * the download text".
     */
    int currentPos = -1;

    protected final void setupPager() {
        if (msgList != null) {
            // Both arrays are sized to the list now, so every later index lookup by position is in
            // range only for positions below count.
            count = msgList.size();

			existOriginal = new int[count];
			downStates = new int[count];

            if (msgList != null) {
                for (int k = 0; k < count; k++) {
                    ChatMsg msg = msgList.get(k);
                    // Secret messages are marked 3 at once, so downloadOriginal never offers a
                    // full-size download for them.
                    if(msg.getSecret()){
                    	downStates[k] = 3; 
                    }else{
	                    String url = msg.getResereStr1();
	                    String filePath = msg.getFilePath();
	
	                    // An empty original url means there is no full-size image to fetch, so the
	                    // position is treated as done.
	                    if (TextUtils.isEmpty(url)) {
	                        downStates[k] = 3;
	                    }else if(!ChatFileNameBuilder.isDirectUrl(msg) && (!TextUtils.isEmpty(filePath) && !filePath.startsWith("http://") && FileUtils.isFileExists(filePath))){
	                        downStates[k] = 3;
	                    } else {
	                        // Otherwise the "org" copy built by getOriginalPath is checked; when
	                        // it exists the position is done and the url's entry is removed from
	                        // the image loader's disk cache.
	                        String orgPath = getOriginalPath(msg);
	                        if (orgPath != null && FileUtils.isFileExists(orgPath)) {
	                            downStates[k] = 3;
	                            ImageLoader.getInstance().getDiskCache().remove(url);
	                        }
	                    }
                    }
                }
            }
            // Locate the position of the opened message
            int index =0;
            // The first case-insensitive id match wins; with no match currentPos stays -1, the
            // pager opens at 0 and the counter is not set here.
            for(ChatMsg m:msgList){
            	if(strClientMsgId.equalsIgnoreCase(m.getClientMsgID())){
            		currentPos = index;
            		break;
            	}
            	index++;
            }

            // The adapter is created with the fixed count, so any change to msgList size after
            // this point is not picked up.
            pagerAdapter = new PhotoPagerAdapter(count);
            viewPager.setAdapter(pagerAdapter);

            if (currentPos != -1) {
                // With currentPos 2 and count 5 the counter reads "3/5".
                viewPager.setCurrentItem(currentPos);
                countText.setText(String.format("%s/%s", (currentPos + 1), count));
            }

            // With a single page the pager has no page change to report, so onPageSelected is
            // called directly to set the counter, the download text and the operate button.
            if (count == 1) {
                onPageSelected(0);
            }
        }
    }

    @Override
    public final void onPageSelected(int arg0) {
        if (msgList != null) {
            // currentPos is set before updateDownloadButton, which reads the state of the newly
            // selected position.
            currentPos = arg0;
            countText.setText(String.format("%s/%s", (currentPos + 1), count));

            updateDownloadButton(currentPos);
            ChatMsg msg = msgList.get(arg0);
            
            // Secret messages show the operate menu only when copying is allowed and the url is
            // direct; the same rule is applied in instantiateItem.
            if(msg.getSecret()){
            	if(msg.getCopyEnable()&& ChatFileNameBuilder.isDirectUrl(msg)){
            		operateButton.setVisibility(View.VISIBLE);
            	} else {
            		operateButton.setVisibility(View.GONE);
            	}
            }else{
            	operateButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {
    }

    final void downloadOriginal(final int position) {
        // Positions that are downloading (1) or done (3) are ignored, so repeated taps start
        // nothing new; a null downStates means the list has not loaded.
        if (downStates != null && downStates[position] != 1 && downStates[position] != 3) {
            Logger.debug("ChatPhotoBrowseFragment", "downOriginalImage_position:" + position);
            final ChatMsg msg = msgList.get(position);
            final String uri = msg.getResereStr1();
            // showUrl is the url the page displays, which decides below between copying a local
            // file and downloading over the network.
            String showUrl = getMediaUrl(msg);
            if (!TextUtils.isEmpty(uri) && !TextUtils.isEmpty(showUrl)) {
                // Each failed precondition removes the recorder entry so onLoadingComplete will
                // not restart the download, and resets the state to 0 so a later tap can try
                // again.
                if (!DeviceUtils.isSdCardMounted()) {
                    ToastUtils.showToast(R.string.msg_unmounted_sd);
                    OriginalDownloadRecorder.getInstance().removeRecord(uri);
                    downStates[position] = 0;
                    return;
                }
                if (!DeviceUtils.hasFreeSpace(500l)) {
                    ToastUtils.showToast(R.string.msg_sdcard_no_space);
                    OriginalDownloadRecorder.getInstance().removeRecord(uri);
                    downStates[position] = 0;
                    return;
                }
                if (!FileUtils.isFileExists(StorageUtil.getAppDir())) {
                    ToastUtils.showToast(R.string.link_sd_damage_add_txt);
                    OriginalDownloadRecorder.getInstance().removeRecord(uri);
                    downStates[position] = 0;
                    return;
                }

                // The shown image already is the original: copy it from the local file or cache
                if (showUrl.equals(uri)) {
                    if (position == currentPos) {
                        downOriginalText.setVisibility(View.VISIBLE);
                        downOriginalText.setText(R.string.profile_msg_downloading);
                    }
                    // The position is passed into the task and kept in its own field so the
                    // delayed runnable in onResult updates the right slot.
                    ThreadManager.getInstance().addAsyncTask(new AsyncResultThread(position) {
                        private int position;
                        private long startTime = System.currentTimeMillis();

                        @Override
                        protected Object computeResult(Object obj) {
                            boolean b = false;
                            // If the fragment was destroyed, the task returns false without
                            // touching msgList, which onDestroy clears.
                            if (destroyed) {
                                return b;
                            }
                            position = (Integer) obj;
                            ChatMsg msg = msgList.get(position);
                            String filePath = msg.getFilePath();
                            File file;
                            // A local non-http path must exist on disk; otherwise the image
                            // loader's disk-cache file for the media url is used as the source.
                            if (!TextUtils.isEmpty(filePath) && !filePath.startsWith("http://")) {
                                file = new File(filePath);
                                if (!file.exists()) {
                                    return b;
                                }
                            } else {
                                String url = getMediaUrl(msg);
                                file = ImageLoader.getInstance().getDiskCache().get(url);
                                if (file == null || !file.exists()) {
                                    return b;
                                }
                            }
                            // 拷贝原文件
                            String orgFilePath = getOrgPathForName(file.getName());
                            b = FileUtils.duplicateFile(file.getPath(), orgFilePath);

                            return b;
                        }

                        @Override
                        protected void onResult(Object result) {
                            final Boolean success = (Boolean) result;
                            if (!destroyed) {
                                // Delay the update a little when the copy finished quickly
                                long subTime = System.currentTimeMillis() - startTime;
                                // The delay is fixed rather than topped up: a copy taking 120 ms
                                // is shown after a further 300 ms, and one taking 400 ms is shown
                                // at once.
                                int delay = subTime < 300l ? 300 : 0;
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!success) {
                                            // On failure the download text is made visible again
                                            // with the full-image label so the user can retry.
                                            downStates[position] = 2;
                                            downOriginalText.setVisibility(View.VISIBLE);
                                            downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                            if (position == currentPos) {
                                                ToastUtils.showToast(R.string.down_big_picture_failure);
                                            }
                                        } else {

                                            downStates[position] = 3;
                                            if (position == currentPos) {
                                                downOriginalText.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }, delay);
                            }
                        }
                    });
                } else {
                    if (position == currentPos) {
                        downOriginalText.setVisibility(View.VISIBLE);
                        downOriginalText.setText(R.string.profile_msg_downloading);
                    }
                    // State 1 is set before loadImage, because the started and progress callbacks
                    // only update the text for positions still in state 1.
                    downStates[position] = 1;
                    // The original is requested at screen size with download options that do no
                    // scaling, so the loader writes the file to its disk cache for the copy done
                    // in the completion callbacks.
                    ImageLoader.getInstance()
                            .loadImage(uri, new ImageSize(screenWidth, screenHeight),
                                               ImageOptionsUtil.getInstance().getDownloadOptions(true, ImageScaleType.NONE),
                                               new ImageLoadingListener() {
                                                   @Override
                                                   public void onLoadingStarted(String imageUri, View view) {
                                                       // The recorder entry lets onLoadingComplete in the
                                                       // adapter restart this download when the page is
                                                       // shown again later.
                                                       OriginalDownloadRecorder.getInstance().addRecord(imageUri);
                                                       // Several messages can carry the same original url,
                                                       // so every matching position is updated, not only
                                                       // the one that started the download.
                                                       int[] posArray = findPositions(imageUri);
                                                       if (posArray != null) {
                                                           for (int k = 0; k < posArray.length; k++) {
                                                               int k_position = posArray[k];
                                                               Logger.debug("ChatPhotoBrowseFragment", "downOriginalImage_onLoadingStarted_position:" + k_position);
                                                               if (k_position == currentPos && downStates[k_position] == 1) {
                                                                   downOriginalText.setVisibility(View.VISIBLE);
                                                                   downOriginalText.setText(R.string.profile_msg_downloading);
                                                               }
                                                           }
                                                       }
                                                   }

                                                   @Override
                                                   public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                                       if (!destroyed) {

                                                           int[] posArray = findPositions(imageUri);
                                                           if (posArray != null) {
                                                               for (int k = 0; k < posArray.length; k++) {
                                                                   int k_position = posArray[k];
                                                                   Logger.debug("ChatPhotoBrowseFragment", "downOriginalImage_onLoadingFailed_position:" + k_position);
                                                                   // Every position sharing the uri is marked failed,
                                                                   // but the toast and the retry label appear only for
                                                                   // the page on screen.
                                                                   downStates[k_position] = 2;
                                                                   if (k_position == currentPos) {
                                                                       ToastUtils.showToast(R.string.down_big_picture_failure);
                                                                       downOriginalText.setVisibility(View.VISIBLE);
                                                                       downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                                   }
                                                               }
                                                               StatisticsAgent.getInstance().onEvent("01060204");
                                                               reportLoadFailure(imageUri, failReason);
                                                           }
                                                       }
                                                   }

                                                   @Override
                                                   public void onLoadingCancelled(String imageUri, View view) {
                                                       if (!destroyed) {

                                                           int[] posArray = findPositions(imageUri);
                                                           if (posArray != null) {
                                                               for (int k = 0; k < posArray.length; k++) {
                                                                   int k_position = posArray[k];
                                                                   Logger.debug("ChatPhotoBrowseFragment", "downOriginalImage_Complete_position:" + k_position);
                                                                   File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                                                                   ChatMsg item = msgList.get(k_position);
                                                                   // getOriginalPath returns null when the message has
                                                                   // no local file and its path is not in the disk
                                                                   // cache, so there is no destination and the position
                                                                   // is marked failed.
                                                                   String filePath = getOriginalPath(item);
                                                                   if (filePath == null) {
                                                                       downStates[k_position] = 2;
                                                                       if (k_position == currentPos) {
                                                                           ToastUtils.showToast(R.string.down_big_picture_failure);
                                                                           downOriginalText.setVisibility(View.VISIBLE);
                                                                           downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                                       }

                                                                   } else {
                                                                       boolean success = FileUtils.copyFile(file.getPath(), filePath);
                                                                       if (success) {
                                                                           downStates[k_position] = 3;
                                                                           if (k_position == currentPos) {
                                                                               downOriginalText.setVisibility(View.GONE);
                                                                           }
                                                                           // Refreshing the adapter rebuilds the live pages,
                                                                           // and instantiateItem then shows the local original
                                                                           // for positions now in state 3.
                                                                           pagerAdapter.notifyDataSetChanged();
                                                                       } else {
                                                                           downStates[k_position] = 2;
                                                                           if (k_position == currentPos) {
                                                                               ToastUtils.showToast(R.string.down_big_picture_failure);
                                                                               downOriginalText.setVisibility(View.VISIBLE);
                                                                               downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                                           }
                                                                       }
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }

                                                   @Override
                                                   public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                                       if (!destroyed) {
                                                           int[] posArray = findPositions(imageUri);
                                                           if (posArray != null) {
                                                               for (int k = 0; k < posArray.length; k++) {
                                                                   int k_position = posArray[k];
                                                                   Logger.debug("ChatPhotoBrowseFragment", "downOriginalImage_Complete_position:" + k_position);
                                                                   // The file is read from the loader's disk cache,
                                                                   // where loadImage stored the downloaded original
                                                                   // under the same uri.
                                                                   File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
                                                                   ChatMsg item = msgList.get(k_position);
                                                                   String filePath = getOriginalPath(item);
                                                                   if (filePath == null) {
                                                                       downStates[k_position] = 2;
                                                                       if (k_position == currentPos) {
                                                                           ToastUtils.showToast(R.string.down_big_picture_failure);
                                                                           downOriginalText.setVisibility(View.VISIBLE);
                                                                           downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                                       }

                                                                   } else {
                                                                       boolean success = FileUtils.copyFile(file.getPath(), filePath);
                                                                       if (success) {
                                                                           downStates[k_position] = 3;
                                                                           if (k_position == currentPos) {
                                                                               downOriginalText.setVisibility(View.GONE);
                                                                           }
                                                                           // As in the cancellation path, a successful copy
                                                                           // refreshes the pages so the original replaces the
                                                                           // thumbnail.
                                                                           pagerAdapter.notifyDataSetChanged();
                                                                       } else {
                                                                           downStates[k_position] = 2;
                                                                           if (k_position == currentPos) {
                                                                               ToastUtils.showToast(R.string.down_big_picture_failure);
                                                                               downOriginalText.setVisibility(View.VISIBLE);
                                                                               downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                                           }
                                                                       }
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }
                                               },
                                               new ImageLoadingProgressListener() {
                                                   @Override
                                                   public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                                       if (!destroyed) {
                                                           int[] posArray = findPositions(imageUri);
                                                           if (posArray != null) {
                                                               for (int k = 0; k < posArray.length; k++) {
                                                                   int k_position = posArray[k];
                                                                   // With current 300 and total 1200 this gives 25; a
                                                                   // total of 0 turns the float division into infinity
                                                                   // or NaN, which Math.round maps to Integer.MAX_VALUE
                                                                   // or 0.
                                                                   int cur = Math.round(100.0f * current / total);

                                                                   Logger.debug("ChatPhotoBrowseFragment", "onProgressUpdate_org_position:" + k_position + ",cur:" + cur);
                                                                   // Only the page on screen that is still downloading
                                                                   // shows the percentage; other matching positions are
                                                                   // just logged.
                                                                   if (k_position == currentPos) {
                                                                       if (downStates[k_position] == 1) {
                                                                           downOriginalText.setVisibility(View.VISIBLE);
                                                                           downOriginalText.setText(cur + "%");
                                                                       }
                                                                   }
                                                               }
                                                           }
                                                       }
                                                   }
                                               });
                }
            } else {
                // When either url is empty there is nothing to download, so the text is hidden for
                // the current page.
                if (position == currentPos) {
                    downOriginalText.setVisibility(View.GONE);
                }
            }
        }
    }

	/**
	 * Returns every index whose original url equals uri, or null when uri is empty, the list is
	 * missing or nothing matches.
	 */
	private int[] findPositions(final String uri) {
		int[] posArray = null;
		if (!TextUtils.isEmpty(uri) && msgList != null) {
			// 查找所有同一个资源的位置
			StringBuilder positionString = new StringBuilder();
			int size = msgList.size();
			for (int i = 0; i < size; i++) {
				ChatMsg photoItem = msgList.get(i);
				String str = photoItem.getResereStr1();
				if (uri.equals(str)) {
					// Matches at indexes 1 and 4 build "1,4,"; split drops the trailing empty
					// piece, so the result is {1, 4}.
					positionString.append(i).append(",");
				}
			}
			String posStringResult = positionString.toString();
			if (!TextUtils.isEmpty(posStringResult)) {
				String[] arrays = posStringResult.substring(0, posStringResult.length()).split(",");
				posArray = new int[arrays.length];
				for (int j = 0; j < arrays.length; j++) {
					try {
						posArray[j] = Integer.parseInt(arrays[j]);
					} catch (Exception e) {
					}
				}
			}
		}
		return posArray;
	}

	/**
	 * 取原文件保存的路径。
	 * 
	 * @param fileName
	 *            短地址对应的文件名
	 */
	static String getOrgPathForName(String fileName) {
		// The name gets "org" appended with no separator, so "abc.jpg" becomes the images cache
		// dir plus "/abc.jpgorg"; downloadOriginal and getOriginalPath both rely on this shape.
		String dir = StorageUtil.getImagesCacheDir();
		StringBuilder builder = new StringBuilder();
		builder.append(dir);
		builder.append("/");
		builder.append(fileName);
		builder.append("org");
		return builder.toString();
	}

	private static String getOriginalPath(ChatMsg msg) {
		String path = null;
		String filepath = msg.getFilePath();
		// An empty or http path is looked up in the disk cache under that path itself, and null is
		// returned when the cache holds no file; otherwise the local file's name is used.
		if (TextUtils.isEmpty(filepath) || filepath.startsWith("http://")) {
			File urlFile = ImageLoader.getInstance().getDiskCache().get(filepath);
			if (urlFile == null) {
				return null;
			}
			path = urlFile.getName();
		} else {
			File f = new File(filepath);
			// Only the name is kept, so "/x/y/123.jpg" gives the org path ending in "123.jpgorg"
			// regardless of the source directory.
			path = f.getName();
		}
		return getOrgPathForName(path);
	}

    static String getMediaUrl(ChatMsg msg) {
        // A null message or an empty url gives "", which callers test with TextUtils.isEmpty.
        if (msg == null) {
            return "";
        } else if (!TextUtils.isEmpty(msg.getUrl())) {
            if (ChatFileNameBuilder.isDirectUrl(msg)) {
                return msg.getUrl();
            } else {
                try {
                    // A non-direct url is read as SendMsgMedia JSON and its mediaurl field is
                    // returned as is, even when that field is null.
                    SendMsgMedia mediamsg = new Gson().fromJson(msg.getUrl(), SendMsgMedia.class);
                    if (mediamsg != null) {
                        return mediamsg.mediaurl;
                    }
                } catch (JsonSyntaxException e) {
                    // Text that is not valid JSON is returned unchanged as the url.
                    return msg.getUrl();
                }
            }
        }

        return "";
    }

	/**
	 * Set to 3 for a position in onLoadingComplete when the page's ImgLoad reports
	 * isExistOriginal; updateDownloadButton then shows the full-image label for it. It is
	 * allocated with downStates in setupPager.
	 */
	int[] existOriginal;

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.chat_photo_downimg_txt:
            // A tap on the download text fetches the original for the page on screen and logs a
            // statistics event.
            downloadOriginal(currentPos);
            StatisticsAgent.getInstance().onEvent("01060203");
            break;
        case R.id.btn_photo_operate: {
            // The 1 passed here is the request code that onActivityResult checks before handling
            // forward, save and collect.
            PopupMenuBottom.showPhotoMenu(this, R.layout.dialog_chat_photo_operate, 1);
            break;
        }
        }
    }

    /**
     * Keyed by image uri; an out-of-memory failure is stored here so instantiateItem uses
     * low-memory display options for that uri the next time the page is built.
     */
    Map<String, String> failReasons = new HashMap<String, String>();

    public interface OnCloseListener {
        public void onClose(boolean originalSaved);
    }

    public final void close() {
        FragmentActivity activity = getHostActivity();
        if (activity != null) {
            // The fragment is hidden rather than removed, and commitAllowingStateLoss lets the
            // hide go through even after the activity has saved its state.
            if (activity != null && !isHidden()) {
                FragmentTransaction trans = activity.getSupportFragmentManager().beginTransaction();
                trans.hide(this);
                trans.commitAllowingStateLoss();
            }
            // The listener is notified only when a host activity exists, whether or not the
            // fragment was already hidden.
            if (closeListener != null) {
                closeListener.onClose(originalSaved);
            }
        }
    }

    /**
     * Used by downloadOriginal to post the delayed result of a local copy back to the views.
     */
    Handler mHandler = new Handler();

    private void updateDownloadButton(int currentPos) {
        // Checks run in order: no list or no position, out of range, no original url, done,
        // downloading, failed with network available, then loaded with an original known.
        if (msgList == null || currentPos == -1) {
            downOriginalText.setVisibility(View.GONE);
        } else if (currentPos >= msgList.size()) {
            downOriginalText.setVisibility(View.GONE);
        } else {
            ChatMsg msgItem_pre = msgList.get(currentPos);
            String uri = msgItem_pre.getResereStr1();
            int state = downStates[currentPos];
            if (TextUtils.isEmpty(uri)) {
                downOriginalText.setVisibility(View.GONE);
            } else if (state == 3) {
                downOriginalText.setVisibility(View.GONE);
            } else if (downStates[currentPos] == 1) {
                downOriginalText.setVisibility(View.VISIBLE);
                downOriginalText.setText(R.string.profile_msg_downloading);
            } else if (downStates[currentPos] == 2 && DeviceUtils.isNetworkAvailable(getHostActivity())) {
                downloadOriginal(currentPos);
            } else if (existOriginal[currentPos] == 3) {
                downOriginalText.setVisibility(View.VISIBLE);
                downOriginalText.setText(R.string.chat_photo_btn_fullimage);
            } else {
                downOriginalText.setVisibility(View.GONE);
            }

        }
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public void onResume() {
        super.onResume();
        // The text is re-evaluated because download callbacks may have changed the state of the
        // current page while the fragment was paused.
        updateDownloadButton(currentPos);
        setStatusBarColor(R.color.black);
    }

    @Override
    public void onDestroy() {
       
		// The flag is set before clearing the list so callbacks arriving later return early
		// instead of reading an empty list.
		destroyed = true;
		if (msgList != null) {
			msgList.clear();
		}
		super.onDestroy();
	}
    
	/**
	 * Read by every loader callback and worker task in this class before it touches the views or
	 * msgList.
	 */
	boolean destroyed = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results for request code 1, the operate menu, with data are handled; the
        // action_flag extra picks forward, save or collect.
        if (resultCode == Activity.RESULT_OK && requestCode == 1 && intent != null) {
            int actionFlag = intent.getIntExtra("action_flag", -1);
            if (actionFlag == 27) {// 转发
            	// Validity is checked against the message the browser was opened on, while the
            	// image used below is the one at currentPos.
            	if(!checkMessageValid(strClientMsgId)||msgList==null||msgList.size()==0){
  		           return;
  		         }
                ChatMsg msgItem = msgList.get(currentPos);
                String uri = ChatFileNameBuilder.getImagePath(msgItem);
                if (TextUtils.isEmpty(uri)) {
                    return;
                }
                // The forward source is the local original when present, else the disk-cache file
                // of the url, else that of the content when it is an http url; isOriginal tells
                // the forward screen which one was sent.
                boolean isOriginal = false;
                String orgPath = getOriginalPath(msgItem);
                if (orgPath != null && FileUtils.isFileExists(orgPath)) {
                    uri = orgPath;
                    isOriginal = true;
                } else if (uri.startsWith("http://")) {
                    File file = ImageLoader.getInstance().getDiskCache().get(msgItem.getUrl());
                    if (file.exists()) {
                        uri = file.getPath();
                    } else {
                        String path = msgItem.getContent();
                        if (!TextUtils.isEmpty(path) && path.startsWith("http://")) {
                            file = ImageLoader.getInstance().getDiskCache().get(path);
                            if (file.exists()) {
                                uri = file.getPath();
                            } else {
                                Toast.makeText(mContext, R.string.photo_msg_save_fail, Toast.LENGTH_LONG).show();
                                return;
                            }
                        } else {
                            Toast.makeText(mContext, R.string.photo_msg_save_fail, Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }
                // Non-http paths and resolved cache paths meet here, and a missing file ends the
                // forward with a toast.
                if (!FileUtils.isFileExists(uri)) {
                    Toast.makeText(mContext, R.string.chat_forward_image_failure, Toast.LENGTH_LONG).show();
                    return;
                }
                ForwardActivity.startForwardImageToFriend(getActivity(), -1, friendName, strClientMsgId, uri, isOriginal ? 1 : 0);

            } else if (actionFlag == 28) {// 保存到相册
            	if(!checkMessageValid(strClientMsgId)||msgList==null||msgList.size()==0){
	  		           return;
	  		     }
                // The same storage checks as downloadOriginal run before anything is copied.
                if (!DeviceUtils.isSdCardMounted()) {
                    Toast.makeText(mContext, R.string.msg_unmounted_sd, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!DeviceUtils.hasFreeSpace(500l)) {
                    Toast.makeText(mContext, R.string.msg_sdcard_no_space, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!FileUtils.isFileExists(StorageUtil.getAppDir())) {
                    ToastUtils.showToast(R.string.link_sd_damage_add_txt);
                    return;
                }
                ChatMsg msgItem = msgList.get(currentPos);
                String src = ChatFileNameBuilder.getImagePath(msgItem);
                if (TextUtils.isEmpty(src)) {
                    ToastUtils.showToast(R.string.photo_msg_save_fail);
                    return;
                }
                String orgPath = getOriginalPath(msgItem);
                // Without a local original, an http image path falls back to the url's cache file
                // and then the content's; a non-http path is copied as it is.
                if (orgPath == null || !FileUtils.isFileExists(orgPath)) {
                    if (src.startsWith("http://")) {
                        File file = ImageLoader.getInstance().getDiskCache().get(msgItem.getUrl());
                        if (file.exists()) {
                            src = file.getPath();
                        } else {
                            String path = msgItem.getContent();
                            if (!TextUtils.isEmpty(path) && path.startsWith("http://")) {
                                file = ImageLoader.getInstance().getDiskCache().get(path);
                                if (file.exists()) {
                                    src = file.getPath();
                                } else {
                                    ToastUtils.showToast(R.string.photo_msg_save_fail);
                                    return;
                                }
                            } else {
                                ToastUtils.showToast(R.string.photo_msg_save_fail);
                                return;
                            }
                        }
                    }
                } else {
                    src = orgPath;
                }

                // The file is named with the current milliseconds plus an extension chosen from
                // StorageUtil.getImageFormat: type 1 gives ".gif", type 2 ".png", anything else
                // ".jpg".
                String fileName = String.valueOf(System.currentTimeMillis());
                int type = StorageUtil.getImageFormat(src);
                if (type == 1) {
                    fileName += ".gif";
                } else if (type == 2) {
                    fileName += ".png";
                } else {
                    fileName += ".jpg";
                }
                File toFile = new File(StorageUtil.getAppStorageDir(), fileName);
                // After a successful copy into the app storage dir the toast shows that directory
                // and the file is passed to StorageUtil.insertImageToMediaStore.
                if (FileUtils.copyToFile(new File(src), toFile)) {
                    ToastUtils.showText(String.format(getResources().getString(R.string.photo_msg_save_success), StorageUtil.getAppStorageDir()));
                    StorageUtil.insertImageToMediaStore(mContext, toFile.getAbsolutePath());
                } else {
                    ToastUtils.showToast(R.string.photo_msg_save_fail);
                }
            } else if (actionFlag == 33) {// 收藏
            	if(!checkMessageValid(strClientMsgId)){
  		           return;
  		       }
            	// When the browser came from the collect screen, or its host already is
            	// PhotoCollectActivity, the action only closes this fragment.
            	if (fromCollect) {
            		this.close();
            		return;
            	}
                if (!DeviceUtils.isSdCardMounted()) {
                    Toast.makeText(mContext, R.string.send_voice_sdcard_error, Toast.LENGTH_LONG).show();
                    return;
                }
                if(getActivity() instanceof  PhotoCollectActivity){
                	this.close();
                	return;
                }
                // Group mode opens the collect screen by group id, otherwise by friend name, both
                // with the same fixed value 20.
                if (isGroup) {
                	PhotoCollectActivity.startGroupCollect(getActivity(), strGroupId, 20);
                } else {
                	PhotoCollectActivity.startFriendCollect(getActivity(), friendName, 20);
                }
                
            }
        }
    }

   
	
	
    /**
     * Builds one page per message, picking the best available image, and keeps per-position state
     * in the fragment's arrays rather than in its own fields.
     */
    final class PhotoPagerAdapter extends PagerAdapter {
		private final int count;
		/**
		 * Counts down the getItemPosition calls that still must answer POSITION_NONE after
		 * notifyDataSetChanged.
		 */
		private int pendingRefresh = 0;

		public PhotoPagerAdapter(int count) {
			this.count = count;
		}
		
        @Override
        public final int getCount() {
            return count;
        }

		@SuppressLint("InflateParams")
		@TargetApi(11)
		@Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View item = null;

			// Until the fragment is attached and the list is loaded no view is created, and null
			// is returned as the page object.
			if (getActivity() == null || inflater == null || destroyed ||
					msgList == null) {
				return item;
			}

			item = inflater.inflate(R.layout.item_photo_browse, null);

			final LoadingRotateView loadingView = (LoadingRotateView) item.findViewById(R.id.loading_view);
			final PhotoView photoView = (PhotoView) item.findViewById(R.id.iv_photo);

			// Every page gets the screen size, the same size original downloads are requested at.
			photoView.getLayoutParams().width = screenWidth;
			photoView.getLayoutParams().height = screenHeight;
            SpanUtils.setLayerTypeEnabled(photoView, false);
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// A tap on the image closes the browser.
			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					close();
				}
			});
			if (position < msgList.size()) {
				final ChatMsg msgItem = msgList.get(position);
				// The operate button is set here for the current or only page because
				// onPageSelected may not have run when the first page is built.
				if (currentPos == position || count == 1) {
					if (msgItem.getSecret()) {
						if (msgItem.getCopyEnable() && ChatFileNameBuilder.isDirectUrl(msgItem)) {
							operateButton.setVisibility(View.VISIBLE);
						} else {
							operateButton.setVisibility(View.GONE);
						}
					} else {
						operateButton.setVisibility(View.VISIBLE);
					}
				}

				String orginUri = msgItem.getResereStr1();
				String filePath = msgItem.getFilePath();
				boolean showMinImg = false;
				final String url_min = ChatFileNameBuilder.getThumbPath(msgItem);
				if (!TextUtils.isEmpty(filePath) && !filePath.startsWith("http://")) {
					if (FileUtils.isFileExists(filePath)) {
						filePath = "file://" + filePath;
					} else if (!TextUtils.isEmpty(msgItem.getUrl())) {
						msgItem.setStatus(1);
						filePath = getMediaUrl(msgItem);
					}
				} else {
					filePath = msgItem.getUrl();
				}

				String mlogo_path = null;
				// The thumbnail, as a cached file path or a local path, is passed to the display
				// options; it is dropped when it is the same string as the main path.
				if (!TextUtils.isEmpty(url_min)) {
					if (url_min.startsWith("http://")) {
						File file = ImageLoader.getInstance().getDiskCache().get(url_min);
						if (file != null && file.exists()) {
							mlogo_path = file.getPath();
						}
					} else {
						mlogo_path = url_min;
					}
					if (!TextUtils.isEmpty(mlogo_path) && mlogo_path.equals(filePath)) {
						mlogo_path = null;
					}
				}
				// With no main path left, the thumbnail itself is displayed.
				if (TextUtils.isEmpty(filePath) && !TextUtils.isEmpty(url_min)) {
					filePath = url_min;
				}
				if (!TextUtils.isEmpty(orginUri)) {
					// Until the original is done the page is flagged to show the small image; when
					// done, a direct non-secret message shows its local "org" copy and its
					// recorder entry is cleared.
					if (downStates[position] != 3) {
						showMinImg = true;
					} else if (ChatFileNameBuilder.isDirectUrl(msgItem) && !msgItem.getSecret()) {
						String orgPath = getOriginalPath(msgItem);
						if (orgPath != null && FileUtils.isFileExists(orgPath)) {

							OriginalDownloadRecorder.getInstance().removeRecord(orginUri);
							filePath = "file://" + orgPath;
						} else {
							// A position marked done whose org file has vanished is reset to 0 so
							// the download can be offered again.
							downStates[position] = 0;
							showMinImg = true;
						}
					}
				}

				// The download text stays hidden while loading; onLoadingComplete decides whether
				// to show it.
				if (position == currentPos) {
					downOriginalText.setVisibility(View.GONE);
				}

				Logger.debug("ChatPhotoBrowseFragment", "position:" + position + ",showUrl:" + filePath);

				DisplayImageOptions options;
				if (!TextUtils.isEmpty(failReasons.get(filePath))) {
					options = ImageOptionsUtil.getInstance().getLowMemoryOptions(mlogo_path, true);
				} else {
					options = ImageOptionsUtil.getInstance().getDisplayOptions(mlogo_path, -1, -1, true);
				}
				// The tag carries position, loading view and urls so the callbacks can read them
				// from the view they receive.
				photoView.setTag(new ImgLoad(position, loadingView, orginUri, msgItem.getContent(), showMinImg));
				ImageLoader.getInstance().displayImage(filePath, photoView, options, new SimpleImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
								if (destroyed) {
									return;
								}
                                if (getActivity() != null) {
                                    ((ImgLoad) view.getTag()).getLoadingView().show();
                                }
							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
								if (destroyed || getActivity() == null) {
									return;
								}
								PhotoView photoView = (PhotoView) view;
								if (photoView != null) {
									ImgLoad imgLoad = (ImgLoad) photoView.getTag();
									imgLoad.getLoadingView().hide();
									// After an out-of-memory failure the uri is recorded in
									// failReasons and loaded once more with simple options; if
									// that also fails, the thumbnail is shown or, when it is
									// missing, the broken-photo drawable.
									if (failReason.getType() == FailReason.FailType.OUT_OF_MEMORY) {
										Logger.error("ChatPhotoBrowseFragment", "onLoadingFailed_out_of_memory_imageUri:" + imageUri);
										if (!TextUtils.isEmpty(imgLoad.getOrgUrl()) && imgLoad.getOrgUrl().equals(imageUri)) {
											StatisticsAgent.getInstance().onEvent("01060205");
										} else {
											StatisticsAgent.getInstance().onEvent("01060202");
										}
										failReasons.put(imageUri, failReason.getType().toString());
										ImageLoader.getInstance().displayImage(imageUri, photoView, ImageOptionsUtil.getInstance().getSimpleOptions(true), new SimpleImageLoadingListener() {

														@Override
														public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
															ImgLoad imgLoad = (ImgLoad) view.getTag();
															PhotoView photoView = (PhotoView) view;
															final String url_min = imgLoad.getMinUrl();
															if (!TextUtils.isEmpty(url_min)) {
																if (url_min.startsWith("http://")) {
																	File file = ImageLoader.getInstance().getDiskCache().get(url_min);
																	if (!file.exists()) {
																		photoView.setImageResource(R.drawable.ic_dynamic_photo_crack);
																	} else {
																		ImageLoader.getInstance().displayImage(url_min, photoView, ImageOptionsUtil.getInstance().getSimpleOptions(false));
																	}
																} else {
																	if (!FileUtils.isFileExists(url_min)) {
																		photoView.setImageResource(R.drawable.ic_dynamic_photo_crack);
																	} else {
																		ImageLoader.getInstance().displayImage("file://" + url_min, photoView, ImageOptionsUtil.getInstance().getSimpleOptions(false));
																	}
																}
																if (imgLoad.getPosition() == currentPos) {
																	ToastUtils.showToast(R.string.down_big_picture_failure);
																}
                                                            }
                                                            // A page whose original was downloading is marked
                                                            // failed, and the current page gets the full-image
                                                            // label back.
                                                            if (downStates[imgLoad.getPosition()] == 1) {
                                                                downStates[imgLoad.getPosition()] = 2;
                                                                if (imgLoad.getPosition() == currentPos) {
                                                                    downOriginalText.setVisibility(View.VISIBLE);
                                                                    downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                                }
                                                            }
                                                        }
                                                    });

                                        } else {
                                            // Other failures skip the retry and go straight to the
                                            // thumbnail fallback.
                                            Logger.error("ChatPhotoBrowseFragment", "onLoadingFailed_type:" + failReason.getType() + ",imageUri:" + imageUri);
                                            if (!TextUtils.isEmpty(imgLoad.getOrgUrl()) && imgLoad.getOrgUrl().equals(imageUri)) {
                                                StatisticsAgent.getInstance().onEvent("01060204");
                                            } else {
                                                StatisticsAgent.getInstance().onEvent("01060201");
                                            }
                                            final String url_min = imgLoad.getMinUrl();
                                            if (!TextUtils.isEmpty(url_min)) {
                                                if (url_min.startsWith("http://")) {
                                                    File file = ImageLoader.getInstance().getDiskCache().get(url_min);
                                                    if (!file.exists()) {
                                                        photoView.setImageResource(R.drawable.ic_dynamic_photo_crack);
                                                    } else {
                                                        ImageLoader.getInstance().displayImage(url_min, photoView, ImageOptionsUtil.getInstance().getSimpleOptions(false));
                                                    }

                                                } else {
                                                    if (!FileUtils.isFileExists(url_min)) {
                                                        photoView.setImageResource(R.drawable.ic_dynamic_photo_crack);
                                                    } else {
                                                        ImageLoader.getInstance().displayImage("file://" + url_min, photoView, ImageOptionsUtil.getInstance().getSimpleOptions(false));
                                                    }
                                                }
                                                if (imgLoad.getPosition() == currentPos) {
                                                    ToastUtils.showToast(R.string.down_big_picture_failure);
                                                }

                                            }
                                            if (downStates[imgLoad.getPosition()] == 1) {
                                                downStates[imgLoad.getPosition()] = 2;
                                                if (imgLoad.getPosition() == currentPos) {
                                                    downOriginalText.setVisibility(View.VISIBLE);
                                                    downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                }
                                            }
                                        }
                                        // Both failure kinds are reported with the uri and the
                                        // fail type.
                                        reportLoadFailure(imageUri, failReason);
                                    }
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    if (destroyed) {
                                        return;
                                    }
                                    PhotoView photoView = (PhotoView) view;
                                    if (getActivity() != null && photoView != null) {

                                        ImgLoad imgLoad = (ImgLoad) photoView.getTag();
                                        imgLoad.getLoadingView().hide();

                                        // Images that ImageUtil treats as long are cropped to fill
                                        // the view instead of fitted.
                                        if (ImageUtil.isLongImage(loadedImage.getWidth(),loadedImage.getHeight())) {
                                            photoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        }
                                        if (imgLoad.isExistOriginal()) {
                                            // Once a page with a known original has loaded, the
                                            // full-image label is offered for it from then on,
                                            // unless it is downloading or done.
                                            existOriginal[imgLoad.getPosition()] = 3;

                                            if (downStates[imgLoad.getPosition()] == 1) {
                                                if (imgLoad.getPosition() == currentPos) {
                                                    downOriginalText.setVisibility(View.VISIBLE);
                                                    downOriginalText.setText(R.string.profile_msg_downloading);
                                                }
                                            } else if (downStates[imgLoad.getPosition()] == 3) {
                                                if (imgLoad.getPosition() == currentPos) {
                                                    downOriginalText.setVisibility(View.GONE);
                                                }
                                                // A done position whose original is in the disk
                                                // cache refreshes all pages so they show it.
                                                File file = ImageLoader.getInstance().getDiskCache().get(imgLoad.getOrgUrl());
                                                if (file != null && file.exists()) {
                                                    pagerAdapter.notifyDataSetChanged();
                                                }
                                            } else if (OriginalDownloadRecorder.getInstance().hasRecord(imgLoad.getOrgUrl())) {
                                                downloadOriginal(imgLoad.getPosition());
                                            } else {

                                                if (imgLoad.getPosition() == currentPos) {
                                                    downOriginalText.setVisibility(View.VISIBLE);
                                                    downOriginalText.setText(R.string.chat_photo_btn_fullimage);
                                                }
                                            }
                                        }

                                        final ChatMsg msgItem = msgList.get(imgLoad.getPosition());
                                        // A status of 1 or 3, or a missing local file, means the
                                        // message lacks a stored image, so a task writes the
                                        // loaded image's cache path back to the record.
                                        if (1 == msgItem.getStatus() || 3 == msgItem.getStatus() || !FileUtils.isFileExists(msgItem.getFilePath())) {
                                            Logger.debug("ChatPhotoBrowseFragment", "submitAsyncTask_postition:" + imgLoad.getPosition());
                                            // The uri that actually loaded is stored on the tag so
                                            // the task looks up that uri in the disk cache.
                                            imgLoad.setOrgUrl(imageUri);

                                            ThreadManager.getInstance().addCallableTask(new AsyncResultCallable() {
                                                @Override
                                                protected Object computeResult(Object obj) {
                                                    boolean b = false;
                                                    if (destroyed || getActivity() == null) {
                                                        return b;
                                                    }
                                                    ImgLoad imgLoad = (ImgLoad) obj;

                                                    File f = ImageLoader.getInstance().getDiskCache().get(imgLoad.getOrgUrl());
                                                    if (f != null && f.exists()) {
                                                        b = true;
                                                        ChatMsg msgItem = msgList.get(imgLoad.getPosition());
                                                        // When the cache file exists the message is given
                                                        // status 5, its database row is updated with the
                                                        // file path, originalSaved is set and the image size
                                                        // is saved with ImageUtils.
                                                        msgItem.setStatus(5);
                                                        CoreManager.getInstance().getChatDao()
                                                                .updateStatusAndPath(msgItem.getClientMsgID(), msgItem.getChatFriend(),
                                                                                     3,
                                                                                     0, 5, f.getPath());
														originalSaved = true; 
														
														ImageUtils.saveImageInfo(msgItem, ImageUtil.getImageSize(f.getPath()), f);
                                                    }
                                                    return b;
                                                }

                                                @Override
                                                protected void onResult(Object result) {

                                                }

                                            });
                                        }

                                    }
                                }
                            }, new ImageLoadingProgressListener() {

                                @Override
                                public void onProgressUpdate(String imageUri, View view, int current, int total) {
                                    if (destroyed || getActivity() == null) {
                                        return;
                                    }
                                    if (view == null) {
                                        return;
                                    }
                                    ImgLoad imgLoad = (ImgLoad) view.getTag();
                                    if (imgLoad == null) {
                                        return;
                                    }
                                    // With current 512 and total 2048 the spinner shows "25%".
                                    int cur = Math.round(100.0f * current / total);
                                    imgLoad.getLoadingView().setRotateTxt(cur + "%");
                                }
                            });
                // The page is added to the container only when position is below the list size;
                // otherwise the unattached view is returned.
                container.addView(item, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            return item;
        }

        @Override
        public final boolean isViewFromObject(View arg0, Object arg1) {
            // The page object returned by instantiateItem is the page view itself, so identity
            // comparison matches them.
            return arg0 == arg1;
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the page view, so it is removed from the container directly.
            container.removeView((View) object);
        }

		@Override
		public final int getItemPosition(Object object) {
			// While the counter is positive each call consumes one and answers POSITION_NONE, so
			// the pager destroys and re-instantiates that page.
			if (pendingRefresh > 0) {
				pendingRefresh -= 1;
				return PagerAdapter.POSITION_NONE;
			} else {
				return super.getItemPosition(object);
			}
		}
		
		@Override
		public final void notifyDataSetChanged() {
			// Setting the counter to the page count makes the next calls rebuild the live pages,
			// so changes in downStates reach their views.
			pendingRefresh = count;
			super.notifyDataSetChanged();
		}
    }
    
    public final void reportLoadFailure(String imageUri,FailReason failReason) {
         // A missing uri or reason sends nothing.
         if (TextUtils.isEmpty(imageUri) || failReason== null) {
            return;
        }
        String fileInfo = "";
        File file = ImageLoader.getInstance().getDiskCache().get(imageUri);
        // When the cache holds no file and there is no network, nothing is reported; with network
        // the text "is no Exist" replaces the file size.
        if (file == null || !file.exists()) {
        	if (!DeviceUtils.isNetworkAvailable(getHostActivity())) { //没网的时候，不需要发送
        		return;
        	}
            fileInfo = "is no Exist";
        } else {
            String filePath = file.getPath();
            fileInfo = StorageUtil.formatFileSize(FileUtils.getFileSize(filePath));
        }
        // The description joins the account user name, the uri, the fail type name, the network
        // type and the file info.
        StringBuilder msg = new StringBuilder();
        msg.append("userName:");
        msg.append(CoreManager.getInstance().getCurrentAccount().getUserName());
        msg.append(",,imageUri:");
        msg.append(imageUri);
        msg.append(",failType:");
        msg.append(failReason.getType().name());
        msg.append(",net:");
        msg.append(DeviceUtils.getNetworkTypeName(DeviceUtils.getNetworkType(getHostActivity())));
        msg.append(",fileInfo:");
        msg.append(fileInfo);

        ClientErrorFileEvent errInfo = new ClientErrorFileEvent();
        errInfo.location = "loadImage"; // 模块名
        errInfo.errorType = "common"; // 组件名
        // The error code is the ordinal of the loader's fail type, and the description goes into
        // stackTrace and the error log.
        errInfo.code = failReason.getType().ordinal(); // 错误代码
        errInfo.info = "chat";
        errInfo.stackTrace = msg.toString(); // 错误描述
        Logger.error("ChatPhotoBrowseFragment", errInfo.stackTrace);
        // 上报错误
        StatisticsAgent.getInstance().onEvent(errInfo);
    }
}
