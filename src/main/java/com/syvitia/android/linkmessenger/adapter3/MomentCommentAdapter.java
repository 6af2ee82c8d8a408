/*
 * Binds a list of moment comments to rows that show a name, the comment text, an avatar, a
 * relative time and an optional translation. getView picks the display name, builds the text (a
 * reply prefix when the comment replies to someone, the mention-processed content, and a warning
 * icon for statuses 13 and 15), then writes the row position into the tags of the clickable views.
 * The adapter itself is the click and long-click listener for those views and finds the comment
 * again from that position tag. autoLoadPending and lastItemListener work together so that binding
 * the last row fires one callback, and the caller must set the flag again to get another.
 */
package com.syvitia.android.linkmessenger.adapter3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvitia.android.linkmessenger.R;
import com.syvitia.android.linkmessenger.ui.moment.TimeLineActivity;
import com.syvitia.android.linkmessenger.ui.profile.ProfileNavigator;
import com.syvitia.android.linkmessenger.ui.widget.AvatarImageView;
import com.syvitia.android.linkmessenger.ui.widget.ClickPreventableTextView;
import com.syvitia.android.linkmessenger.ui.widget.ProfileClickSpan;
import com.syvitia.android.linkmessenger.utils.EllipsizeUtils;
import com.syvitia.android.linkmessenger.utils.MentionTextUtils;
import com.syvitia.android.linkmessenger.utils.MomentTimeFormatter;
import com.syvitia.im.core.ImCoreProvider;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.Date;
import java.util.List;

/**
 * 评论列表适配器
 */
public final class MomentCommentAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {
    /**
     * Read once in the constructor and compared against comment and reply user names so that the
     * user's own comments show the account nickname.
     */
    private AccountInfo                selfAccount;
    /**
     * 0 selects mention mode 6 and the timeline screen on avatar or name clicks; any other value
     * selects mode 1 and the profile screen.
     */
    private int                        viewMode;
    private final Context              mContext;
    /**
     * The caller's list is used as given, so getCount, getItem and getView see the caller's
     * changes, which still need notifyDataSetChanged to reach the view.
     */
    public final List<MomentComment>   comments;

    @Override
    public final Object getItem(int position) {
        return comments.get(position);
    }

    /**
     * 列表最后一项显示时回调
     */
    public OnLastItemListener          lastItemListener;
    /**
     * 加载列表的标志
     */
    public boolean                     autoLoadPending;

    /**
     * 列表内单击
     */
    public OnCommentClickListener      commentClickListener;

    /**
     * 列表内单击
     */
    public static interface OnCommentClickListener {
        public void onItemClick(int position, View v);

        public void onItemLongClick(int position, View v);
    }

    public static interface OnLastItemListener {
        public void onLastItemBound(final View view);
    }

    public MomentCommentAdapter(Context mContext, int viewMode, List<MomentComment> comments) {
        this.mContext = mContext;
        this.comments = comments;
        this.viewMode = viewMode;
        selfAccount = ImCoreProvider.getInstance().getAccountModule().getAccountInfo();
    }

    public final static class CommentViewHolder {
        public ClickPreventableTextView contentText;
        public TextView                 usernameText;
        public TextView                 timeText;
        public ImageView                commentImage;
        public AvatarImageView          avatar;
        /**
         * 评论译文
         */
        public TextView                 translateText;
        public LinearLayout             translateLayout;
        /** 加载等待动画 */
        public AnimationDrawable        loadingAnimation;
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id is only the row position, so ids are not stable when comments are inserted or
        // removed.
        return position;
    }

    @Override
    @SuppressLint("NewApi")
    public final View getView(int position, View convertView, ViewGroup parent) {
        CommentViewHolder holder = null;
        // A new row gets its child views looked up once and cached in a holder on the row's tag; a
        // recycled row reuses that holder.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_moment_comment_detail, null);
            holder = new CommentViewHolder();
            holder.contentText = (ClickPreventableTextView) convertView.findViewById(R.id.tv_content);
            holder.usernameText = (TextView) convertView.findViewById(R.id.tv_username);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.avatar = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
            holder.commentImage = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.translateText = (TextView) convertView.findViewById(R.id.tv_content_translate);
            holder.translateLayout = (LinearLayout) convertView.findViewById(R.id.ll_translate);
            convertView.setTag(holder);
        } else {
            holder = (CommentViewHolder) convertView.getTag();
        }
        MomentComment comment = comments.get(position);
        // Only the first row shows the comment icon; the others use INVISIBLE rather than GONE so
        // they keep its space and stay aligned.
        if (position == 0) {
            holder.commentImage.setVisibility(View.VISIBLE);
        } else {
            holder.commentImage.setVisibility(View.INVISIBLE);
        }
        holder.usernameText.setTag(comment.getUserName());
        holder.avatar.setTag(comment.getUserName());

        // Name order: the friend record's display name, then the own account nickname when the
        // comment is the user's own, then the comment's nickname, and the user name if the chosen
        // value is empty.
        Friend f = comment.friend;
        String name = null;
        if (f != null) {
            name = ContactNameUtil.getFriendDisplayName(f);
        } else if (selfAccount.getUserName().equals(comment.getUserName())) {
            name = selfAccount.getNickName();
        } else {
            name = comment.getNickName();
        }
        if (TextUtils.isEmpty(name)) {
            name = comment.getUserName();
        }

        // The name is built at the username view's text size before being shown.
        SpannableStringBuilder builder = EllipsizeUtils.buildDisplayText(mContext, name, 0, (int) holder.usernameText.getTextSize());
        holder.usernameText.setText(builder);

        // 评论内容
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        // Cleared first because a recycled row still holds the previous comment's text.
        holder.contentText.setText("");
        if (!TextUtils.isEmpty(comment.getContent())) {
            holder.contentText.setText(comment.getContent());
            // Same viewMode mapping as the reply span below: 0 gives 6, anything else gives 1.
            int convertedMode = ((viewMode == 0) ? 6 : 1);
            MentionTextUtils.applyMentions(mContext,convertedMode,
                    holder.contentText,comment.atUsers,comment.atNickNames);
            MentionTextUtils.ellipsizeText(mContext, holder.contentText, comment.getUserName(), -1, 500);
        }
        // The mention-processed content is kept aside and the view is cleared so the reply prefix
        // can be written first and the content appended after it.
        CharSequence oldText = holder.contentText.getText();
        // 回复文本
        holder.contentText.setText("");
        // A non-zero reply id marks a reply; a zero id leaves the text as the content alone.
        if (comment.getReplyId().intValue() != 0) {

            // Same name order as for the author, applied to the replied-to user.
            Friend rf = comment.replyFriend;
            if (rf != null) {
                name = ContactNameUtil.getFriendDisplayName(rf);
            } else if (selfAccount.getUserName().equals(comment.getReplyUserName())) {
                name = selfAccount.getNickName();
            } else {
                name = comment.getReplyNickName();
            }
            if (TextUtils.isEmpty(name)) {
                name = comment.getReplyUserName();
            }

            // For a reply to a user shown as Alice, the final text reads " @ Alice: " followed by
            // the saved content; with no usable name the prefix is left out.
            if (!TextUtils.isEmpty(name)) {
                holder.contentText.append(" @ ");
                SpannableStringBuilder builderreplay = EllipsizeUtils.buildDisplayText(mContext, name, 0, (int) holder.contentText.getTextSize());

                int convertedMode = ((viewMode == 0) ? 6 : 1);
                // The span covers the whole reply name and carries the replied-to user name, so
                // the name can be tapped.
                builderreplay.setSpan(new ProfileClickSpan(comment.getReplyUserName(), mContext,convertedMode,
                        builderreplay.toString(), false, (int) holder.contentText.getTextSize()), 0, builderreplay.length(),
                        Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentText.append(builderreplay);
                holder.contentText.append(": ");
            }
        }
        // Also restores the content for comments that are not replies, since the view was cleared
        // above.
        holder.contentText.append(oldText);

        // 评论错误
        if (comment.getStatus() == 13 || comment.getStatus() == 15) {

            // The icon is drawn as a square whose side is this dimension in pixels.
            final int wh = mContext.getResources().getDimensionPixelSize(R.dimen.moment_comment_send_error);
            // 验证字符是什么不重要
            SpannableString s_error = new SpannableString("iv");
            Drawable drawable_error = null;
            // API 21 and later use the overload that takes a theme, passed as null; older versions
            // only have the single-argument call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable_error = mContext.getResources().getDrawable(R.drawable.ic_warning_orange_min, null);
            } else {
                drawable_error = mContext.getResources().getDrawable(R.drawable.ic_warning_orange_min);
            }
            if (drawable_error != null) {
                drawable_error.setBounds(0, 0, wh, wh);
                s_error.setSpan(new ImageSpan(drawable_error, DynamicDrawableSpan.ALIGN_BASELINE), 0, s_error.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.contentText.append(" ");
            holder.contentText.append(s_error);
        }
        // Avatars load only from a friend record; everyone else, including the user, gets the
        // default image.
        if (f != null) {
            holder.avatar.loadAvatar(f.getUserName(), f.getSex(), f.getPcSmallImgUrl());
        } else {
            holder.avatar.setImageResource(R.drawable.ic_contact_default_male);
        }
        // 创建时间
        Date date = new Date(comment.getTimestamp() * 1000);
        holder.timeText.setText(MomentTimeFormatter.formatRelativeTime(date, mContext));

        final RelativeLayout.LayoutParams paramtrans = (RelativeLayout.LayoutParams) (holder.translateText.getLayoutParams());
        // 是否显示评论译文
        if (comment.isTranslationShow) {
            holder.translateLayout.setVisibility(View.VISIBLE);
            // A translation equal to the waiting string means it is still pending, so the loading
            // animation runs and the text wraps its width.
            if (comment.translation.equals(mContext.getString(R.string.message_chat_ms_waittrans))) {

                if (holder.loadingAnimation == null) {
                    // Index 2 of the compound drawables is the right-hand drawable; it is cached
                    // on the holder and given its intrinsic size once.
                    holder.loadingAnimation = (AnimationDrawable) holder.translateText.getCompoundDrawables()[2];
                    holder.loadingAnimation.setBounds(0, 0, holder.loadingAnimation.getIntrinsicWidth(), holder.loadingAnimation.getIntrinsicHeight());
                }
                holder.loadingAnimation.start();
                paramtrans.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                if (holder.loadingAnimation != null) {
                    holder.loadingAnimation.stop();
                    // Stopping alone would freeze the current frame; selecting frame 0 resets it.
                    holder.loadingAnimation.selectDrawable(0);
                }
                paramtrans.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            // Needed so the changed width takes effect on the view.
            holder.translateText.setLayoutParams(paramtrans);

            holder.translateText.setText(EllipsizeUtils.buildEmoticonSpannableChunked(mContext, comment.translation, (int) holder.translateText.getTextSize()));

        } else {
            // Stopped when the translation is hidden so a recycled row does not keep animating.
            if (holder.loadingAnimation != null) {
                holder.loadingAnimation.stop();
            }
            holder.translateLayout.setVisibility(View.GONE);
            holder.translateText.setText("");
        }

        // autoLoadPending避免重复加载 判断最后一条
        if (autoLoadPending && position == getCount() - 1 && lastItemListener != null) {
            lastItemListener.onLastItemBound(convertView);
            autoLoadPending = false;
        }
        // Positions stored here are what onClick and onLongClick read back; they replace the
        // user-name tags set earlier.
        holder.contentText.setTag(Integer.valueOf(position));
        holder.usernameText.setTag(Integer.valueOf(position));
        holder.avatar.setTag(Integer.valueOf(position));

        holder.contentText.setOnClickListener(this);
        holder.contentText.setOnLongClickListener(this);
        holder.usernameText.setOnClickListener(this);
        holder.avatar.setOnClickListener(this);

        MentionTextUtils.setLongClickTouchListener(holder.contentText);

        return convertView;
    }

    @Override
    public final void onClick(View v) {
        // The tag is the row position written in getView.
        int position = ((Integer) v.getTag()).intValue();
        switch (v.getId()) {
        case R.id.iv_avatar:
        case R.id.tv_username: {
            MomentComment comment = comments.get(position);
            if (viewMode == 0) {
                // This branch casts the context to Activity, so in mode 0 the adapter must be
                // built with an Activity or the cast throws.
                TimeLineActivity.startFromContext((Activity) mContext, comment.getUserName(), comment.getNickName());
            } else {
                ProfileNavigator.openProfile(mContext, comment.getUserName(), comment.getNickName(), 102);
            }
            break;
        }
        case R.id.tv_content: {
            if (position >= 0 && commentClickListener != null) {
                commentClickListener.onItemClick(position, v);
            }
            break;
        }
        }
    }

    @Override
    public final boolean onLongClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        switch (v.getId()) {
        case R.id.tv_content: {
            // The long click is recorded on the view under TAG_LONG_CLICK.
            if (position >= 0) {
                if (commentClickListener != null) {
                    commentClickListener.onItemLongClick(position, v);
                }
                v.setTag(R.id.TAG_LONG_CLICK, Boolean.valueOf(true));
            }
            break;
        }
        }
        // Returning true consumes the long press for every view, so Android does not follow it
        // with a normal click.
        return true;
    }
}
