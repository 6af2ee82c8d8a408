/*
 * Lists member avatars for a video chat, using a view holder so recycled rows skip the view
 * lookups. Each bind sizes the avatar from chatType and the entry count, loads it from the entry's
 * user name, sex and small image URL, and shows the two loading images, animating the first, only
 * for entries with status 3 while chatType is 33.
 */
package com.syvitia.android.linkmessenger.adapter2;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.adapter.BaseDataAdapter;
import com.syvitia.android.linkmessenger.model.ChatVideoStatusBean;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;

public final class VideoStatusAdapter extends BaseDataAdapter<ChatVideoStatusBean> {

    /**
     * Starts at 11; the owner may change it, and the next bind uses the new value.
     */
    public int chatType = 11;

    public VideoStatusAdapter(Context context) {
        super(context);
    }

    /**
     * Attached to the row as its tag when the row is created, so a recycled row reuses the views
     * found then.
     */
    static final class ViewHolder {
        AvatarImageView avatarView;
        ImageView loadingImage1;
        ImageView loadingImage2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_chat_video_group, null);

            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
            holder.loadingImage1 = (ImageView) convertView.findViewById(R.id.iv_voice_laoding);
            holder.loadingImage2 = (ImageView) convertView.findViewById(R.id.iv_voice_laoding1);

            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        /* avatar size depends on the chat type and, for some types, on the number of members */
        int distance = 0;

        // The size is set on every bind, so a recycled row follows a later change of the entry
        // count or chat type. Example: chat type 12 with 3 entries gives 84dp, with 4 entries 46dp.
        int count = getCount();

        // Any chat type other than 11, 12, 31, 32 or 33 leaves the size at 0 pixels.
        switch (chatType) {
            case 11: {

                distance = com.syvitia.utils.DisplayUtil.dpToPx(47.0f);
                break;
            }
            case 12:
            case 32: {

                if(count <= 3) {
                    distance = com.syvitia.utils.DisplayUtil.dpToPx(84.0f);
                }else{
                    distance = com.syvitia.utils.DisplayUtil.dpToPx(46.0f);
                }
                break;
            }
            case 31:
            case 33: {

                distance = com.syvitia.utils.DisplayUtil.dpToPx(86.0f);
                break;
            }

        }
        Log.d("11111111111111", chatType + " " + distance);
        // New LayoutParams carry no RelativeLayout rules, so any placement rules from the layout
        // file are dropped for the avatar.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(distance, distance);
        holder.avatarView.setLayoutParams(params);

        ChatVideoStatusBean information = getItem(position);

        holder.avatarView.loadAvatar(information.userName, information.sex, information.pcSmallImgUrl);

        // The drawable of the first loading image must be an AnimationDrawable, or the cast
        // throws. The else branch hides both images on every other bind, so a recycled row never
        // keeps the loading state.
        if(information.status == 3 && chatType == 33){
            holder.loadingImage1.setVisibility(View.VISIBLE);
            holder.loadingImage2.setVisibility(View.VISIBLE);
            ((AnimationDrawable)holder.loadingImage1.getDrawable()).start();
        }else{
            holder.loadingImage1.setVisibility(View.GONE);
            holder.loadingImage2.setVisibility(View.GONE);
        }

        return convertView;
    }
}
