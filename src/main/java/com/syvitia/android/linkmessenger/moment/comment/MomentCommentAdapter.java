/*
 * Binds moment comments to recycled list rows, each row showing the commenter's name, avatar,
 * relative time, comment text and an optional translation. getView builds the text in stages. It
 * renders the content with its mention and name spans, captures that, clears the view, writes an
 * optional " @ name: " reply prefix, appends the captured content, and adds a warning icon for two
 * statuses. Name and avatar clicks open the commenter's timeline or profile, depending on the
 * constructor's type. Content clicks and long clicks go to contentListener with the row position
 * read from the view's tag. loadMoreArmed is a one-shot flag that fires lastItemListener the next
 * time the last row is bound.
 */
package com.syvitia.android.linkmessenger.moment.comment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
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
import com.syvitia.android.linkmessenger.utils.SpannableUtils;
import com.syvitia.android.linkmessenger.utils.SpanUtils;
import com.syvitia.android.linkmessenger.utils.MomentTimeFormatter;
import com.syvitia.im.core.CoreManager2;
import com.syvitia.im.core.dao.model.AccountInfo;
import com.syvitia.im.core.dao.model.Friend;
import com.syvitia.im.core.dao.model.MomentComment;
import com.syvitia.im.core.module.contact.helper.ContactNameUtil;

import java.util.Date;
import java.util.List;

public final class MomentCommentAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    private final Context mContext;

    /**
     * Backing list, kept by reference; getCount and getView read it directly, so callers that
     * change it should call notifyDataSetChanged.
     */
    public final List<MomentComment> comments;

    /**
     * Read once in the constructor. getView compares its user name with the commenter and the
     * reply target, so the user's own nickname is shown when no Friend is attached.
     */
    private AccountInfo currentAccount;

    /**
     * 0 sends name and avatar clicks to TimeLineActivity and uses span type 6; any other value
     * opens the profile and uses span type 1.
     */
    private int type;

    public OnLastItemShownListener lastItemListener;

    public OnCommentContentListener contentListener;

    /**
     * Set true by the caller to request one onLastItemShown callback. getView sets it back to
     * false after firing, so it must be set again before the next load.
     */
    public boolean loadMoreArmed;

    /**
     * create adapter
     * 
     * @param comments comment list
     * @param type 0 opens the user's timeline on click, otherwise the user's profile
     */
    public MomentCommentAdapter(Context context, int type, List<MomentComment> comments) {
        mContext = context;
        this.comments = comments;
        this.type = type;
        currentAccount = CoreManager2.getInstance().getAccountModule().getAccountInfo();
    }

    @Override
    public final int getCount() {
        return comments.size();
    }

    @Override
    public final Object getItem(int position) {
        return comments.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Positions serve as ids, so an id follows the row slot, not the comment, when the list
        // changes.
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Only a freshly inflated row gets a new ViewHolder; a recycled row reuses the one in its
        // tag, so every view below is reset on each bind.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_moment_comment_detail, null);
            holder = new ViewHolder();
            holder.contentView = (ClickPreventableTextView) convertView.findViewById(R.id.tv_content);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
            holder.avatarView = (AvatarImageView) convertView.findViewById(R.id.iv_avatar);
            holder.commentIcon = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.translateView = (TextView) convertView.findViewById(R.id.tv_content_translate);
            holder.translateLayout = (LinearLayout) convertView.findViewById(R.id.ll_translate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MomentComment comment = comments.get(position);

        // Only the first row shows the comment icon; INVISIBLE keeps its space so the other rows
        // stay aligned.
        if (position == 0) {
            holder.commentIcon.setVisibility(View.VISIBLE);
        } else {
            holder.commentIcon.setVisibility(View.INVISIBLE);
        }

        // These user-name tags are replaced by the position further down, before getView returns,
        // and onClick reads the tag as an Integer.
        holder.nameView.setTag(comment.getUserName());
        holder.avatarView.setTag(comment.getUserName());
        Friend friend = comment.friend;
        // Name order: the Friend's contact name, then the account nickname if the commenter is the
        // current user, then the comment's nickname, then the raw user name if the chosen value is
        // empty.
        String nickName = null;
        if (friend != null) {
            nickName = ContactNameUtil.getFriendDisplayName(friend);
        } else {
            if (currentAccount.getUserName().equals(comment.getUserName())) {
                nickName = currentAccount.getNickName();
            } else {
                nickName = comment.getNickName();
            }
        }
        if (TextUtils.isEmpty(nickName)) {
            nickName = comment.getUserName();
        }
        SpannableStringBuilder spannable = SpannableUtils.buildSpannable(mContext, nickName, 0, (int) holder.nameView.getTextSize());
        holder.nameView.setText(spannable);

        // Needed so the clickable mention and reply-name spans receive touches.
        holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());

        // Cleared first so a recycled row never keeps the previous comment's text when this
        // comment has no content.
        holder.contentView.setText("");
        if (!TextUtils.isEmpty(comment.getContent())) {
            holder.contentView.setText(comment.getContent());
            int type = (this.type == 0) ? 6 : 1;
            SpanUtils.addAtSpans(mContext, type, holder.contentView, comment.atUsers, comment.atNickNames);
            // add highlight name span
            SpanUtils.addUserSpan(mContext, holder.contentView, comment.getUserName(), -1, 500);
        }
        // The content and its spans are captured, then the view is cleared so the reply prefix can
        // be written ahead of it; append keeps the spans of the appended text.
        CharSequence sb = holder.contentView.getText();

        holder.contentView.setText("");

        // The reply name is resolved the same way as the commenter's. For example, a reply to
        // "bob" with no Friend and an empty nickname renders " @ bob: " followed by the content.
        if (comment.getReplyId() != 0) {
            String nReplyName = null;

            Friend replyFriend = comment.replyFriend;
            if (replyFriend != null) {
                nReplyName = ContactNameUtil.getFriendDisplayName(replyFriend);
            } else {
                if (currentAccount.getUserName().equals(comment.getReplyUserName())) {
                    nReplyName = currentAccount.getNickName();
                } else {
                    nReplyName = comment.getReplyNickName();
                }
            }
            if (TextUtils.isEmpty(nReplyName)) {
                nReplyName = comment.getReplyUserName();
            }
            if (!TextUtils.isEmpty(nReplyName)) {
                holder.contentView.append(" @ ");
                SpannableStringBuilder replayNameSpan = SpannableUtils.buildSpannable(mContext, nReplyName, 0, (int) holder.contentView.getTextSize());
                int type = (this.type == 0) ? 6 : 1;
                // The ProfileClickSpan covers the whole reply name, so tapping any part of it
                // opens that user with the same type mapping used for mentions.
                replayNameSpan.setSpan(new ProfileClickSpan(comment.getReplyUserName(), mContext, type, replayNameSpan.toString(), false, (int) holder.contentView.getTextSize()), 0, replayNameSpan.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.contentView.append(replayNameSpan);
                holder.contentView.append(": ");
            }
        }

        holder.contentView.append(sb);

        // statuses that show the send-error icon
        if (comment.getStatus() == 13 || comment.getStatus() == 15) {
            // The icon is a square of this dimension, placed after a space at the end of the text.
            int size_warning = mContext.getResources().getDimensionPixelSize(R.dimen.moment_comment_send_error);

            SpannableString spanString = new SpannableString("iv");// placeholder text covered by the warning icon
            Drawable drawable = null;
            // The getDrawable overload with a theme argument exists only from API 21, hence the
            // version check and the NewApi suppression.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_warning_orange_min, null);
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable.ic_warning_orange_min);
            }
            if (drawable != null) {
                // ImageSpan sizes itself from the drawable's bounds, so without setBounds the icon
                // would take no space.
                drawable.setBounds(0, 0, size_warning, size_warning);
                ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            holder.contentView.append(" ");
            holder.contentView.append(spanString);
        }

        // Without a Friend record the default contact image is shown, including for the user's own
        // comments.
        if (friend != null) {
            holder.avatarView.loadAvatar(friend.getUserName(), friend.getSex(), friend.getPcSmallImgUrl());
        } else {
            holder.avatarView.setImageResource(R.drawable.ic_contact_default);
        }

        // The timestamp is in seconds; 1000L forces long arithmetic, so 1,700,000,000 s becomes
        // 1,700,000,000,000 ms without int overflow.
        Date date = new Date(comment.getTimestamp() * 1000L);
        String time = MomentTimeFormatter.formatRelativeTime(date, mContext);
        holder.timeView.setText(time);

        // While the translation equals the waiting string, the right compound drawable (index 2)
        // animates and the view wraps its content. Once real text arrives, the animation stops on
        // frame 0 and the view fills its parent.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.translateView.getLayoutParams();
        if (comment.isTranslationShow) {
            holder.translateLayout.setVisibility(View.VISIBLE);
            if (comment.translation.equals(mContext.getString(R.string.message_chat_ms_waittrans))) {
                // The AnimationDrawable is looked up once per holder and kept, so later binds of a
                // recycled row reuse it.
                if (holder.translateAnimation == null) {
                    holder.translateAnimation = (AnimationDrawable) holder.translateView.getCompoundDrawables()[2];
                    holder.translateAnimation.setBounds(0, 0, holder.translateAnimation.getIntrinsicWidth(), holder.translateAnimation.getIntrinsicHeight());
                }
                holder.translateAnimation.start();
                params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            } else {
                if (holder.translateAnimation != null) {
                    holder.translateAnimation.stop();
                    holder.translateAnimation.selectDrawable(0);
                }
                params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            }
            holder.translateView.setLayoutParams(params);
            holder.translateView.setText(SpannableUtils.buildTextSpannable(mContext, comment.translation, (int) holder.translateView.getTextSize()));
        } else {
            if (holder.translateAnimation != null) {
                holder.translateAnimation.stop();
            }
            holder.translateLayout.setVisibility(View.GONE);
            holder.translateView.setText("");
        }

        // Fires only when the last row is bound while the flag is set, then disarms, so scrolling
        // the last row in and out does not repeat the callback.
        if (loadMoreArmed && position == getCount() - 1 && lastItemListener != null) {
            lastItemListener.onLastItemShown(convertView);
            loadMoreArmed = false;
        }
        
        // Positions are stored last, replacing the user-name tags, because onClick and onLongClick
        // cast the tag to Integer.
        holder.contentView.setTag(position);
        holder.nameView.setTag(position);
        holder.avatarView.setTag(position);
        holder.contentView.setOnClickListener(this);
        holder.contentView.setOnLongClickListener(this);
        holder.nameView.setOnClickListener(this);
        holder.avatarView.setOnClickListener(this);
        SpanUtils.adjustLinks(holder.contentView);

        return convertView;
    }

    @Override
    public final void onClick(View v) {

        final int position = (Integer) v.getTag();

        switch (v.getId()) {
            case R.id.tv_content: {
                if (position >= 0) {
                    if (contentListener != null) {
                        contentListener.onCommentContentClick(position, v);
                    }
                }
                break;
            }
            case R.id.tv_username:
            case R.id.iv_avatar: {
                MomentComment comment = comments.get(position);
                if (type == 0) {
                    TimeLineActivity.startFromContext((Activity) mContext, comment.getUserName(), comment.getNickName());
                } else {
                    ProfileNavigator.openProfile(mContext, comment.getUserName(), comment.getNickName(), 102);
                }
                break;
            }
        }
    }

    @Override
    public final boolean onLongClick(View v) {

        final int position = (Integer) v.getTag();
        switch (v.getId()) {
            case R.id.tv_content: {
                if (position >= 0) {
                    if (contentListener != null) {
                        contentListener.onCommentContentLongClick(position, v);
                    }
                    v.setTag(R.id.TAG_LONG_CLICK, true);
                }
                break;
            }
        }

        return true;
    }

    /**
     * Views found once per inflated row; translateAnimation starts null and is filled the first
     * time a waiting translation is shown.
     */
    public static final class ViewHolder {
        public ImageView commentIcon;

        public ClickPreventableTextView contentView;

        public AvatarImageView avatarView;

        public TextView nameView;

        public TextView timeView;

        public LinearLayout translateLayout;

        public TextView translateView;

        public AnimationDrawable translateAnimation;
    }

    /**
     * listener when last item shows
     */
    public interface OnLastItemShownListener {
        void onLastItemShown(View v);
    }

    /**
     * Receives the row position and the content view for taps and long presses on comment text.
     */
    public interface OnCommentContentListener {
        void onCommentContentClick(int position, View v);

        void onCommentContentLongClick(int position, View v);
    }
}
