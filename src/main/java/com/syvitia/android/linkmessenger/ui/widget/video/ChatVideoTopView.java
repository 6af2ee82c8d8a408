/*
 * Header for a one-to-one video call showing an avatar, a name and a subtitle taken from a
 * ChatVideoStatusBean. The two-argument constructor, which Android calls when inflating the view
 * from XML, inflates the layout and finds the three child views.
 */
package com.syvitia.android.linkmessenger.ui.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;

public class ChatVideoTopView extends RelativeLayout {

    private AvatarImageView avatarImage;
    private TextView        titleText;
    private TextView        subtitleText;

    public ChatVideoTopView(Context context) {
        super(context, null);
    }

    public ChatVideoTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_video_top, this, true);
        avatarImage = (AvatarImageView) view.findViewById(R.id.iv_video_top);
        titleText = (TextView) view.findViewById(R.id.iv_video_name);
        subtitleText = (TextView) view.findViewById(R.id.iv_video_subtitle);

    }

    /**
     * A null bean changes nothing, not even the subtitle; the avatar reloads on each non-null
     * call, while an empty nickname or subtitle keeps the text already shown.
     */
    public final void setTopInfo(ChatVideoStatusBean mStatusBean,String subTitle) {
        if (mStatusBean != null) {
            avatarImage.loadAvatar(mStatusBean.userName, mStatusBean.sex , mStatusBean.pcSmallImgUrl);
            if (!TextUtils.isEmpty(mStatusBean.nickName)) {
                titleText.setText(mStatusBean.nickName);
            }
            if (!TextUtils.isEmpty(subTitle)) {
                subtitleText.setText(subTitle);
            }
        }
    }
}
