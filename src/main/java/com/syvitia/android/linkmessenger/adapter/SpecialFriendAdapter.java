/*
 * Binds Friend rows from the inherited items list into item_special_friend_list views, caching a
 * view holder in each row's tag. Tapping the remove icon checks login through the core session.
 * When logged in, it shows a wait dialog and sends a FriendFlags change through the contact
 * module. It then stores the friend in the shared FriendInfoLoader's selectedFriend field, so that
 * object records which friend the pending change targets. When not logged in, nothing is sent and
 * a network notice is shown instead.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.BaseActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.setting.account.FriendInfoLoader;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.im.core.ImCoreBase;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.module.contact.FriendFlags;

/**
 * Lists special friends with a remove button per row. Type 0 lifts a block by clearing mask flags;
 * any other type clears info flags and also lets the row open the friend's profile.
 */
public final class SpecialFriendAdapter extends BaseDataAdapter<Friend> {
    private BaseActivity activity;
    /**
     * Supplied by the caller and shared with it. Remove clicks overwrite selectedFriend, so the
     * latest tap wins.
     */
    private FriendInfoLoader blockState;
    /**
     * Chooses the row behaviour for the whole adapter. With 0, remove clears mask flags and the
     * row body ignores taps. With any other value, remove clears info flags and the row body opens
     * the profile.
     */
    private int type = 0;
    private ImCoreBase session;

    public SpecialFriendAdapter(BaseActivity context, int type, FriendInfoLoader blockState) {
        super(context);
        this.activity = context;
        // Used only for the login check. The flag changes themselves go through a fresh
        // ImCoreProvider.getInstance() call.
        session = ImCoreProvider.getInstance();
        this.blockState = blockState;
        this.type = type;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SpecialFriendViewHolder holder = null;
        // A fresh row gets a holder with its four child views looked up once. A recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new SpecialFriendViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_special_friend_list, null);
            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
            holder.removeView = (ImageView) convertView.findViewById(R.id.iv_remove);
            holder.nameView = (OfficeTextView) convertView.findViewById(R.id.tv_name);
            holder.blockLayout = (RelativeLayout) convertView.findViewById(R.id.rl_block);
            convertView.setTag(holder);
        } else {
            holder = (SpecialFriendViewHolder) convertView.getTag();
        }

        final Friend item = items.get(position);
        // A null item skips all binding, so a recycled row keeps the previous friend's avatar,
        // name and listeners.
        if (item != null) {
            holder.avatarView.loadAvatar(item.getUserName(), item.getSex(), item.getPcSmallImgUrl());
            // Listeners are recreated on every bind and capture the current item, so a recycled
            // row acts on the friend now shown in it.
            holder.removeView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (session.getAccountLoginModule().isLogined()) {
                        if (type == 0) {
                            activity.showWaitDialog(activity.getString(R.string.setting_msg_unblacking), true);
                            ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(item.getUserName()).setMaskFlags(false));
                            // selectedFriend is set after the request is issued, on the same
                            // click, in both branches.
                            blockState.selectedFriend = item;
                        } else {
                            activity.showWaitDialog(activity.getString(R.string.msg_waiting), true);
                            ImCoreProvider.getInstance().getContactModule().applyContactBits(new FriendFlags(item.getUserName()).setInfoFlags(false));
                            blockState.selectedFriend = item;
                        }
                    } else {
                        Toast.makeText(activity, R.string.notice_tip_txt_network, Toast.LENGTH_LONG).show();
                    }
                }
            });

            holder.blockLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (item != null) {
                        // Rows of type 0 ignore taps on the row body. Only other types navigate,
                        // passing the user name, nickname and 103.
                        if (type != 0) {
                            ProfileNavigator.openProfile(activity, item.getUserName(), item.getNickName(),103);
                        }
                    }
                }
            });

            holder.nameView.setTextValue(item.getNickName());
        }
        return convertView;
    }

    /**
     * Holds the row's child views so rebinding skips findViewById.
     */
    final class SpecialFriendViewHolder {
        AvatarImageView avatarView;
        ImageView removeView;
        OfficeTextView nameView;
        RelativeLayout blockLayout;
    }
}
