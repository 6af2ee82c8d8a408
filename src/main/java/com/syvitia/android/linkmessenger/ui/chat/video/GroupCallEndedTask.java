/*
 * When a multi-user call ends, tells the call screen's presenter through VideoStatusCallback, with
 * text chosen by whether the call was video or voice.
 */
package com.syvitia.android.linkmessenger.ui.chat.video;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.chat.video.call.VideoStatusCallback;

/**
 * 群视频语音挂断
 */
final class GroupCallEndedTask implements Runnable {
    /**
     * The call screen is read on every run: chatType, groupId, mediaType and its presenter all
     * come from it.
     */
    final VideoActivity activity;

    GroupCallEndedTask(VideoActivity videoactivity) {
        activity = videoactivity;

    }

    /**
     * Only the four listed chat types show the call-ended message; any other type does nothing.
     * mediaType 1 selects the video text, any other value the voice text. The presenter must
     * implement VideoStatusCallback.
     */
    public void run() {
        // chatType 11, 13, 31 and 33 share one branch; with mediaType 2, for example, both calls
        // get the voice-over text.
        switch (activity.chatType) {
            case 11:
            case 13:
            case 31:
            case 33:

                ((VideoStatusCallback)activity.getPresenter()).onMemberStatusFull(
                    activity.groupId,
                    null,
                    activity.mediaType,
                    activity.getString((activity.mediaType == 1)
                            ? R.string.chat_videomany_txt_videoover
                            : R.string.chat_voicemany_txt_voiceover),
                    true);
                ((VideoStatusCallback)activity.getPresenter()).setStatusState(
                    (activity.mediaType == 1)
                        ? activity.getString(R.string.chat_videomany_txt_videoover)
                        : activity.getString(R.string.chat_voicemany_txt_voiceover), 0, true);
                // The same text goes first to the member status, with no member (null) and true,
                // then to the status line with 0 and true. Both calls need getPresenter() to be
                // non-null.
                break;
        }
    }
}
