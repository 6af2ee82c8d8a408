/*
 * Shows up to four call participants in a two-by-two grid, one tile per entry of a status list.
 * initViews builds the grid once and hides every tile. Each setViewData call then shows one tile
 * per entry, empties all video frames, loads avatars, and by each entry's status shows a loading
 * animation, attaches a new RtcEngine renderer bound to the entry's uid, or hides the tile.
 * setRtcEngine has to be called first for binding to happen; without an engine the renderer is
 * added but never linked to a uid.
 */
package com.syvitia.android.linkmessenger.ui.widget.video;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvitia.logging.Logger;
import com.syvitia.logging.ScreenUtil;
import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.ui.chat.video.VideoActivity;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;

import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;

import java.util.List;
import java.util.Map;

public class ChatVideoGroupView extends LinearLayout {

    private Context               mContext;
    /**
     * Index i holds the video frame of groupLayouts[i], which shows entry i of the status list.
     */
    public FrameLayout[]          videoFrames  = new FrameLayout[4];
    private RelativeLayout[]      groupLayouts = new RelativeLayout[4];
    /**
     * Set only at the end of setViewData, after a list that passed the size checks.
     */
    private List<ChatVideoStatusBean> statusList;

    /**
     * Stays null until setRtcEngine; setViewData checks it before binding a renderer.
     */
    private RtcEngine             rtcEngine;

    public ChatVideoGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initViews();
    }

    public ChatVideoGroupView(Context context) {
        this(context, null);
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_chat_video_group, this, true);

        groupLayouts[0] = (RelativeLayout) view.findViewById(R.id.rl_chat_video_group1);
        groupLayouts[1] = (RelativeLayout) view.findViewById(R.id.rl_chat_video_group2);
        groupLayouts[2] = (RelativeLayout) view.findViewById(R.id.rl_chat_video_group3);
        groupLayouts[3] = (RelativeLayout) view.findViewById(R.id.rl_chat_video_group4);

        // Every tile uses the same child id, so looking it up inside each tile gives four distinct
        // frames.
        videoFrames[0] = (FrameLayout) groupLayouts[0].findViewById(R.id.fl_video_group);
        videoFrames[1] = (FrameLayout) groupLayouts[1].findViewById(R.id.fl_video_group);
        videoFrames[2] = (FrameLayout) groupLayouts[2].findViewById(R.id.fl_video_group);
        videoFrames[3] = (FrameLayout) groupLayouts[3].findViewById(R.id.fl_video_group);

        // Each tile becomes a square half the screen width wide, e.g. 540 by 540 on a 1080 pixel
        // wide screen; tiles 1 and 3 align to the parent's right edge so two tiles sit side by
        // side.
        for (int i = 0; i < videoFrames.length; i++) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth() / 2,
                    ScreenUtil.getScreenWidth() / 2);
            if (i == 1 || i == 3) {
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            groupLayouts[i].setLayoutParams(params);

            // INVISIBLE keeps each tile's space, so grid positions stay fixed while tiles are
            // empty.
            groupLayouts[i].setVisibility(View.INVISIBLE);
        }

    }

    public void setRtcEngine(RtcEngine rtcEngine) {
        this.rtcEngine = rtcEngine;
    }

    /**
     * 设置每条数据
     * <p/>
     * 以及设置是否显示
     *
     * @param statusList
     * @param isOpenCamera
     * @param isMute
     */
    public final synchronized void setViewData(List<ChatVideoStatusBean> statusList,
                                               Map<String, Boolean> isOpenCamera, boolean isMute) {
        Logger.log("111111111", "setViewData:" + isMute);

        // A null, empty or longer than four list returns before anything changes, so the previous
        // grid stays on screen.
        if (statusList == null || statusList.size() == 0) {
            return;
        }

        if (statusList.size() > groupLayouts.length) {
            return;
        }

        // Example: a three-entry list leaves tiles 0 to 2 visible and tile 3 invisible.
        for (int i = 0; i < groupLayouts.length; i++) {
            groupLayouts[i].setVisibility(View.INVISIBLE);
        }
        for (int i = 0; i < statusList.size(); i++) {
            groupLayouts[i].setVisibility(View.VISIBLE);
        }

        // Every frame is emptied, including frames of tiles no longer in use, so no renderer from
        // an earlier call remains attached.
        for (final FrameLayout frameLayout : videoFrames) {
            if (frameLayout != null && frameLayout.getChildCount() > 0) {
                frameLayout.removeAllViews();
            }
        }

        for (int i = 0; i < statusList.size(); i++) {

            final ImageView loadingImage = (ImageView) groupLayouts[i].findViewById(R.id.iv_video_laoding);
            final AvatarImageView videoLoadingBgImage = (AvatarImageView) groupLayouts[i]
                    .findViewById(R.id.iv_video_laoding_bg);

            // The loading background and the small avatar show the same user picture.
            videoLoadingBgImage.loadAvatar(statusList.get(i).userName, statusList.get(i).sex,
                    statusList.get(i).pcSmallImgUrl);

            AvatarImageView avatar = (AvatarImageView) groupLayouts[i].findViewById(R.id.iv_avatar);
            avatar.loadAvatar(statusList.get(i).userName, statusList.get(i).sex, statusList.get(i).pcSmallImgUrl);

            // The tile's inner content is re-centered on every call.
            RelativeLayout rootLayout = (RelativeLayout) groupLayouts[i].findViewById(R.id.rl_chat_video_group);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootLayout.setLayoutParams(params);

            // An entry with uid 0 gets only its avatars; the status and camera handling below is
            // skipped, so its frame stays empty.
            if (statusList.get(i).uid == 0) {
                continue;
            }

            // For these statuses the frame is hidden and the avatar background and spinner are
            // shown; the image in iv_video_laoding has to be an AnimationDrawable or the cast
            // fails.
            if (statusList.get(i).status == 12
                    || statusList.get(i).status == 3
                    || statusList.get(i).status == 7) {
                // loading
                loadingImage.setVisibility(VISIBLE);
                videoLoadingBgImage.setVisibility(VISIBLE);
                videoFrames[i].setVisibility(GONE);
                AnimationDrawable anim = (AnimationDrawable) loadingImage.getDrawable();
                anim.start();
            } else if (statusList.get(i).status == 1
                    || statusList.get(i).status == 5
                    || statusList.get(i).status == 8) {
                // A new renderer surface is created per call for each entry in these statuses; the
                // previous one was removed above.
                final SurfaceView surfaceView = RtcEngine.CreateRendererView(mContext);

                videoFrames[i].setVisibility(VISIBLE);
                if (videoFrames[i].getChildCount() > 0) {
                    videoFrames[i].removeAllViews();
                }

                loadingImage.setVisibility(GONE);
                videoLoadingBgImage.setVisibility(GONE);

                videoFrames[i].addView(surfaceView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                if (rtcEngine != null) {
                    final int tmp = rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView,
                            VideoCanvas.RENDER_MODE_HIDDEN, statusList.get(i).uid));
                    // setupRemoteVideo returns a negative code on failure, and only that case
                    // schedules one retry.
                    if (tmp < 0) {
                        Logger.log("111111111", "tmp1:successCode:" + tmp);
                        // A final copy of i, since the Runnable can only capture an effectively
                        // final value.
                        final int finalI = i;
                        // retry binding the remote video a little later
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (videoFrames[finalI] != null) {
                                    // The retry is skipped when VideoActivity.current is null.
                                    if (VideoActivity.current == null) {
                                        return;
                                    }
                                    // A later setViewData call empties the frames and adds new
                                    // surfaces, so if this surface is no longer the frame's child
                                    // the retry is out of date and dropped.
                                    if (surfaceView.getParent() != videoFrames[finalI]) {
                                        return;
                                    }
                                    // The surface is removed and re-added before binding again;
                                    // statusList here is the list passed to the call that
                                    // scheduled the retry.
                                    if (videoFrames[finalI].getChildCount() > 0) {
                                        videoFrames[finalI].removeAllViews();
                                    }
                                    videoFrames[finalI].addView(surfaceView, new FrameLayout.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT));
                                    // The result of this second bind is not checked and no further
                                    // retry follows.
                                    rtcEngine.setupRemoteVideo(new VideoCanvas(surfaceView,
                                            VideoCanvas.RENDER_MODE_HIDDEN, statusList.get(finalI).uid));
                                    surfaceView.invalidate();
                                }
                            }
                        }, 300);

                    }
                }

            } else if (statusList.get(i).status == 4
                    || statusList.get(i).status == 9
                    || statusList.get(i).status == 10) {
                // avatar
                groupLayouts[i].setVisibility(INVISIBLE);
            }

            // The camera map is keyed by uid as a decimal string, e.g. uid 42 looks up "42"; the
            // map must not be null, as get is called on it directly.
            Boolean open = isOpenCamera.get(String.valueOf(statusList.get(i).uid));

            // A missing key counts as false.
            boolean isOpen = open == null ? false : open;

            // This runs after the status branches and so sets the frame's visibility last: a true
            // entry hides the frame, a false or missing one shows it, whatever the branch chose.
            if (isOpen) {
                videoFrames[i].setVisibility(GONE);
            } else {
                videoFrames[i].setVisibility(VISIBLE);
            }

        }

        this.statusList = statusList;
    }

}
