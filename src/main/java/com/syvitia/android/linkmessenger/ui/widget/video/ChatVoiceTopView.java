/*
 * Header for a voice call showing an avatar, a title and a subtitle. Both constructors go through
 * the two-argument one, which inflates the layout and finds the child views. setViewValue fills
 * avatar and name from a ChatVideoStatusBean, setSubtitle controls subtitle visibility and text,
 * and bindStatus combines a bean with subtitle text without touching visibility.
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

public class ChatVoiceTopView extends RelativeLayout {

    private AvatarImageView avatarImage;
    private TextView        titleText;
    private TextView        subtitleText;

    public ChatVoiceTopView(Context context) {
        this(context, null);
    }

    public ChatVoiceTopView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_voice_top, this, true);
        avatarImage = (AvatarImageView) view.findViewById(R.id.iv_group_voice_top);
        titleText = (TextView) view.findViewById(R.id.tv_group_voice_title);
        subtitleText = (TextView) view.findViewById(R.id.tv_group_voice_subtitle);

    }

    /**
     * A null bean is ignored; an empty nickname keeps the title already shown.
     */
    public void setViewValue(ChatVideoStatusBean statusBean) {
        if (statusBean != null) {
            avatarImage.loadAvatar(statusBean.userName, statusBean.sex , statusBean.pcSmallImgUrl);
            if (!TextUtils.isEmpty(statusBean.nickName)) {
                titleText.setText(statusBean.nickName);
            }
        }
    }

    /**
     * Visibility is applied before the text check, so setSubtitle(false, "x") still stores "x" for
     * when the subtitle is shown again.
     */
    public final void setSubtitle(boolean showSubTitle, String title) {
        if (showSubTitle) {
            subtitleText.setVisibility(View.VISIBLE);
        } else {
            subtitleText.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(title)) {
            subtitleText.setText(title);
        }
    }

    /**
     * The subtitle is set even when the bean is null, since only setViewValue checks for null.
     */
    public final void bindStatus(ChatVideoStatusBean mStatusBean, String subTitle) {
        setViewValue(mStatusBean);
        if (!TextUtils.isEmpty(subTitle)) {
            subtitleText.setText(subTitle);
        }
    }

}
