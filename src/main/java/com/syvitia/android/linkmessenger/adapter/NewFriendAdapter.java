/*
 * Backs a two-group expandable list of friend entries: group 0 reads friendList and every other
 * group index reads nearbyList. Each child row shows a status view chosen from the bean's opercode
 * and whether requestFriend or mSayHello is set. Taps on the accept icon, the row and the delete
 * view go to OnNewFriendActionListener as positions. A long press toggles the bean's isShowDelete
 * flag and slides the content sideways, and each later bind restores the matching offset from that
 * flag. updateOpercode changes a friendList entry and refreshes every row.
 */
package com.syvitia.android.linkmessenger.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.model.NewFriendBean;
import com.syvitia.android.linkmessenger.ui.view.AvatarView;
import com.syvitia.android.linkmessenger.ui.widget.OfficeTextView;
import com.syvitia.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新朋友请求列表
 * @ClassName: NewFriendAdapter 
 */
public final class NewFriendAdapter extends BaseExpandableListAdapter {
    /**
     * Used only to inflate the header and row layouts.
     */
    private Context context;
    /** 朋友请求列表 */
    public List<NewFriendBean> friendList = new ArrayList<NewFriendBean>();
    /** 附近朋友请求列表 */
    public List<NewFriendBean> nearbyList = new ArrayList<NewFriendBean>();
    /**
     * May be null, so every click handler checks it before calling and otherwise ignores the tap.
     */
    public OnNewFriendActionListener listener;
    
    /**
     * Caches the header views in the view's tag so a recycled header skips findViewById.
     */
    private final class ContactHeadHolder {
        public LinearLayout titleLayout;
        public TextView titleTv;
    }
 
    /**
     * Caches the child row's subviews in the view's tag so a recycled row skips findViewById.
     */
    private final class ContactItemHolder {
        TextView catalogTxt;
        OfficeTextView nameTxt;
        AvatarView avatarView;
        TextView signatureTxt;
        ImageView acceptIv;
        TextView acceptedTv;
        TextView sendTv;
        RelativeLayout contentLayout;
        TextView deleteTv;
    }
    
    public NewFriendAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        // The count is always 2, even when both lists are empty; empty groups just have no
        // children.
        return 2;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (groupPosition == 0) {
            return friendList.size();
        } else {
            return nearbyList.size();
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Uses the same group mapping as getChildrenCount. childPosition must be below that list's
        // size or List.get throws IndexOutOfBoundsException.
        if (groupPosition == 0) {
            return friendList.get(childPosition);
        } else {
            return nearbyList.get(childPosition);
        }

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the child position, so the same id repeats in both groups; hasStableIds
        // reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        ContactHeadHolder headHolder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_contacts_sort_head, null);

            headHolder = new ContactHeadHolder();
            headHolder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
            headHolder.titleTv = (TextView) view.findViewById(R.id.tv_title);
            view.setTag(headHolder);
        } else {
            headHolder = (ContactHeadHolder) view.getTag();
        }

        // The group 0 header is always hidden. The nearby header shows only when nearbyList has
        // items: with an empty list it is GONE, with three items it is VISIBLE with the nearby
        // title.
        if (groupPosition == 0) {
            headHolder.titleLayout.setVisibility(View.GONE);
        } else {
            if (getChildrenCount(groupPosition) == 0) {
                headHolder.titleLayout.setVisibility(View.GONE);
            } else {
                headHolder.titleLayout.setVisibility(View.VISIBLE);
                headHolder.titleTv.setText(R.string.friendrequest_txt_fromnearby);
            }
        }
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        ContactItemHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_contacts_sort, null);

            holder = new ContactItemHolder();
            holder.catalogTxt = (TextView) view.findViewById(R.id.contacts_sort_item_catalog);
            holder.nameTxt = (OfficeTextView) view.findViewById(R.id.contacts_sort_item_name_txt);
            holder.avatarView = (AvatarView) view.findViewById(R.id.avatar_view);
            holder.signatureTxt = (TextView) view.findViewById(R.id.contacts_sort_item_signature_txt);
            holder.acceptIv = (ImageView) view.findViewById(R.id.iv_accept);
            holder.acceptedTv = (TextView) view.findViewById(R.id.tv_accepted);
            holder.sendTv = (TextView) view.findViewById(R.id.tv_send);
            holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
            holder.deleteTv = (TextView) view.findViewById(R.id.tv_delete);
            view.setTag(holder);
        } else {
            holder = (ContactItemHolder) view.getTag();
        }

        // A recycled row may still show the previous bean's status. All four views are hidden
        // first, and only the one that applies is shown again below.
        holder.catalogTxt.setVisibility(View.GONE);
        holder.acceptedTv.setVisibility(View.GONE);
        holder.sendTv.setVisibility(View.GONE);
        holder.acceptIv.setVisibility(View.GONE);

        NewFriendBean newFriendBean;
        if (groupPosition == 0) {
            newFriendBean = friendList.get(childPosition);
        } else {
            newFriendBean = nearbyList.get(childPosition);
        }

        // For a requestFriend entry, opercode 3 shows acceptedTv, 1 shows sendTv and 2 shows
        // acceptIv. Any other value leaves all of them hidden.
        if (newFriendBean.requestFriend != null) {
            if (newFriendBean.opercode == 3) {
                holder.acceptedTv.setVisibility(View.VISIBLE);
            } else if (newFriendBean.opercode == 1) {
                holder.sendTv.setVisibility(View.VISIBLE);
            } else if (newFriendBean.opercode == 2) {
                holder.acceptIv.setVisibility(View.VISIBLE);
                // The bean is stored on the icon so the click handler reads the row's current bean
                // when the tap happens.
                holder.acceptIv.setTag(newFriendBean);
            }
        }

        // For a mSayHello entry, opercode 3 shows acceptedTv and any other value shows acceptIv.
        // This runs after the requestFriend block, so a bean with both set can end up with two
        // status views visible.
        if (newFriendBean.mSayHello != null) {
            if (newFriendBean.opercode == 3) {
                holder.acceptedTv.setVisibility(View.VISIBLE);
            } else {
                holder.acceptIv.setVisibility(View.VISIBLE);
                holder.acceptIv.setTag(newFriendBean);
            }
        }

        holder.avatarView.loadAvatar(newFriendBean.userName, newFriendBean.sex, newFriendBean.headUrl);

        // A null or empty signature hides the line, so a recycled row never keeps an old
        // signature.
        if (TextUtils.isEmpty(newFriendBean.signatureTxt)) {
            holder.signatureTxt.setVisibility(View.GONE);
        } else {
            holder.signatureTxt.setVisibility(View.VISIBLE);
            holder.signatureTxt.setText(newFriendBean.signatureTxt);
        }
        holder.nameTxt.setTextValue(newFriendBean.nickName);
        // The listeners are recreated on every bind so the captured positions match this row. Only
        // childPosition is passed. The call is a reply when the tagged bean has mSayHello, and an
        // accept otherwise.
        holder.acceptIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    NewFriendBean bean = (NewFriendBean) v.getTag();
                    if (bean.mSayHello != null) {
                        listener.onReplyClick(childPosition);
                    } else {
                        listener.onAcceptClick(childPosition);
                    }
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(groupPosition, childPosition);
                }
            }
        });

        // The delete tap passes both positions, so the handler can tell which list the entry came
        // from.
        holder.deleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDeleteClick(groupPosition, childPosition);
                }
            }
        });

        // The offset is reapplied from the bean's flag because a recycled row may hold the other
        // offset. When the flag is set, the margins are -70dp left and +70dp right, which moves
        // the content 70dp left without changing its width.
        if (newFriendBean.isShowDelete) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            lp.setMargins(ScreenUtil.dp(-70.0F), lp.topMargin, ScreenUtil.dp(70.0F), lp.bottomMargin);
            holder.contentLayout.setLayoutParams(lp);
        } else {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.contentLayout.getLayoutParams();
            lp.setMargins(ScreenUtil.dp(0.0F), lp.topMargin, ScreenUtil.dp(0.0F), lp.bottomMargin);
            holder.contentLayout.setLayoutParams(lp);
        }
        // The bean is tagged so the long-press handler toggles the flag of the bean shown now, not
        // of the row that first created the listener.
        holder.contentLayout.setTag(newFriendBean);
        holder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                NewFriendBean item = (NewFriendBean) v.getTag();
                // The flag is flipped before the animation starts, so a rebind during the 300ms
                // animation already uses the new state.
                if (item.isShowDelete) {
                    item.isShowDelete = false;
                    // Slides the content from its shifted spot back 70dp to the right. When the
                    // animation ends, the margins are set back to 0 so the view stays there once
                    // the animation is cleared.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, ScreenUtil.dp(70.0F), 0.0F, 0.0F);
                    translateAnimation.setDuration(300);
                    translateAnimation.setFillEnabled(true);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            lp.setMargins(ScreenUtil.dp(0.0F), lp.topMargin, ScreenUtil.dp(0.0F), lp.bottomMargin);
                            v.setLayoutParams(lp);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.startAnimation(translateAnimation);
                } else {
                    item.isShowDelete = true;
                    // Slides the content 70dp left. When the animation ends, the -70dp/+70dp
                    // margins are applied so the shift stays after the animation ends.
                    TranslateAnimation translateAnimation = new TranslateAnimation(0.0F, ScreenUtil.dp(-70.0F), 0.0F, 0.0F);
                    translateAnimation.setDuration(300);
                    translateAnimation.setFillEnabled(true);
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
                            lp.setMargins(ScreenUtil.dp(-70.0F), lp.topMargin, ScreenUtil.dp(70.0F), lp.bottomMargin);
                            v.setLayoutParams(lp);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    v.startAnimation(translateAnimation);
                }

                // Returning false leaves the long press unconsumed.
                return false;
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list, so taps are handled only by the row's own
        // click listeners.
        return false;
    }

    /**
     * Only the first friendList entry whose non-null userName equals the argument is updated; null
     * entries are skipped and nearbyList is not searched. notifyDataSetChanged runs even when
     * nothing matches.
     */
    public void updateOpercode(String userName, int opercode) {
        for (NewFriendBean item : friendList) {
            if (item != null && item.userName != null && item.userName.equals(userName)) {
                item.opercode = opercode;
                break;
            }
        }

        notifyDataSetChanged();
    }

    public interface OnNewFriendActionListener {
        public void onItemClick(int groupPosition, int childPosition);

        public void onDeleteClick(int groupPosition, int childPosition);

        public void onAcceptClick(int position);

        public void onReplyClick(int position);
    }

}
