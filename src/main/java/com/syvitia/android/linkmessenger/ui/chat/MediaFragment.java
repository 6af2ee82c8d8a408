/*
 * Builds the paged grid of media actions shown in a chat's "more" panel and runs the action the
 * user taps. loadMediaTypes pairs typeOrder with the parallel iconIds, textIds and redotIds arrays
 * by index, removes any types listed in hiddenTypes, and installs a MediaPagerAdapter whose clicks
 * reach itemClickListener. The listener clears the item's red dot in SystemConfig and then starts
 * the matching activity through the host activity with a request code, so results arrive in the
 * host's onActivityResult rather than here. updateHiddenTypes and refreshAdapter rebuild the pages
 * after the hidden set or the red-dot flags change.
 */
package com.syvitia.android.linkmessenger.ui.chat;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter2.MediaPagerAdapter;
import com.syvitia.android.linkmessenger.model.MediaType;
import com.syvitia.android.linkmessenger.ui.BaseFragment;
import com.syvitia.android.linkmessenger.ui.chat.group.CreateDiscussionGroupActivity;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoActivity;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoCallLauncher;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoGroupLauncher;
import com.syvitia.android.linkmessenger.ui.photo.PhotoSelectManager;
import com.syvitia.android.linkmessenger.ui.photo.SelectAlbumActivity;
import com.syvitia.android.linkmessenger.ui.video.SelectVideoActivity;
import com.syvitia.android.linkmessenger.ui.video.VideoRecordActivity;
import com.syvitia.android.linkmessenger.utils.DialogUtils;
import com.syvitia.android.linkmessenger.utils.ToastUtils;
import com.syvitia.app.common.util.FileUtils;
import com.syvitia.im.core.CoreManager;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.chat.ChatUpdateModule;
import com.syvitia.im.core.module.chat.util.ChatFileChecker;
import com.syvitia.im.core.module.chat.util.ChatFileNameBuilder;
import com.syvitia.im.core.module.system.SystemConfig;
import com.syvitia.libstatistics.StatisticsAgent;
import com.syvitia.util.DeviceUtils;
import com.syvitia.util.Logger;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天界面-更多按钮-媒体按钮
 */
public class MediaFragment extends BaseFragment {

    /**
     * Cached account of the signed-in user; getAccountUserName fetches it again when it is still
     * null.
     */
    private AccountInfo accountInfo;
    /**
     * Peer user name or group id of the open chat; it decides group versus one-to-one calls and
     * goes into generated video file names, and recordVideo replaces an empty value with
     * tempUserName.
     */
    String targetUser;
    private ViewPager viewPager;
    private CirclePageIndicator pageIndicator;

    private MediaPagerAdapter mediaAdapter;
    private ArrayList<MediaType> mediaTypes;
    /**
     * Optional gate consulted only before video recording; when it is null, recording is allowed.
     */
    ChatBottomFragment.VoiceGate chatBottomCallback;

    /**
     * Type codes compared against MediaType.mType in onMediaClick; their values are independent of
     * the order in which items appear on screen.
     */
    private final int typeAlbum = 0;
    private final int CAMERA = 1;
    private final int typeVideo = 2;
    private final int typeVideoFile = 3;
    private final int typeVoiceCall = 4;
    private final int typeLocalVideo = 5;
    private final int typeVideoCall = 6;
    private final int typeLocation = 7;

    /**
     * Placeholder peer name that recordVideo writes into targetUser when no chat target is set, so
     * the file name builder always receives a name.
     */
    private final String tempUserName = "tempname@123";
    /** 页面上的媒体选项的顺序 */
    private final int[] typeOrder = {typeAlbum, CAMERA, typeVideo, typeLocalVideo, typeLocation, typeVideoCall,
            typeVideoFile, typeVoiceCall};
    /**
     * iconIds, textIds and redotIds are indexed by position in typeOrder, not by type value: index
     * 4 holds type 7 (typeLocation), so it gets the voice-chat icon and label and starts a voice
     * call, while index 7 holds type 4 with the location icon and opens location sharing. All four
     * arrays must keep the same length and order.
     */
    private final int[] iconIds = {R.drawable.ic_chat_photo, R.drawable.ic_chat_camera, R.drawable.ic_chat_video,
            R.drawable.ic_chat_videofile, R.drawable.ic_chat_voicechat, R.drawable.ic_chat_videochat,
            R.drawable.ic_chat_groupcard, R.drawable.ic_chat_location};
    private final int[] textIds = {R.string.album, R.string.camera, R.string.chat_more_btn_video,
            R.string.chat_more_btn_localvideo, R.string.chat_btn_voicecall, R.string.chat_btn_videocall,
            R.string.group_card_txt, R.string.chat_btn_location};
    /** 红点的id */
    public final long[] redotIds = {0, 0, 0, 0, 13000501, 13000502, 0, 0};
    /**
     * Type codes removed from the grid; filled by updateHiddenTypes and applied on every
     * loadMediaTypes run.
     */
    private final ArrayList<Integer> hiddenTypes = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_media, container, false);
        accountInfo = CoreManager.getInstance().getAccountModule().getAccountInfo();
        viewPager = (ViewPager) inflate.findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) inflate.findViewById(R.id.indicator);

        // Registering a listener makes the root view clickable, so taps on empty space in the
        // panel are consumed here instead of reaching views behind it.
        inflate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        return inflate;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here rather than in onCreateView because loadMediaTypes does nothing until
        // getView() returns the created view.
        loadMediaTypes();
    }

    /**
     * Re-reads each item's red-dot flag and rebuilds the adapter so cleared dots disappear. It
     * rebuilds only after loadMediaTypes has created an adapter, and hidden items stay hidden
     * because the already filtered list is reused.
     */
    public final void refreshAdapter() {
        if (mediaTypes != null) {
            for (int i = 0; i < mediaTypes.size(); i++) {
                MediaType bean = mediaTypes.get(i);
                bean.isRedots = isRedotsShown(bean.redotsId);
            }
            if (mediaAdapter != null) {
                mediaAdapter = new MediaPagerAdapter(mediaTypes, getHostActivity());
                mediaAdapter.listener = itemClickListener;
                viewPager.setAdapter(mediaAdapter);
                pageIndicator.setViewPager(viewPager);
            }
        }
    }

    /**
     * Without a view nothing happens, so hidden-type changes made earlier take effect when
     * onViewCreated calls this.
     */
    private void loadMediaTypes() {
        if (getView() != null) {
            mediaTypes = new ArrayList<>();
            for (int i = 0; i < typeOrder.length; i++) {
                MediaType bean = new MediaType();
                bean.mType = typeOrder[i];
                bean.iconId = iconIds[i];
                bean.txtId = textIds[i];
                bean.redotsId = redotIds[i];
                bean.isRedots = isRedotsShown(redotIds[i]);
                mediaTypes.add(bean);
            }
            // For each hidden type the inner loop keeps the last matching index; a type that is
            // absent or listed twice leaves position at -1 and nothing is removed. The search runs
            // again over the shortened list for every hidden type, so an earlier removal never
            // leaves a stale index.
            for (Integer i : hiddenTypes) {
                int position = -1;
                for (int j = 0; j < mediaTypes.size(); j++) {
                    if (mediaTypes.get(j).mType == i) {
                        position = j;
                    }
                }
                if (position != -1) {
                    mediaTypes.remove(position);
                }
            }
            mediaAdapter = new MediaPagerAdapter(mediaTypes, getHostActivity());
            mediaAdapter.listener = itemClickListener;
            viewPager.setAdapter(mediaAdapter);
            pageIndicator.setViewPager(viewPager);
            // pageCount is read from the adapter after filtering; with a single page the indicator
            // dots are hidden.
            if (mediaAdapter.pageCount == 1) {
                pageIndicator.setVisibility(View.GONE);
            } else {
                pageIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 从用户配置信息中判断红点是否已经显示
     */
    private static boolean isRedotsShown(long familyId) {
        // Zero means the item has no red dot. Otherwise the dot shows only while the red-dot
        // module enables that id and the stored flag has not been cleared; the flag defaults to
        // true, so a dot shows until first clicked, e.g. id 13000501 reads key
        // chat_redots_13000501.
        return familyId == 0 ? false : CoreManager.getInstance().getRedDotModule().isRedDotEnabled(familyId)
                && SystemConfig.getInstance().getBoolean("chat_redots_" + familyId, true);
    }

    /**
     * 点击后隐藏本地的红点大标记
     */
    public static void clearRedots(long familyId) {
        // Id zero is skipped, so items without a dot write no key; save() follows the put so the
        // cleared flag is stored at once.
        if (familyId != 0) {
            SystemConfig.getInstance().putBoolean("chat_redots_" + familyId, false);
            SystemConfig.getInstance().save();
        }
    }

    /**
     * May return null when no account is available; the result is passed into video file names.
     */
    private String getAccountUserName() {
        if (accountInfo == null) {
            accountInfo = CoreManager.getInstance().getAccountModule().getAccountInfo();
        }
        return accountInfo != null ? accountInfo.getUserName() : null;
    }

    /**
     * The chat module result is discarded; group detection is the static
     * ChatUpdateModule.isGroupId check on the name.
     */
    public static boolean isGroupChat(String userName) {
        CoreManager.getInstance().getChatModule();
        return ChatUpdateModule.isGroupId(userName);
    }

    /**
     * Clears the clicked item's red dot first, for every type, but the dot on screen stays until
     * refreshAdapter or loadMediaTypes re-reads the flags. Most cases check storage or an active
     * call before launching.
     */
    private MediaPagerAdapter.OnMediaClickListener itemClickListener = new MediaPagerAdapter.OnMediaClickListener() {
        @Override
        public final void onMediaClick(View view, MediaType bean) {
            MediaFragment.clearRedots(bean.redotsId);
            switch (bean.mType) {
                case typeAlbum:// 添加图片
                    if (chatBottomCallback != null) {
                        ChatBottomFragment.VoiceGate callback = chatBottomCallback;
                    }
                    openAlbum();
                    break;
                case CAMERA:// 拍照
                    // Photos need free space and no active call; otherwise a toast, or the dialog
                    // raised by isRecordingInProgress, is the only feedback.
                    if (!DeviceUtils.hasFreeSpace(500)) {
                        ToastUtils.show(R.string.msg_sdcard_no_space);
                    } else if (!isRecordingInProgress()) {
                        if (chatBottomCallback != null) {
                            ChatBottomFragment.VoiceGate callback = chatBottomCallback;
                        }
                        openCamera();
                    }
                    break;
                case typeVideo:// 录制视频
                    // Recording requires a mounted SD card, permission from the VoiceGate when one
                    // is set, and no active call, checked in that order.
                    if (!DeviceUtils.isSdcardMounted()) {
                        ToastUtils.show(R.string.msg_unmounted_sd);
                    } else if (chatBottomCallback == null || chatBottomCallback.canStartVoice()) {
                        if (!isRecordingInProgress()) {
                            recordVideo();
                        }
                    }
                    break;
                // This type is shown with the group-card icon and label and opens discussion group
                // creation.
                case typeVideoFile:// 创建讨论组
                    if (chatBottomCallback != null) {
                        ChatBottomFragment.VoiceGate callback = chatBottomCallback;
                    }
                    createDiscussionGroup();
                    break;
                // Type 4 sits at the last grid position with the location icon and label, so it
                // starts location sharing.
                case typeVoiceCall:// 地理位置
                    shareLocation();
                    break;
                case typeLocalVideo:// 本地视频
                    openLocalVideo();
                    break;
                case typeVideoCall:// 视频聊天
                    CoreManager.getInstance().getChatModule();
                    // Video call: records a one-to-one or group event, refuses private contacts,
                    // then launches a one-to-one or group call.
                    boolean isGroupChat = ChatUpdateModule.isGroupId(targetUser);
                    if (!isGroupChat) {
                        StatisticsAgent.getInstance().onEvent("01010501");
                    } else {
                        StatisticsAgent.getInstance().onEvent("01020501");
                    }

                    // Private contacts cannot take calls: the dialog only dismisses itself, and
                    // return skips the launch.
                    if (isSpecialFriend(targetUser)) {
                        DialogUtils.showOkDialog(getActivity(), getString(R.string.chat_private_txt_notsupporttips),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        return;
                    }

                    if (!isGroupChat) {
                        VideoCallLauncher.launch(getActivity(), 1, targetUser, 0);
                    } else {
                        VideoGroupLauncher.launch(getActivity(), targetUser, 1);
                    }
                    break;
                // Voice call path with the same checks as the video call, differing only in the
                // event codes and the numbers passed to the launchers.
                case typeLocation:// 语音聊天
                    CoreManager.getInstance().getChatModule();
                    boolean isGroupChat2 = ChatUpdateModule.isGroupId(targetUser);
                    if (!isGroupChat2) {
                        StatisticsAgent.getInstance().onEvent("01010401");
                    } else {
                        StatisticsAgent.getInstance().onEvent("01020401");
                    }
                    if (isSpecialFriend(targetUser)) {
                        DialogUtils.showOkDialog(getActivity(), getString(R.string.chat_private_txt_notsupporttips),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                        return;
                    }
                    if (!isGroupChat2) {
                        VideoCallLauncher.launch(getActivity(), 21, targetUser, 0);
                    } else {
                        VideoGroupLauncher.launch(getActivity(), targetUser, 2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 发送地理位置
     */
    private void shareLocation() {
        Logger.debug("log", "locationFlow");
        Intent intent = new Intent();
        intent.setClass(getHostActivity(), ShareLocationActivity.class);
        // Started from the host activity with request code 11, so the chosen location is delivered
        // to the host.
        getHostActivity().startActivityForResult(intent, 11);
        StatisticsAgent.getInstance().onEvent("01000023");
    }

    /**
     * 拍照
     */
    public final void openCamera() {
        // The camera writes to a fixed temp file, the same path getCameraImagePath returns; each
        // capture overwrites the previous file.
        String savePath = FileUtils.getTempDir() + "/chat_image_msg_temp.jpg";
        File savePath1 = new File(savePath);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(savePath1));
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 100);
        getHostActivity().startActivityForResult(intent, 21);

        StatisticsAgent.getInstance().onEvent("01000019");
    }

    /**
     * Must build the same path as openCamera, since the captured image is read from here.
     */
    public static final String getCameraImagePath() {
        return FileUtils.getTempDir() + "/chat_image_msg_temp.jpg";
    }

    /**
     * 录制视频
     */
    public final void recordVideo() {
        // The check is repeated here, so callers outside onMediaClick also get the long toast and
        // no launch.
        if (!DeviceUtils.isSdcardMounted()) {
            ToastUtils.showWithDuration(R.string.send_voice_sdcard_error, Toast.LENGTH_LONG);
            return;
        }

        // Overwrites the field, so later group checks and file names in this fragment also use the
        // placeholder.
        if (TextUtils.isEmpty(targetUser)) {
            targetUser = tempUserName;
        }
        // The timestamp is in seconds here (milliseconds / 1000), while openLocalVideo passes
        // milliseconds.
        String savePath = ChatFileNameBuilder.build("IGG_VIDEO", getAccountUserName(), targetUser, System.currentTimeMillis() / 1000);
        VideoRecordActivity.startForResult(23, getHostActivity(), savePath);

        StatisticsAgent.getInstance().onEvent("01000020");
    }

    /**
     * 选择图片集
     */
    public final void openAlbum() {
        // Clears earlier selections held by the shared PhotoSelectManager before the album opens
        // with request code 22.
        PhotoSelectManager.getInstance().reset();
        SelectAlbumActivity.startWithCamera(getHostActivity(), 22, 9, true, true);
        StatisticsAgent.getInstance().onEvent("01000018");
    }

    /**
     * 发送本地视频文件
     */
    public final void openLocalVideo() {
        // Unlike recordVideo, targetUser is used as is, and the timestamp is raw milliseconds.
        String savePath = ChatFileNameBuilder.build("IGG_VIDEO", getAccountUserName(), targetUser, System.currentTimeMillis());
        SelectVideoActivity.launch(getHostActivity(), savePath, 4, false, true);

        StatisticsAgent.getInstance().onEvent("01000021");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 创建讨论组
     */
    public final void createDiscussionGroup() {
        // Request code 24 routes the created group back to the host activity.
        CreateDiscussionGroupActivity.startForResult(getHostActivity(), 24, 1);
        StatisticsAgent.getInstance().onEvent("01000022");
    }

    /**
     * 判断特殊好友
     */
    public static boolean isSpecialFriend(String userName) {
        // Only one-to-one chats can be private: empty names, group ids and friends missing from
        // the contact cache all return false.
        boolean isSpecialFriend = false;
        if (!TextUtils.isEmpty(userName)) {
            CoreManager.getInstance().getChatModule();
            boolean isGroupChat = ChatUpdateModule.isGroupId(userName);
            if (!isGroupChat) {
                Friend friend = CoreManager.getInstance().getContactModule().getCachedFriend(userName);
                isSpecialFriend = friend != null && ChatFileChecker.isPrivate(friend);
            }
        }
        return isSpecialFriend;
    }

    /**
     * 判断视频聊天是否进行
     */
    public final boolean isRecordingInProgress() {
        // Returns true whenever a VideoActivity instance is current, showing the video notice for
        // media type 1 or the voice notice for type 2; any other media type still blocks but shows
        // no dialog.
        boolean isRecording = false;

        if (VideoActivity.current != null) {
            isRecording = true;

            if (VideoActivity.current.mediaType == 1) {
                DialogUtils.showNoticeResSingleDialog(getHostActivity(), R.string.chat_video_txt_againminitips, R.string.btn_ok, null).show();
            } else if (VideoActivity.current.mediaType == 2) {
                DialogUtils.showNoticeResSingleDialog(getHostActivity(), R.string.chat_voice_txt_againminitips, R.string.btn_ok, null).show();
            }
        }

        return isRecording;
    }

    /**
     * Accepts only View.GONE or View.VISIBLE; any other value changes nothing. GONE replaces the
     * hidden set with types (null hides none) and VISIBLE clears it, e.g. ({2, 7}, GONE) drops
     * video recording and the voice-call item. The grid reloads at once if the view exists.
     */
    final void updateHiddenTypes(int[] types, int hideType) {
        if (hideType == View.GONE || hideType == View.VISIBLE) {
            hiddenTypes.clear();
            if (hideType == View.GONE && types != null) {
                for (int i = 0; i < types.length; i++) {
                    hiddenTypes.add(types[i]);
                }
            }
            loadMediaTypes();
        }
    }

}
